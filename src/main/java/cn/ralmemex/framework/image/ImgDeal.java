/*
 * Reads an image from a file or stream, resizes it into a target box and writes it out as a JPEG.
 * The file-based and name-based overloads only open streams and hand off, ending in the
 * five-argument stream method, which does the work. The four-argument stream form passes true for
 * blnScale, which stretches the image to exactly the box; false keeps the aspect ratio.
 */
package cn.ralmemex.framework.image;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImgDeal {
	
	public static void imgDeal(String filename, String outfilename,
			int outwidth, int outheight) throws Exception {
		FileInputStream fis = new FileInputStream(new File(filename));
		try {
			imgDeal(fis, outfilename, outwidth, outheight);
		} finally {
			fis.close();
		}
	}

	public static void imgDeal(String filename, String outfilename,
			int outwidth, int outheight,boolean blnScale) throws Exception {
		FileInputStream fis = new FileInputStream(new File(filename));
		try {
			imgDeal(fis, outfilename, outwidth, outheight,blnScale);
		} finally {
			fis.close();
		}
	}

	public static void imgDeal(InputStream is, String outfilename,
			int outwidth, int outheight) throws Exception {
		FileOutputStream out = new FileOutputStream(outfilename);
		imgDeal(is, out, outwidth, outheight);
	}

	public static void imgDeal(InputStream is, String outfilename,
			int outwidth, int outheight,boolean blnScale) throws Exception {
		FileOutputStream out = new FileOutputStream(outfilename);
		imgDeal(is, out, outwidth, outheight,blnScale);
	}

	public static void imgDeal(InputStream is, OutputStream os, int outwidth,
			int outheight) throws Exception {
		imgDeal(is, os, outwidth, outheight, true);
	}
	public static void imgDeal(InputStream is, OutputStream os, int outwidth,
			int outheight,boolean blnScale) throws Exception {
		Image src = ImageIO.read(is);
		// ImageIO.read returns null when no installed reader recognises the data, and this line
		// then throws.
		int width = src.getWidth(null);
		int height = src.getHeight(null);
		// 图片大输出小转换处理 start
		float dis_width = ((float) width) / ((float) outwidth);
		float dis_height = ((float) height) / ((float) outheight);
		// If the source fits inside the box both ways, it keeps its own size whatever blnScale is:
		// 30x20 into 100x100 stays 30x20.
		if (dis_width < 1f && dis_height < 1f) {
			outheight = height;
			outwidth = width;
		} else if (!blnScale) {
			// The larger ratio sets the scale: 400x200 into 100x100 gives ratios 4 and 2, so the
			// height becomes 200/4 = 50 and the output is 100x50. The floor of 1 keeps very thin
			// images at a valid size.
			if (dis_width > dis_height) {
				outheight = (int) (height / dis_width);
				if (outheight == 0) {
					outheight = 1;
				}
			} else if (dis_width <= dis_height) {
				outwidth = (int) (width / dis_height);

				if (outwidth == 0) {
					outwidth = 1;
				}

			}
		}
		BufferedImage tag = new BufferedImage(outwidth, outheight,
				BufferedImage.TYPE_INT_RGB);
		tag.getGraphics().drawImage(src, 0, 0, outwidth, outheight, null);
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
		encoder.encode(tag);
		// This closes the caller's stream too, but closing a ByteArrayOutputStream has no effect,
		// so main can still copy its bytes.
		os.close();
		// 图片大输出小转换处理 end

	}

	public static void main(String[] args) {
		try {
			FileInputStream is = new FileInputStream(new File(
					"E:\\temp\\2008-12-09\\011e0000011e1accbd005661bd1c0000.jpg"));
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			imgDeal(is, os, 50, 50);
			FileOutputStream fos = new FileOutputStream(new File("E:\\5.jpg"));
			os.writeTo(fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
