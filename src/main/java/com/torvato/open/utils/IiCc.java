/*
 * ee returns the string it is given, unchanged.
 */
package com.torvato.open.utils;

public class IiCc {
	public static String ee(String s) {
		return s;
	}
}
