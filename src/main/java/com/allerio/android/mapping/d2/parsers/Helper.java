package com.allerio.android.mapping.d2.parsers;

/**
 * Lenient field readers for the map parsers: a null or unparsable value gives the default.
 */
public class Helper {

	public static String tryString(String value, String defaultValue) {
		return (value != null) ? value : defaultValue;
	}

	public static double tryDouble(String value, double defaultValue) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long tryLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Milliseconds as "m min s.mmm s", for example 61234 gives "1 min 1.234 s".
	 */
	public static String getHumanTime(long millis) {
		final long minutes = millis / 60000;
		final long seconds = (millis % 60000) / 1000;
		final long rest = millis % 1000;
		return String.format("%d min %d.%03d s", minutes, seconds, rest);
	}
}
