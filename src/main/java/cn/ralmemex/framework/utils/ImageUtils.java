/*
 * Detects an image's format by giving its bytes to ImageIO and returning the format name of the
 * first reader that accepts them. The File and file-name overloads open a FileInputStream and pass
 * it to the stream version, which closes it before returning. main runs t3, which uses the
 * detected format as a new file extension.
 */
package cn.ralmemex.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 图片处理类
 * 
 * 
 */
public class ImageUtils {

	public static String getImageType(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		return getImageType(fis);
	}

	public static String getImageType(String fileName) throws Exception {
		File file = new File(fileName);
		FileInputStream fis = new FileInputStream(file);
		return getImageType(fis);
	}

	/**
	 * 通过InputStream读取图片文件类型
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static String getImageType(InputStream is) throws Exception {
		// ImageIO wraps the stream so that the registered readers can probe its header. If no
		// reader recognises the data, or the lookup throws, the method returns null instead of
		// throwing.
		ImageInputStream iis = ImageIO.createImageInputStream(is);
		Iterator<ImageReader> iter = null;
		try {
			iter = ImageIO.getImageReaders(iis);
			if (!iter.hasNext()) {
				iis.close();
				is.close();
				return null;
			}
		} catch (Exception e) {
			is.close();
			return null;
		}
		// Only the first matching reader is used, and its format name is read after both streams
		// are closed.
		ImageReader reader = iter.next();
		iis.close();
		is.close();
		return reader.getFormatName();
	}

	public static void main(String[] args) throws Exception {
		String fileName = "e:\\5B091824803DAEFACA02A1CFD6683A3B";
		t3(fileName);
	}

	static void t3(String fileName) throws Exception {
		File file = new File(fileName);
		String imageType = getImageType(fileName);
		System.out.println("imageType=" + imageType);
		// The detected format name, lowercased, is appended after a dot to form the new file name.
		File newFile = new File(fileName + "." + imageType.toLowerCase());
		System.out.println(newFile.toString());
		boolean r = file.renameTo(newFile);
		System.out.println("rename=" + r);
		r = file.delete();
		System.out.println("del=" + r);

	}

}
