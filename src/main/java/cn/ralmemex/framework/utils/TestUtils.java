/*
 * Debug helpers. printCollection writes each element of a collection on its own line to standard
 * output. testCharset logs a string next to its re-decodings as UTF-8 and GBK, so text that was
 * decoded with the wrong charset can be spotted.
 */
package cn.ralmemex.framework.utils;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 测试辅助类
 */
public class TestUtils {

	private static Logger logger = LogManager.getLogger(TestUtils.class.getName());

	/**
	 * 逐行打印集合中的元素到标准输出
	 * 
	 * @param col
	 */
	public static void printCollection(Collection col) {
		if (col == null) {
			System.out.println("null");
			return;
		}
		for (Object obj : col) {
			System.out.println(obj);
		}
	}

	/**
	 * 猜测字符串正确的编码: 以debug级别记录原值,及其按iso-8859-1字节重新以UTF-8、GBK解码的结果
	 * 
	 * @param value
	 *            可为null
	 */
	public static void testCharset(String value) {
		// Returning early when debug is off skips the byte conversions entirely.
		if (!logger.isDebugEnabled()) {
			return;
		}
		if (value == null) {
			logger.debug("testCharset: null");
			return;
		}
		try {
			// ISO-8859-1 maps each char below 256 back to one byte, recovering the raw bytes of
			// wrongly decoded text.
			byte[] bytes = value.getBytes("iso-8859-1");
			logger.debug("testCharset: [" + value + "] iso-8859-1->UTF-8: [" + new String(bytes, "UTF-8")
					+ "] iso-8859-1->GBK: [" + new String(bytes, "GBK") + "]");
		} catch (UnsupportedEncodingException e) {
			logger.debug("testCharset: [" + value + "]", e);
		}
	}
}
