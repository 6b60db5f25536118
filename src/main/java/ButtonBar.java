/**
 * A set of values that each slide from a start to a target, like menu parts flying in. Each
 * value is a spring: every tick its speed keeps iKeep percent of itself and gains iPull percent of
 * the distance left, and iBrake percent of the speed is lost each time it passes the target.
 * Values are kept in 1/256 units so small distances still converge.
 */
final class ButtonBar
{
	ButtonBar(int n)
	{
		value = new int[n];
		target = new int[n];
		speed = new int[n];
		keep = new int[n];
		brake = new int[n];
		pull = new int[n];
		pressed = new boolean[n];
	}

	final void setButton(int i, int iFrom, int iTo, int iKeep, int iBrake, int iPull)
	{
		value[i] = iFrom << 8;
		target[i] = iTo << 8;
		speed[i] = 0;
		keep[i] = iKeep;
		brake[i] = iBrake;
		pull[i] = iPull;
		pressed[i] = true;
	}

	final void tick()
	{
		for(int i = 0; i < value.length; i++)
		{
			int left = target[i] - value[i];
			// Integer division truncates toward zero. With keep 80, pull 10, 100 pixels left
			// (25600) and speed 0, the new speed is 2560, which is 10 pixels per tick.
			speed[i] = (speed[i] * keep[i] + left * pull[i]) / 100;
			value[i] += speed[i];
			// passing the target brakes the spring
			if((target[i] - value[i] ^ left) < 0)
				speed[i] = speed[i] * (100 - brake[i]) / 100;
			// Once the value is within a pixel and moving less than a pixel per tick, it snaps to
			// the target and stops. Without this, integer rounding could leave it creeping or
			// wobbling around the target.
			if(Math.abs(target[i] - value[i]) < 256 && Math.abs(speed[i]) < 256)
			{
				value[i] = target[i];
				speed[i] = 0;
			}
		}
	}

	final int getValue(int i)
	{
		return value[i] >> 8;
	}

	/** Set by setButton; the caller clears it once it has shown the press. */
	boolean pressed[];
	private int value[];
	private int target[];
	private int speed[];
	private int keep[];
	private int brake[];
	private int pull[];
}
