/*
 * Stand-in for the removed com.sun.image.codec.jpeg API (dropped from the JDK in Java 7+).
 * Own code, not the original: only what image/ImgDeal calls. The real encoding is done by
 * javax.imageio's JPEG writer with its default settings.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Makes JPEG encoders.
 */
public class JPEGCodec {

	private JPEGCodec() {
	}

	/**
	 * An encoder writing to dest.
	 */
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream dest) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage bi) throws IOException {
				if (!ImageIO.write(bi, "jpeg", dest)) {
					throw new IOException("no JPEG writer for this image");
				}
				dest.flush();
			}
		};
	}
}
