package com.dranenex.myqdp.server.utils;

/**
 * Stand-in for the maker's server utilities, which no registry serves.
 */
public class StringUtils {

	/**
	 * True for null or an empty string.
	 */
	public static boolean isNull(Object obj){
		return obj == null || "".equals(obj);
	}
}
