/*
 * Converts between Date and text using two shared SimpleDateFormat instances, one for date and
 * time and one for date only. SimpleDateFormat keeps mutable parsing state, so each parse and
 * format method is static synchronized and the formatters are never used concurrently through
 * them. Null or empty input to the parsers, and null input to the formatters, yields null.
 */
package cn.ralmemex.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串转化工具类
 */
public class CuspDateFormatUtil {
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
		"yyyy-MM-dd");

	/**
	 * 将日期字符串转化为日期对象
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static synchronized Date parse(String date) throws ParseException {
		if (date == null || date.equals("")) {
			return null;
		}
		return simpleDateFormat.parse(date);
	}
	/**
	 * 将日期字符串转化为日期对象
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static synchronized Date parseNoTime(String date) throws ParseException {
		if (date == null || date.equals("")) {
			return null;
		}
		// A date-only pattern yields midnight in the default time zone, so yyyy-MM-dd text parses
		// to 00:00:00 of that day.
		return simpleDateFormat2.parse(date);
	}

	/**
	 * 将日期对象转化为日期字符串
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String format(Date date) {
		if (date != null) {
			return simpleDateFormat.format(date);
		}
		return null;
	}
	/**
	 * 将日期对象转化为日期字符串
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String formatNoTime(Date date) {
		if (date != null) {
			return simpleDateFormat2.format(date);
		}
		return null;
	}

	public static void main(String[] args) throws Exception{
		System.out.println(CuspDateFormatUtil.simpleDateFormat2.parse("1999-01-01"));
		System.out.println(CuspDateFormatUtil.simpleDateFormat2.format(new Date()));

	}
}
