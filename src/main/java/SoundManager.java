/*
 * Keeps every sound both as a cached byte array and as a prebuilt Player. load reads 17 music
 * resources from id 680 and 8 effect resources from id 697, and createPlayer makes a WAV, MIDI or
 * AMR player for each by its first byte. play routes an id by its resource group, 20 for music and
 * 21 for effects, and finds its player by subtracting the matching base id. All state is static
 * and shared, so load has to run before play; until then the player slots are null and play's
 * exception is swallowed. Effects and music stop each other, and many calls swallow exceptions.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/*===========================================================================*/
//=== CLASS =================================================================*/
/** Loads and plays the game's music and sound effects.*/
/*===========================================================================*/
public final class SoundManager implements GameData, PlayerListener
     {
	public static boolean sfxEnabled ;     // [ENGINE SPEC]: Variable that indicates if SFX is enable. 
    public static boolean musicEnabled;    // [ENGINE SPEC]: Variable that indicates if TheMusic is enable or not.
    public static boolean vibrateEnabled; // [ENGINE SPEC]: Variable that indicates if vibration is enable or not.
    public static boolean musicPaused;    // [ENGINE SPEC]: TheMusic is in PAUSED mode.
    /**
     * Eight effect players indexed by id minus sfxBaseId, filled by load.
     */
    private static Player[]    sfxPlayers;  // [ENGINE SPEC]: Array of SFX player.
    /**
     * The effect player last picked by play. stopSfx stops it but keeps the reference, so
     * resumeSfx can restart it.
     */
    public static Player    currentSfx;    // [ENGINE SPEC]: The current SFX player.
    public static int      currentSfxId;   // [ENGINE SPEC]: Id of the current SFX.

    static Player[]  musicPlayers;         // [ENGINE SPEC]: Array of music players.
    /**
     * isMusicPlaying reports false whenever this is null.
     */
    public static int[] musicIds;

    /**
     * Raw sound bytes: row 0 holds the 8 effects and row 1 the 17 music tracks, indexed like the
     * player arrays.
     */
    public static byte[][][]  soundData;

    /**
     * Effects use ids 697 to 704 and music 680 to 696, so for example id 692 is music slot 12.
     */
    public static int          sfxBaseId;
    public static int       musicBaseId;
    
    /**
     * When false, starting a track first stops every other music player.
     */
    private static boolean keepMusicOnPlay;
    /**
     * Time the last track started. The initial -1 lets the first music request pass the 500 ms
     * gate in play.
     */
    public  static long lastMusicTime;

    static
        {
		sfxEnabled = false;         // [ENGINE SPEC]: Initially all sounds are disabled.
        musicEnabled = false;       // [ENGINE SPEC]: Initially all sounds are disabled.
        vibrateEnabled = false;
        musicPaused = false;       // [ENGINE SPEC]: The music is not in PAUSED mode.
        // Sizes match the 8-effect and 17-track loops in load.
        sfxPlayers = new Player[ 8 ];
        SoundManager.currentSfxId = -1;
        musicPlayers = new Player[ 17 ];
        sfxBaseId = 697;
        musicBaseId = 680;
        keepMusicOnPlay = false;
        lastMusicTime = -1L;
        System.currentTimeMillis();
        }
    
    /*----------------------------------------------------------------------------
     * Implementation of PlayerListener interface to listen Player events from 
     * Player objects. 
     *---------------------------------------------------------------------------*/
    public void playerUpdate( Player player, String event, Object eventData )
        {
        // Empty implementation so far.
        }

    //---------------------------------------------------------------------------------
    // Check music 
    //---------------------------------------------------------------------------------
    private static boolean isMusicPlaying( int musicId )
        {
        // Looks up musicId in musicIds and reports whether the player at the same index is
        // started. An unknown id, a null player or any state other than STARTED gives false.
        if( (musicIds == null) || (musicPlayers == null) )
            {
            return false;
            }

        for( int i = 0; i != musicIds.length; i++ )
            {
            if( musicIds[ i ] == musicId )
                {
                if( musicPlayers[i] == null )
                    {
                    return false;
                    }
                if( musicPlayers[ i ].getState() == Player.STARTED )
                    {
                    return true;
                    }
                else
                    {
                    return false;
                    }
                }
            }
        return false;
        }

    /*----------------------------------------------------------------------------
     * Creates a player object for the specified sound ID, inside a try-catch
     * to handle any exception if the sound didn't exist.
     *---------------------------------------------------------------------------*/
    private static Player createPlayer( int soundId )
        {
        Player player = null;

        try
            {
            // The resource group decides which cache row and base id apply: 21 means effects, 20
            // means music.
            int mediaGroup = GameUtil.getResourceGroup( soundId );

            byte[] data = null;

            if( soundData != null )
                {
                if( (mediaGroup == 21) && (null != soundData[0]) )
                    {
                    data = soundData[0][ soundId - sfxBaseId ];
                    }
                if( (mediaGroup == 20) && (null != soundData[1]) )
                    {
                    data = soundData[1][ soundId - musicBaseId ];
                    }
                }

            // If sound data is not available, read it from the bundle.
            if( null == data )
                {
                // On a cache miss the bytes are loaded and stored back; any group other than 21 is
                // stored in the music row.
                data = GameUtil.loadResource( soundId, true );
                if( mediaGroup == 21 )
                {
                soundData[0][ soundId - sfxBaseId  ]= data;
                }
                else
                {
                soundData[1][ soundId - musicBaseId ]= data;
                }
                }

            // The first byte selects the content type; any other first byte leaves player null.
            switch( data[0] )
                {
                case 'R':
                    {
                    ByteArrayInputStream bis = new ByteArrayInputStream( data );
                    player = Manager.createPlayer( bis, "audio/x-wav" );
                    break;
                    }
                case 'M':
                    {
                    ByteArrayInputStream bis = new ByteArrayInputStream( data );
                    player = Manager.createPlayer( bis, "audio/midi" );                    
                    break;
                    }
                case '#':
                    {
                    ByteArrayInputStream bis = new ByteArrayInputStream( data );
                    player= Manager.createPlayer(bis, "audio/amr" );
                    break;
                    }
                }
            }
        catch (Exception e)
            {
            // Any failure, including a missing resource, is printed and logged, and the method
            // returns null.
            e.printStackTrace();
            GameUtil.log( " -------------------  not exist" );
            }

        return player;
        }

    /*----------------------------------------------------------------------------
     * Stops both music and sfx
     *---------------------------------------------------------------------------*/
    public static void stopAll()
        {
        stopMusic();
        stopSfx();
        }

    /*----------------------------------------------------------------------------
     * Stops theMusic.
     *---------------------------------------------------------------------------*/
    public static void stopMusic()
        {
        if (musicPlayers==null)
        {
        return;	
        }
        
        try
            {
            // Every started music player is stopped, so overlapping tracks are all silenced.
            for(int i = 0; i < musicPlayers.length; i++)
                {
                if( ( musicPlayers[i] != null ) && ( musicPlayers[i].getState() == Player.STARTED ) )
                    {
                    musicPlayers[i].stop();
                    }
                }
            }
        catch (Exception e)
            {
            }
        }

    /*----------------------------------------------------------------------------
     * Stops the SFX if any is playing.
     *---------------------------------------------------------------------------*/
    public static void stopSfx()
        {
        try
            {
            if( SoundManager.currentSfx != null && SoundManager.currentSfx.getState() == Player.STARTED )
                {
                SoundManager.currentSfx.stop();
                }
            // The id is cleared even when nothing was playing, so play treats the next effect as a
            // new one.
            SoundManager.currentSfxId = -1;
            }
        catch (Exception e)
            {
            }
        }

    /*----------------------------------------------------------------------------
     * Pauses the current player if it is playing.
     *---------------------------------------------------------------------------*/
    public static void pauseSfx()
        {
        // This and resumeSfx stop and restart the current sfx player, and both do nothing
        // while sfx is off.
        if( SoundManager.currentSfx == null ) { return; }

        try
            {
            if( !sfxEnabled ) { return; }

            if( SoundManager.currentSfx.getState() == Player.STARTED )
                {
                SoundManager.currentSfx.stop();
                // musicPaused is set here for a paused effect and cleared again by resumeSfx and
                // play.
                musicPaused = true;
                }
            }
        catch (Exception e)
            {
            }
        }

    /*----------------------------------------------------------------------------
     * Restarts the current player.
     *---------------------------------------------------------------------------*/
    public static void resumeSfx()
        {
        if (currentSfx==null) {return;}
        
        if( !sfxEnabled ) { return; }

        try
            {
            // Restarts only a stopped clip; isSfxPlaying also clears currentSfxId when the clip is
            // not started.
            if( !SoundManager.isSfxPlaying() )
                {
                SoundManager.currentSfx.start();
                }
            musicPaused = false;
            }
        catch (Exception e)
            {
            }
        }

    /*----------------------------------------------------------------------------
     * Plays the sound with the given resource id.
     * Negative ids are ignored.
     *---------------------------------------------------------------------------*/
    public static void play( int soundId )
        {
        //  Check for a valid id
        if(soundId < 0) { return; }

        //  Determine what we're going to play.
        int  mediaGroup= GameUtil.getResourceGroup( soundId );

        //  If it's music, then 
        if( (mediaGroup == 20)&&(!musicEnabled) )
            {
            return;
            }

        try
            {
            if( mediaGroup == 20 )
                {
                // Music never interrupts a playing effect; the request is dropped, not queued.
                if( isSfxPlaying() ) { return; }

                stopSfx();

                // Within 500 ms of the last track start only ids 692 and 693 may start. For
                // example, a request 300 ms after a start is dropped for any other id.
                if( (System.currentTimeMillis() - lastMusicTime) < 500 )
                    {
                    if( soundId != 692 && soundId != 693 )
                        return;
                    }

                if( isMusicPlaying( soundId ) )
                    {
                    return  ;
                    }

                if( !keepMusicOnPlay )
                    {
                    stopMusic();
                    }
                // The slot is soundId minus 680, so 685 gives slot 5; an unrealized player is
                // realized before it starts.
                if( musicPlayers[soundId - musicBaseId].getState()== Player.UNREALIZED)
                    {
                    musicPlayers[soundId - musicBaseId].realize();
                    }
                
                musicPlayers[soundId - musicBaseId].start();

                // The timestamp is taken only after a start succeeds, and it feeds the 500 ms gate
                // above.
                lastMusicTime = System.currentTimeMillis();
                }
            else
            if( mediaGroup == 21 )
                {
                // Effects are ignored while disabled or while the same effect is still playing.
                if( !sfxEnabled || (isSfxPlaying() && SoundManager.currentSfxId == soundId) )
                    {
                    return;
                    }
                
                // Switching to a different or finished effect first stops all music and the old
                // effect, so it does not play over a track.
                if( SoundManager.currentSfx == null 
                || SoundManager.currentSfxId != soundId 
                || !isSfxPlaying() )
                    {
                    stopMusic();
                    stopSfx();
                    SoundManager.currentSfx= sfxPlayers[ soundId - sfxBaseId ];
                    }

                if( sfxEnabled )
                    {
                    if( SoundManager.currentSfx.getState() == Player.UNREALIZED )
                        {
                        SoundManager.currentSfx.realize();
                        }
                    SoundManager.currentSfx.start();
                    musicPaused = false;
                    }
                // Recorded after start, so the same-id check above can match this effect on the
                // next call.
                SoundManager.currentSfxId = soundId;
                }
            }
        catch (Exception e)
            {
            }
        }

    /*----------------------------------------------------------------------------
     * Returns true if a SFX is playing.
     *---------------------------------------------------------------------------*/
    public static boolean isSfxPlaying()
        {
        // Besides answering, it clears currentSfxId whenever no effect is started, so any caller
        // that tests it loses the last id.
        if( SoundManager.currentSfx == null )
            {
            SoundManager.currentSfxId = -1;
            return  false;
            }

        if( SoundManager.currentSfx.getState() == Player.STARTED )
            {
            return  true;
            }

        SoundManager.currentSfxId = -1;

        return  false;
        }

    static void setVibrate( boolean bVibrate )
        {
        vibrateEnabled= bVibrate;
        // Turning vibration on triggers one vibration straight away.
        if( bVibrate ) 
            {
            vibrate();
            }    
        }
    
    static void vibrate()
        {
        if( !vibrateEnabled ) { return; }

        // Vibrates for 500 milliseconds through the Display of GameView.midlet.
        Display.getDisplay( GameView.midlet ).vibrate( 500 );
        }

    /*----------------------------------------------------------------------------
     * Load sfx and music.
     *---------------------------------------------------------------------------*/
    public static void load()
        {  
        try
            {
            // The cache is created once and kept across later loads.
            if( soundData == null )
                {
                soundData= new byte[2][][];
                soundData[0]= new byte[8][];
                soundData[1]= new byte[17][];
                }

            // music players load
            for( int i = 0; i < 17; i++ ) 
                {
                // Music bytes are cached before createPlayer runs, so it reads them from soundData
                // rather than loading them again.
                byte[] data= GameUtil.loadResource( musicBaseId + i, true );
                soundData[ 1 ][ i ]= data;
                musicPlayers[i] = createPlayer( musicBaseId + i );
                }

            // sfx players load
            for( int i = 0; i < 8; i++ ) 
                {
                byte[] data= GameUtil.loadResource( sfxBaseId + i, true );
                soundData[ 0 ][ i ]= data;
                // A missing effect is only reported; createPlayer then tries to load it again
                // itself.
                if( soundData[ 0 ][ i ] == null )
                    {
                    System.out.println( "sfx null:" + i  );
                    }
                sfxPlayers[i] = createPlayer( sfxBaseId + i );
                }
            }
        catch (Exception e)
            {
            // An exception ends the remaining loads; players already built stay in their slots.
            e.printStackTrace();
            }
        }
    
    /*----------------------------------------------------------------------------
     * unload sfx and music.
     *---------------------------------------------------------------------------*/
    public static void unload()
        {
        if ( soundData==null)
        {
            return;	
        }
        
        // Only the byte cache is released; the player arrays are left as they are, and System.gc
        // requests a collection.
        soundData= null;
        
        System.gc();
        }
    }
