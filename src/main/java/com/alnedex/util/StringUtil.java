/*
 * Counts a string as empty when it is null or zero-length; a lone space is not.
 */
package com.alnedex.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

}
