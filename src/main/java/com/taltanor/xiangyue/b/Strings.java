/*
 * Tells whether a string is neither null nor empty.
 */
package com.taltanor.xiangyue.b;

public class Strings {
	public static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
