package com.lanveria.made;

/** Texture limits the GL device reports. */
public class AppBitmap {
	/** The largest texture side, read from GL_MAX_TEXTURE_SIZE when the surface is created. */
	public static int TEXTURE_MAX = 0;
}
