/*
 * Moves data between streams. copy and copyChar pump bytes or chars through a buffer until end of
 * stream, copyThenClose also closes both ends, and getBytes and getChars collect a whole stream in
 * memory. The getInputStreamResult overloads build strings on top of getBytes, using the platform
 * charset unless one is named. The File overload closes its stream, but the InputStream overloads
 * leave closing to the caller.
 */
package cn.ralmemex.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * 各类流操作
 * 
 * 
 */
public class StreamUtils {

	/**
	 * This size is used by the copy overloads that take no buffer size, and it means 2048 bytes or
	 * chars per read.
	 */
	public final static int DEFAULT_BUFFER_SIZE = 2048;

	public static String getInputStreamResult(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		String r = getInputStreamResult(fis);
		fis.close();
		return r;
	}

	/***************************************************************************
	 * 获取当前InputStream的结果
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static String getInputStreamResult(String fileName) throws Exception {
		return getInputStreamResult(new File(fileName));
	}

	/***************************************************************************
	 * 获取当前InputStream的结果
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static String getInputStreamResult(InputStream is) throws Exception {
		// Decodes with the platform default charset, so the same bytes can give different text on
		// different machines. The two-argument form takes a named charset instead.
		return new String(getBytes(is));
	}

	public static String getInputStreamResult(InputStream is, String charsetName)
			throws Exception {
		return new String(getBytes(is), charsetName);
	}

	/**
	 * 输入流->输出流缺省缓冲区复制 {@link #DEFAULT_BUFFER_SIZE}
	 * 
	 * @param input
	 * @param output
	 * @return
	 * @throws IOException
	 */
	public static long copy(InputStream input, OutputStream output)
			throws IOException {
		return copy(input, output, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * 输入流->输出流缓冲区复制
	 * 
	 * @param input
	 * @param output
	 * @param bufferSize
	 * @return
	 * @throws IOException
	 */
	public static long copy(InputStream input, OutputStream output,
			int bufferSize) throws IOException {
		// size is a long, so counts beyond Integer.MAX_VALUE do not overflow.
		long size = 0;
		// bufferSize must not be negative, or the array allocation throws
		// NegativeArraySizeException.
		byte[] buf = new byte[bufferSize];
		int bytesRead = input.read(buf);
		while (bytesRead != -1) {
			// A 5000-byte input with the default buffer can arrive as 2048 + 2048 + 904 bytes.
			// Only bytesRead bytes of buf are written on each pass, so leftover bytes from an
			// earlier read are never written out.
			output.write(buf, 0, bytesRead);
			size += bytesRead;
			bytesRead = input.read(buf);
		}
		// Flushes the output but never closes either stream, and copyThenClose does the closing.
		output.flush();
		return size;
	}

	public static long copyChar(Reader input, Writer output) throws IOException {
		return copyChar(input, output, DEFAULT_BUFFER_SIZE);
	}

	public static long copyChar(Reader input, Writer output, int bufferSize)
			throws IOException {
		long size = 0;
		char[] buf = new char[bufferSize];
		int charsRead = input.read(buf);
		while (charsRead != -1) {
			output.write(buf, 0, charsRead);
			size += charsRead;
			charsRead = input.read(buf);
		}
		output.flush();
		return size;
	}

	public static long copyThenClose(InputStream input, OutputStream output)
			throws IOException {
		return copyThenClose(input, output, DEFAULT_BUFFER_SIZE);
	}

	public static long copyThenClose(InputStream input, OutputStream output,
			int bufferSize) throws IOException {
		// If the copy throws, neither stream gets closed.
		long size = copy(input, output, bufferSize);
		input.close();
		output.close();
		return size;
	}

	public static byte[] getBytes(InputStream input) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		copy(input, result);
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
		// written.
		result.close();
		return result.toByteArray();
	}

	public static char[] getChars(Reader input) throws IOException {
		CharArrayWriter result = new CharArrayWriter();
		copyChar(input, result);
		result.close();
		return result.toCharArray();
	}

	/**
	 * 转换字符串为输入流
	 * 
	 * @param str
	 * @return
	 */
	public static InputStream convertStringToInputStream(String str) {
		// Encodes with the platform default charset, the same one
		// getInputStreamResult(InputStream) decodes with.
		return new ByteArrayInputStream(str.getBytes());
	}

	/**
	 * 转换字符串为输入流
	 * 
	 * @param str
	 * @return
	 */
	public static Reader convertStringToReader(String str) {
		// Chars are kept as chars, so no charset is involved.
		return new CharArrayReader(str.toCharArray());
	}

	public static void main(String[] args) throws Exception {
		File file = new File("e:\\Winter.jpg");
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		copy(fis, os, DEFAULT_BUFFER_SIZE);
		System.out.println("size=" + os.size());
		fis.close();
		os.close();
		// Prints the same size a second time, because closing a ByteArrayOutputStream keeps its
		// contents.
		System.out.println("size=" + os.size());
	}
}
