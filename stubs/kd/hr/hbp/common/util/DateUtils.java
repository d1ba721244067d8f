/*
 * Stand-in for the platform's HR date helpers: text to date, with or without the time.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.util.Date;

import kd.bos.ext.hr.util.query.DateTimeUtils;

public class DateUtils {
    public static Date stringToDate(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return DateTimeUtils.parseDate(text, pattern);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
