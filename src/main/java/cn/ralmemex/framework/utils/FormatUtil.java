/*
 * Turns Double and Float values into text with at most two decimals, and java.util.Date values,
 * including the java.sql subclasses, into "yyyy-MM-dd HH:mm:ss" text; any other value, null
 * included, is returned unchanged.
 */
package cn.ralmemex.framework.utils;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {
    public static final String DECIMAL_PATTERN = "#.##";
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static void main(String[] args) {

    }

    public static Object format(Object value) {
        DecimalFormat decimal = null;
        SimpleDateFormat date = null;
        if (value != null) {
            if (value instanceof Double) {
                // "#.##" drops trailing zeros and rounds: 3.10 gives "3.1", 2.0 gives "2", 3.14159
                // gives "3.14".
                decimal = new DecimalFormat(DECIMAL_PATTERN);
                return decimal.format(value);
            } else if (value instanceof Float) {
                decimal = new DecimalFormat(DECIMAL_PATTERN);
                return decimal.format(value);
            } else if (value instanceof Date || value instanceof java.sql.Date || value instanceof Time || value instanceof Timestamp) {
                date = new SimpleDateFormat(DATE_PATTERN);
                return date.format(value);
            }
        }
        return value;
    }

}
