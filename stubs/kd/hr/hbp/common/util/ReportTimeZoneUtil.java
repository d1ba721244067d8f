/*
 * Stand-in for the platform's report time-zone helper: the current user's date formats.
 */
package kd.hr.hbp.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kd.bos.context.RequestContext;

public class ReportTimeZoneUtil {
    public static DateFormat getUserDateFormat() {
        return new SimpleDateFormat(RequestContext.get().getDateFormat());
    }

    public static DateFormat getUserDateTimeFormat() {
        return new SimpleDateFormat(RequestContext.get().getDateFormat() + " HH:mm:ss");
    }
}
