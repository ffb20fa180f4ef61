/*
 * Carries a JPEG's pixel width and height along with its encoded bytes.
 */
package com.taltanor.xiangyue.b;

import java.io.ByteArrayOutputStream;

public class Images {
	public static class Jpeg {
		public int width;
		public int height;
		public ByteArrayOutputStream bytes;
	}
}
