/*
 * Stateless checks on strings: length limits, whether text parses as each Java number type,
 * inclusive ranges, and e-mail and URL format. The length checks let null pass, so rejecting a
 * blank value needs a separate required check. Each parse check catches every exception from the
 * parse, so null, empty and out-of-range text all give false.
 */
package cn.ralmemex.framework.validator;

/**
 * 基本校验方法,供FieldChecks使用
 */
public class GenericValidator {

	/**
	 * 电子邮件地址: 本地部分@域名,域名至少两段
	 */
	private static final String EMAIL_PATTERN = "[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+";

	/**
	 * null或只含空白时为true
	 */
	public static boolean isBlankOrNull(String value) {
		// trim drops all chars up to and including space, so a value of only tabs and spaces
		// counts as blank.
		return (value == null) || (value.trim().length() == 0);
	}

	/**
	 * 长度不小于min,null通过
	 */
	public static boolean minLength(String value, int min) {
		if (value == null) {
			return true;
		}
		return value.length() >= min;
	}

	/**
	 * 长度不大于max,null通过
	 */
	public static boolean maxLength(String value, int max) {
		if (value == null) {
			return true;
		}
		return value.length() <= max;
	}

	public static boolean isByte(String value) {
		try {
			// parseByte rejects values outside -128..127, so "200" fails here even though isInt
			// accepts it.
			Byte.parseByte(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isShort(String value) {
		try {
			Short.parseShort(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isLong(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFloat(String value) {
		try {
			// parseFloat also accepts forms such as "1e3", "NaN" and a trailing "f", and
			// overflowing text such as "1e50" gives Infinity instead of an exception.
			Float.parseFloat(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDouble(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * min &lt;= value &lt;= max
	 */
	public static boolean isInRange(int value, int min, int max) {
		// Both bounds are inclusive: isInRange(5, 5, 20) and isInRange(20, 5, 20) are true.
		return (value >= min) && (value <= max);
	}

	public static boolean isInRange(float value, float min, float max) {
		// NaN fails every comparison, so NaN is never in range.
		return (value >= min) && (value <= max);
	}

	public static boolean isInRange(double value, double min, double max) {
		return (value >= min) && (value <= max);
	}

	public static boolean isEmail(String value) {
		return new RegexFieldValidator(EMAIL_PATTERN, false, true).isValid(value);
	}

	public static boolean isUrl(String value) {
		return new UrlValidator().isValid(value);
	}
}
