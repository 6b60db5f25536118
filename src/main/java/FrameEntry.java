/**
 * Plain holder for one frame record, filled field by field by AnimationData.loadFrames.
 */
final class FrameEntry
{
int     kind;  
int     index;
int     x;
int     y;
int     w;
int     h;
int     dx;
int     dy;

}
