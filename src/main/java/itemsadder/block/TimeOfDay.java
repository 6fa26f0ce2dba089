/*
 * fromTime returns the first constant, in declaration order, whose tick range contains the time,
 * with the start inclusive and the end exclusive. ANY and UNKNOWN span -1 to -1 and never match,
 * so times below 1000, or 23999 and above, give UNKNOWN.
 */
package itemsadder.block;

import org.bukkit.World;

public enum TimeOfDay {
	ANY(-1, -1),
	UNKNOWN(-1, -1),
	DAY(1000, 6000),
	NOON(6000, 13000),
	NIGHT(13000, 18000),
	MIDNIGHT(18000, 23999);


	final int start;
	final int end;

	TimeOfDay(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return this.start;
	}

	public int getEnd() {
		return this.end;
	}

	public static TimeOfDay fromTime(long timeMillis) {
		for (TimeOfDay v : values()) {
			if (timeMillis >= (long)v.getStart() && timeMillis < (long)v.getEnd()) {
				return v;
			}
		}

		return UNKNOWN;
	}

	public static TimeOfDay fromWorld(World world) {
		return fromTime(world.getTime());
	}

	public TimeOfDay parse(String value) {
		String v = value.toUpperCase();

		try {
			return valueOf(v);
		} catch (Exception e) {
			return UNKNOWN;
		}
	}

	/**
	 * Here the end is inclusive, unlike in fromTime.
	 */
	public static boolean isWithin(World world, TimeOfDay min, TimeOfDay max) {
		return world.getTime() >= (long)min.getStart() && world.getTime() <= max.getEnd();
	}
}
