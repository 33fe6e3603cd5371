/*
 * Offers static date arithmetic on java.util.Date and Calendar: comparing the gap between two
 * instants with a day count, sorting a day of month into one of three ten-day spans, finding a
 * month's length, and shifting a date by whole years or days. The shift methods add fixed
 * millisecond amounts rather than calendar fields, so leap days and daylight-saving changes are
 * not taken into account. The Calendar-based methods use the default time zone and locale.
 */
package cn.ralmemex.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * 日期时区类
 * </p>
 * 
 */

public class CuspDateTimeUtil {
	/**
	 * 此常量为月份划分上的上旬
	 */
	public final static int FIRST_TEN_DAYS = 1;

	/**
	 * 此常量为月份划分上的中旬
	 */
	public final static int MIDDLE_TEN_DAYS = 2;

	/**
	 * 此常量为月份划分上的下旬
	 */
	public final static int LAST_TEN_DAYS = 3;

	/**
	 * 此方法为比较两个日期相差的天数
	 * 
	 * @param firstDate
	 *            第一个日期
	 * @param secondDate
	 *            第二个日期
	 * @param days
	 *            相等的天数
	 * @return 比较的结果
	 * @throws Exception
	 *             日期不能为空
	 */
	public static int compareDate(Date firstDate, Date secondDate, double days)
			throws Exception {
		if (firstDate == null || secondDate == null) {
			throw new Exception("日期不能为空");
		}
		long lFirst = firstDate.getTime();
		long lSecond = secondDate.getTime();
		long tmp = lFirst - lSecond;
		// days is converted to milliseconds, so fractions work: 1.5 gives 129,600,000. The result
		// is 1 when firstDate is later than secondDate by more than that amount, 0 on an exact
		// match, and -1 otherwise, including when firstDate is earlier.
		long lDays = (long) (days * 24 * 60 * 60 * 1000);
		if (tmp > lDays) {
			return 1;
		} else if (tmp == lDays) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 此方法为查看当前日期在本月的哪个旬
	 * 
	 * @param date
	 *            指定的日期
	 * @return 当前日期的旬数
	 * @throws IllegalArgumentException
	 *             非法的日期参数
	 */
	public static int get10DaysSpanType(Date date)
			throws IllegalArgumentException {
		int returnValue = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Days 1-10 map to FIRST_TEN_DAYS, 11-20 to MIDDLE_TEN_DAYS, and 21 through month end to
		// LAST_TEN_DAYS; e.g. the 20th gives 2 and the 21st gives 3.
		if (dayOfMonth >= 1 && dayOfMonth <= 10) {
			returnValue = CuspDateTimeUtil.FIRST_TEN_DAYS;
		} else if (dayOfMonth > 10 && dayOfMonth <= 20) {
			returnValue = CuspDateTimeUtil.MIDDLE_TEN_DAYS;
		} else if (dayOfMonth > 20 && dayOfMonth <= 31) {
			returnValue = CuspDateTimeUtil.LAST_TEN_DAYS;
		} else {
			throw new IllegalArgumentException(
					"the paramater is not a valid date.");
		}
		return returnValue;
	}

	/**
	 * 此方法为查看当前日期字符串在本月的哪个旬
	 * 
	 * @param dateStr
	 *            指定的日期字符串
	 * @return 当前日期的旬数
	 * @throws IllegalArgumentException
	 *             非法的日期字符串参数
	 */
	public static int get10DaysSpanType(String dateStr)
			throws IllegalArgumentException {
		// The default-style date format of the default locale decides which strings parse, so the
		// same text can be accepted on one machine and rejected on another.
		DateFormat format = DateFormat.getDateInstance();
		Date date = null;
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			throw new IllegalArgumentException(
					"the paramater is not a valid date string.");
		}
		return get10DaysSpanType(date);
	}

	/**
	 * 此方法为查找当前日期在本月中的最后一天
	 * 
	 * @param date
	 *            指定的日期
	 * @return 该日期本月中的最后一天
	 */
	public static int getMonthDays(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 此方法为获得系统当前时间，包含年月日小时分秒毫秒
	 * 
	 * @return Date，系统当前时间
	 */
	public static Date getSystemDateTime() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}
	
	
	/**
	 * 此方法为获得某个时间的后几年的时间，包含年月日小时分秒毫秒
	 * 
	 * @return Date，指定时间加上y年（每年按365天计）后的时间
	 */
	public static Date getSomeYears(Date nowDate,int y) {
		//获得某一年的毫秒数
		//3600L*1000*24*365
		
		long lnow=nowDate.getTime();
		// 31,536,000,000 ms is exactly 365 days, so a span that contains a 29 February lands one
		// calendar day before the same date y years later.
		long tmp=31536000000L*y;		
		return new Date(lnow+tmp);
	}
	
	
	/**
	 * 此方法为获得某个时间的后几天的时间，包含年月日小时分秒毫秒
	 * 
	 * @return Date，指定时间加上d天后的时间
	 */
	public static Date getSomeDays(Date nowDate,int d) {
		//获得某一天的毫秒数
		//3600L*1000*24
		
		long lnow=nowDate.getTime();
		long tmp=86400000L*d;	
		// Prints the offset to standard output on every call.
		System.out.println("============="+tmp);
		return new Date(lnow+tmp);
	}

	public static void main(String[] args) {
		Date ss=new Date();
		
		
		System.out.println("=========="+CuspDateFormatUtil.formatNoTime(CuspDateTimeUtil.getSomeDays(new Date(), 1)));
	}

}
