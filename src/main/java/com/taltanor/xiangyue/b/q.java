package com.taltanor.xiangyue.b;

/** String checks. */
public class q {
	public static boolean a(String s) {
		return s != null && s.length() > 0;
	}
}
