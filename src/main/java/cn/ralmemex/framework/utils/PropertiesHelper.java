package cn.ralmemex.framework.utils;

import java.util.Properties;

/**
 * 读取Properties中的数值和布尔值
 */
public class PropertiesHelper {

	/**
	 * A missing key gives the default; otherwise the trimmed value must parse as an int.
	 * 
	 * @param key
	 * @param properties
	 * @param defaultValue
	 * @return
	 */
	public static int getInt(String key, Properties properties, int defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * A missing key gives the default; otherwise true only for "true", ignoring case.
	 * 
	 * @param key
	 * @param properties
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBoolean(String key, Properties properties, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
	}
}
