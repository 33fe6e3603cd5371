/*
 * Stand-in for the removed com.sun.image.codec.jpeg API (dropped from the JDK in Java 7+).
 * Own code, not the original: only what image/ImgDeal calls. The encoding is done by
 * javax.imageio (see JPEGCodec).
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Writes an image as JPEG to the stream the encoder was made for.
 */
public interface JPEGImageEncoder {

	/**
	 * Encodes the image as JPEG and writes it to the encoder's stream, which stays open.
	 */
	public void encode(BufferedImage bi) throws IOException;
}
