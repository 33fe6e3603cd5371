/*
 * Small string helpers: converting a camel-case name to an upper-case underscore form, and reading
 * one value from a key=value&key=value string.
 */
package cn.ralmemex.framework.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 * 
 * 
 */
public class StringUtil {
	
	/**
	 * 转换字符串为数据库字段，转换规则为小写字母转为大写，首字母之后的大写字母前增加下划线
	 * 例：将name转换为NAME，将UserLevel转换为USER_LEVEL
	 * 
	 * @param obj 一个字符串
	 * @return 虚拟字段名
	 */
	public static StringBuffer convertString(Object obj) {
		StringBuffer sb = new StringBuffer();
		if (obj == null)
			return sb.append("");
		String strIni = obj.toString();
		char c;
		for (int i = 0; i < strIni.length(); i++) {
			c = strIni.charAt(i);
			if (i > 0) {
				// Every capital after the first character gets an underscore in front, so URLName
				// becomes U_R_L_NAME. Non-letters and non-ASCII letters pass through unchanged.
				if (c >= 'A' && c <= 'Z') {
					sb.append("_" + c);
				} else if (c >= 'a' && c <= 'z') {
					// Subtracting 32 maps ASCII a-z onto A-Z.
					sb.append((char) (c - 32));
				} else {
					sb.append(c);
				}
			} else if (c >= 'a' && c <= 'z') {
				sb.append((char) (c - 32));
			} else {
				sb.append(c);
			}
		}
		return sb;
	}

	public static String getStringValue(String sSource, String key)
			throws Exception {
		
		// 带有&实例
		Pattern p = Pattern.compile("(?<=^|&)" + Pattern.quote(key) + "=(.*?)&");
		Matcher m = p.matcher(sSource);
		if (m.find()) {
			String stmp = m.group();
			// For "a=1&b=2" and key "a", the match is "a=1&". Removing the key length plus one
			// from the front and the & from the end leaves "1".
			return stmp.substring(key.length() + 1, stmp.length() - 1);
		}

		// 不带有&实例
		p = Pattern.compile("(?<=^|&)" + Pattern.quote(key) + "=(.*?)$");
		m = p.matcher(sSource);
		if (m.find()) {
			String stmp = m.group();
			return stmp.substring(key.length() + 1, stmp.length());
		}

		// A missing key gives an empty string, not null.
		return "";
	}

}
