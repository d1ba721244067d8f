package kd.hr.hrptmc.business.common;

import kd.bos.context.RequestContext;

/**
 * 日期字段的用户格式
 */
public class DateTimeFieldTimeZoneUtil {

    /**
     * The current user's date format, used to read dates typed in that format.
     */
    public static String getUserDateFormat() {
        return RequestContext.get().getDateFormat();
    }
}
