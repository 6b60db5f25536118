/**
 * Swings a point around a centre like a pendulum, with angle in whole degrees and offsets from the
 * trig tables read as values scaled by 1000. Each update pulls velocity toward offsetX 0 by spin,
 * adds any impulse queued by setBounce once, and turns the angle by velocity/100 degrees. With
 * flag bit 1 set, crossing offsetX 0 while moving queues the bounce reversed at 95 percent (400
 * becomes -380) and stops the velocity. lookupStep returns stepTable entries for indexes 0 to 90
 * and 0 otherwise.
 */
public final class Orbit {
    Orbit(int startAngle, int distance, int impulse) {
        angle = startAngle;
        radius = distance;
        spin = impulse;
        offsetX = (GameUtil.cosTable[angle] * radius) / 1000;
        offsetY = (GameUtil.sinTable[angle] * radius) / 1000;
    }

    public void update() {
        int pull = 0;
        if (0 != offsetX) {
            if (0 > offsetX) {
                pull = spin;
            } else {
                pull = spin * -1;
            }
        }
        velocity += pendingImpulse;
        pendingImpulse = 0;
        velocity += pull;
        angle += (velocity / 100);
        // Adding 360 before the modulo keeps a small negative angle in range: -3 becomes 357.
        angle = (angle + 360) % 360;
        offsetX = (GameUtil.cosTable[angle] * radius) / 1000;
        offsetY = (GameUtil.sinTable[angle] * radius) / 1000;
        if (0 < (flags & 1) && 0 == offsetX && 0 != velocity) {
            setBounce((bounce * -1 * 950) / 1000);
            velocity = 0;
        }
    }

    public void setBounce(int impulse) {
        bounce = impulse;
        pendingImpulse = bounce;
    }

    public static int lookupStep(int index) {
        if (90 >= index && 0 <= index)
            return stepTable[index];
        else
            return 0;
    }

    int offsetX;
    int offsetY;
    int radius;
    int angle;
    int pendingImpulse;
    int velocity;
    int spin;
    int bounce = 0;

    int flags = 0;
    static int stepTable[] = { 0, 100, 200, 200, 200, 200, 300, 300, 300, 300, 400, 400, 400, 400, 400, 500, 500, 500, 500, 500, 500, 600, 600, 600, 600, 600, 600, 600, 700, 700, 700, 700, 700, 700, 700, 700, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 900, 900, 900, 900, 900, 900, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1100, 1100, 1100, 1100, 1100, 1100, 1100, 1100, 1100, 1100, 1100, 1100, 1100, 1200, 1200, 1200, 1200, 1200, 1200, 1200, 1200, 1200, 1200, 1200, 1200, 1200, 1300 };
}
