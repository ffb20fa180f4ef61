package com.taltanor.xiangyue.b;

import java.io.ByteArrayOutputStream;

/** Image data. */
public class j {
	/** An encoded image: width c, height d, JPEG bytes f. */
	public static class a_2 {
		public int c;
		public int d;
		public ByteArrayOutputStream f;
	}
}
