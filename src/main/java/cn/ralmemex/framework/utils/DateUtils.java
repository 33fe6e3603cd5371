/*
 * Compares two instants at a chosen granularity and converts between Date, text and java.sql time
 * types. compareTwoDay breaks both millisecond values into calendar fields using the default time
 * zone and locale; the TYPE_ constant then picks which fields are compared and in what order, and
 * the result is always -1, 0 or 1. The parse and format helpers build a new SimpleDateFormat on
 * every call, so they share no formatter state, and they use yyyy-MM-dd HH:mm:ss when no pattern
 * is given.
 */
package cn.ralmemex.framework.utils;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * 日期时间计算处理辅助类
 * </p>
 * 

 */
public class DateUtils {

	/**
	 * 按年比较两个时间
	 */
	public static final int TYPE_y = 1;

	/**
	 * 按年月比较两个时间
	 */
	public static final int TYPE_y_M = 2;

	/**
	 * 按年月日比较两个时间
	 */
	public static final int TYPE_y_M_d = 3;

	/**
	 * 按年月日时比较两个时间
	 */
	public static final int TYPE_y_M_d_H = 4;

	/**
	 * 按年月日时分比较两个时间
	 */
	public static final int TYPE_y_M_d_H_m = 5;

	/**
	 * 按年月日时分秒比较两个时间
	 */
	public static final int TYPE_y_M_d_H_m_s = 6;

	/**
	 * 以毫秒为单位比较两个时间
	 */
	public static final int TYPE_y_M_d_H_m_s_S = 7;

	/**
	 * 按月比较两个时间
	 */
	public static final int TYPE_M = 8;

	/**
	 * 按月日比较两个时间
	 */
	public static final int TYPE_M_d = 81;

	/**
	 * 按日比较两个时间
	 */
	public static final int TYPE_d = 9;

	/**
	 * 按小时比较两个时间
	 */
	public static final int TYPE_H = 10;

	/**
	 * 按分钟比较两个时间
	 */
	public static final int TYPE_m = 11;

	/**
	 * 按秒比较两个时间
	 */
	public static final int TYPE_s = 12;
	
	/**
	 * 按时分秒比较两个时间
	 */
	public static final int TYPE_H_m_s = 112;

	/**
	 * 按一年中的周数比较两个时间
	 */
	public static final int TYPE_w = 13;
	
	
	/**
	 * 按一月中的周数比较两个时间
	 */
	public static final int TYPE_W = 14;

	
	/**
	 * 此办法为按照指定的方式来比较两个时间（返回值如果为负数，表示第一个时间小于第二个时间，如果为0表示相等，如果为正数表示第一个时间大于第二个时间）
	 * @param date1 第一个时间
	 * @param date2 第二个时间
	 * @param compareType 比较的方式
	 * @return 比较的结果
	 */
	public static int compareTwoDay(long date1, long date2, int compareType) {

		// Stays 0 and is returned only when compareType matches no case, so an unknown type reads
		// the same as equal.
		int r = 0;


		// Both calendars use the default time zone, so two instants can compare differently by day
		// or hour on machines set to different zones.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(date1);

		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(date2);

		int y1 = c1.get(Calendar.YEAR);
		int y2 = c2.get(Calendar.YEAR);

		// MONTH is zero-based, which does not affect ordering because both sides use the same
		// scale.
		int month1 = c1.get(Calendar.MONTH);
		int month2 = c2.get(Calendar.MONTH);

		int d1 = c1.get(Calendar.DAY_OF_MONTH); // c1.get(Calendar.DATE) is
												// also OK
		int d2 = c2.get(Calendar.DATE);

		int h1 = c1.get(Calendar.HOUR_OF_DAY);
		int h2 = c2.get(Calendar.HOUR_OF_DAY);

		int m1 = c1.get(Calendar.MINUTE);
		int m2 = c2.get(Calendar.MINUTE);

		int s1 = c1.get(Calendar.SECOND);
		int s2 = c2.get(Calendar.SECOND);
		
		// WEEK_OF_YEAR follows the locale's week rules; days at the end of December can fall in
		// week 1, so TYPE_w can rank a late-December date below an earlier date in the same month.
		int w1 = c1.get(Calendar.WEEK_OF_YEAR);
		int w2 = c2.get(Calendar.WEEK_OF_YEAR);
		
		int wm1 = c1.get(Calendar.WEEK_OF_MONTH);
		int wm2 = c2.get(Calendar.WEEK_OF_MONTH);

		switch (compareType) {

			case TYPE_y:
				if (y1 > y2) {
					return 1;
				} else if (y1 == y2) {
					return 0;
				} else {
					return -1;
				}


			case TYPE_y_M:
				// The composite types compare field by field: the first field that differs
				// decides, and later fields are consulted only on a tie; e.g. for TYPE_y_M with
				// the same year and months 3 vs 5, the result is -1.
				if (y1 > y2) {
					return 1;
				} else if (y1 == y2) {
					if (month1 > month2) {
						return 1;
					} else if (month1 == month2) {
						return 0;
					} else {
						return -1;
					}
				} else {
					return -1;
				}


			case TYPE_y_M_d:
				if (y1 > y2) {
					return 1;
				} else if (y1 == y2) {
					if (month1 > month2) {
						return 1;
					} else if (month1 == month2) {
						if (d1 > d2) {
							return 1;
						} else if (d1 == d2) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				} else {
					return -1;
				}


			case TYPE_y_M_d_H:
				if (y1 > y2) {
					return 1;
				} else if (y1 == y2) {
					if (month1 > month2) {
						return 1;
					} else if (month1 == month2) {
						if (d1 > d2) {
							return 1;
						} else if (d1 == d2) {
							if (h1 > h2) {
								return 1;
							} else if (h1 == h2) {
								return 0;
							} else {
								return -1;
							}
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				} else {
					return -1;
				}


			case TYPE_y_M_d_H_m:
				if (y1 > y2) {
					return 1;
				} else if (y1 == y2) {
					if (month1 > month2) {
						return 1;
					} else if (month1 == month2) {
						if (d1 > d2) {
							return 1;
						} else if (d1 == d2) {
							if (h1 > h2) {
								return 1;
							} else if (h1 == h2) {
								if (m1 > m2) {
									return 1;
								} else if (m1 == m2) {
									return 0;
								} else {
									return -1;
								}
							} else {
								return -1;
							}
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				} else {
					return -1;
				}


			case TYPE_y_M_d_H_m_s:
				if (y1 > y2) {
					return 1;
				} else if (y1 == y2) {
					if (month1 > month2) {
						return 1;
					} else if (month1 == month2) {
						if (d1 > d2) {
							return 1;
						} else if (d1 == d2) {
							if (h1 > h2) {
								return 1;
							} else if (h1 == h2) {
								if (m1 > m2) {
									return 1;
								} else if (m1 == m2) {
									if (s1 > s2) {
										return 1;
									} else if (s1 == s2) {
										return 0;
									} else {
										return -1;
									}
								} else {
									return -1;
								}
							} else {
								return -1;
							}
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				} else {
					return -1;
				}


			case TYPE_y_M_d_H_m_s_S:
				// Exact comparison on the raw millisecond values, independent of time zone.
				if (date1 > date2) {
					return 1;
				} else if (date1 == date2) {
					return 0;
				} else {
					return -1;
				}


			case TYPE_M:
				// The single-field types ignore every larger field: with TYPE_M, a November of one
				// year compares greater than a February of a later year.
				if (month1 > month2) {
					return 1;
				} else if (month1 == month2) {
					return 0;
				} else {
					return -1;
				}


			case TYPE_M_d:
				if (month1 > month2) {
					return 1;
				} else if (month1 == month2) {
					if (d1 > d2) {
						return 1;
					} else if (d1 == d2) {
						return 0;
					} else {
						return -1;
					}
				} else {
					return -1;
				}


			case TYPE_d:
				// With TYPE_d, the 31st of one month is greater than the 5th of the next, because
				// only the day of month is compared.
				if (d1 > d2) {
					return 1;
				} else if (d1 == d2) {
					return 0;
				} else {
					return -1;
				}


			case TYPE_H:
				if (h1 > h2) {
					return 1;
				} else if (h1 == h2) {
					return 0;
				} else {
					return -1;
				}


			case TYPE_m:
				if (m1 > m2) {
					return 1;
				} else if (m1 == m2) {
					return 0;
				} else {
					return -1;
				}


			case TYPE_s:
				if (s1 > s2) {
					return 1;
				} else if (s1 == s2) {
					return 0;
				} else {
					return -1;
				}
				
			case TYPE_H_m_s:
				// TYPE_H_m_s compares the time of day only, e.g. 23:00:00 yesterday is greater
				// than 08:30:00 today.
				if (h1 > h2) {
					return 1;
				}else if (h1 == h2) {
					if (m1 > m2) {
						return 1;
					} else if (m1 == m2) {
						if (s1 > s2) {
							return 1;
						} else if (s1 == s2) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				
				} else {
					return -1;
				}
				
			case TYPE_w:
				if (w1 > w2) {
					return 1;
				} else if (w1 == w2) {
					return 0;
				} else {
					return -1;
				}
			case TYPE_W:
				// WEEK_OF_MONTH depends on the locale's first day of the week, so the same date
				// can give different week numbers under different locales.
				if (wm1 > wm2) {
					return 1;
				} else if (wm1 == wm2) {
					return 0;
				} else {
					return -1;
				}

			default:
				break;
		}


		return r;

	}


	/**
	 * 此方法用于从string 转换成日期
	 * @param source 时间字符串
	 * @return 日期
	 * @throws Exception 格式不正确
	 */
	public static Date parse(String source) throws Exception {

		if ((source == null) || (source.equals(""))) {
			return null;
		}
		// A fresh formatter per call keeps concurrent callers independent. Text whose start does
		// not match the pattern throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(source);

	}

	/**
	  * 此方法用于从string 转换成日期
	  * @param source 时间字符串
	  * @param pattern 匹配方式
	  * @return 日期
	  * @throws Exception 格式不正确
	  */
	public static Date parse(String source, String pattern) throws Exception {

		if ((source == null) || (source.equals(""))) {

			return null;

		}

		// An empty source returns null before the pattern is checked. A missing pattern defaults
		// to the date-time form, and an invalid pattern makes the constructor throw
		// IllegalArgumentException.
		if ((pattern == null) || (pattern.equals(""))) {

			pattern = "yyyy-MM-dd HH:mm:ss";

		}

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);

		return sdf.parse(source);

	}


	/**
	 * 此方法用于将日期格式化为字符串
	 * @param source 时间
	 * @return 字符窜
	 */
	public static String format(Date source) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(source);

	}


	/**
	 * 此方法用于按指定格式将日期格式化为字符串
	 * @param source 日期
	 * @param pattern 日期格式
	 * @return 时间字符串
	 * @throws Exception 格式不正确
	 */
	public static String format(Date source, String pattern) throws Exception {

		// A null or empty pattern produces the same output as format(Date).
		if ((pattern == null) || (pattern.equals(""))) {

			pattern = "yyyy-MM-dd HH:mm:ss";

		}

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);

		return sdf.format(source);

	}


	/**
	 * 此方法用于将java.sql中的日期时间对象转换为java.util.Date
	 * @param source java.sql.Timestamp、java.sql.Time或java.sql.Date
	 * @return Date
	 */
	public static Date TimestampToDate(Object source) {

		if (source == null) {

			return null;

		}

		// Timestamp, Time and java.sql.Date are sibling subclasses of java.util.Date, so the order
		// of these checks does not change the result. Each is turned into a new plain Date with
		// the same millisecond value.
		if (source instanceof Timestamp) {

			java.sql.Timestamp t = (java.sql.Timestamp) source;

			return new Date(t.getTime());

		} else if (source instanceof Time) {

			java.sql.Time t = (java.sql.Time) source;

			return new Date(t.getTime());

		} else if (source instanceof java.sql.Date) {

			java.sql.Date t = (java.sql.Date) source;

			return new Date(t.getTime());

		}

		// Any other type, a plain java.util.Date included, returns null rather than the input.
		return null;

	}

}
