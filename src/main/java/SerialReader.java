import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class SerialReader
{
static InputStream  stream; 
private static int  bytesRead;

//== LOAD - load data from a resource, and return the Object it belongs.

static Object load( int  id )
{       
    // The result of open is ignored; if loading fails, the stream may be null or still hold the
    // previous data.
    SerialReader.open( id );
    
    return getValue();
}

//== OPEN - close any previous stream and open the resource data as a new one.

private static boolean open( int  id )
{
    try
    {
        if( stream != null )
        {
            stream.close();
            stream= null;
        }
        stream= new ByteArrayInputStream( GameUtil.loadResource( id, true ) );
    }
    
    catch( Exception  ex )
    {
    }
        
    return true;
}

//== RECORDREAD - Read a single byte of data from our stream.

private static int readByte()
{
    int  value= 0;
    
    try 
    { 
        value= stream.read();
    }
    catch( Exception  ex )
    {
    }

    // End of stream gives -1, which is returned and not counted; a failed read returns 0.
    if( value >= 0 ) 
    { 
        bytesRead++;
    }
    
    return  value;
}

//== RECORDREAD - Read a 2-byte unsigned little-endian integer.

private static int readUnsignedShort()
{
    // The left operand is evaluated first, so the first byte is the low byte.
    return  readByte() & 0xFF | (readByte() & 0xFF) << 8;
}

//== RECORDREAD - Read 4 bytes in little-endian order to compose an Integer.

private static int readInt()
{
    return  readByte() & 0xFF | (readByte() & 0xFF) << 8
          |(readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 24;
}

//== RECORDREAD - Read a single type-specified object.  Can include the 
//               following.  An array of 1,2, or 4 integral types - a 
//               single-dimensional array of arrays.

private static Object getValue()
{
    Object[]  elements= null;
    int[]     ints= null;
    short[]   shorts= null;
    byte[]    bytes= null;
    
    int       header;
    int       subtype;
    int       type;
    int       dataSize;
    
    Object    result= null;
    
    int              i,  count;
            
    // The high nibble of the header selects the element width; the low 3 bits give the type, and
    // types 3 and up are nested arrays.
    subtype= (header= readByte()) >> 4;
    
    type= header & 0x7;
    
    // Bit 3 of the header selects a 2-byte element count.
    if( (header & 0x8) != 0 )
    {
        // When bit 3 is clear the count is one byte, so it is at most 255.
        count= readUnsignedShort();
    }
    
    else  
    {
        count= readByte();
    }
    
    switch( type )
    {
    case    0 :
        bytes= new byte[count];
        
        for( i= 0; i < count; i++  )
        {
            bytes[i]=(byte) readByte();
        }
        
        result= bytes;
    break;
    
    case    1 :
        shorts= new short[count];
        
        if( subtype == 0 )
        {
            for( i= 0; i < count; i++  )
            {
                // Subtype 0 stores sign-extended bytes in a short array.
                shorts[i]= (short) (byte) readByte();
            }
        }
        
        else
        {
            for( i= 0; i < count; i++  )
            {
                shorts[i]= (short) readUnsignedShort();
            }
        }
        
        result= shorts;
    break;
    
    case    2 :
        ints= new int[count];
        
        if( subtype == 0 )
        {
            for( i= 0; i < count; i++  )
            {
                ints[i]= (byte) readByte();
            }
        }
        
        else
        if( subtype == 1 )
        {
            for( i= 0; i < count; i++  )
            {
                ints[i]= (short) readUnsignedShort();
            }    
        }
        
        else
        {
            for( i= 0; i < count; i++  )
            {
                ints[i]= readInt();
            }
        }
        
        result= ints;
    break;
    
    default:
             
        // The low two bits pick byte, short or int elements; subtype 2 gives 2-D rows and any
        // other value gives 3-D.
        dataSize= type & 0x03;
        
        switch( dataSize )
        {
        case 0 :
            
            if( subtype == 2 )
            {
                elements= new byte[count][];
            }
            
            else
            {
                elements= new byte[count][][];
            }
        break;
        
        case 1 :
            
            if( subtype == 2 )
            {
                elements= new short[count][];
            }
            
            else
            {
                elements= new short[count][][];
            }
        break;
        
        default :
            
            if( subtype == 2 )
            {
                elements= new int[count][];
            }
            
            else
            {
                elements= new int[count][][];
            }
        break;
        }
        
        for( i= 0; i < count; i++  )
        {
            // Each element is read recursively as its own header-prefixed value.
            elements[i]= getValue();
        }
        
        result= elements;
    break;
    }
    
    return  result;
}
}
