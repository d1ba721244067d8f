/*
 * Stand-in for the platform's HR date-time helpers: the platform's date steps and formatting, and
 * parsing of a date with or without its time.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.util.Date;

import kd.bos.ext.hr.util.query.DateTimeUtils;

public class HRDateTimeUtils extends DateTimeUtils {
    public static Date parseDate(String text) throws ParseException {
        Date date = DateUtils.stringToDate(text);
        if (date == null) {
            throw new ParseException(text, 0);
        }
        return date;
    }
}
