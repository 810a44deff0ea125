/*
 * Holds one static text check that trims the string before it measures the length.
 */
package com.renvorio.eversify.reader;

public class StringUtils {

	/**
	 * True for null, the empty string and a string of only white space.
	 */
	public static boolean isBlank(String string) {
		return string == null || string.trim().length() == 0;
	}
}
