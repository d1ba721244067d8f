/*
 * Computes start and end Date bounds for date conditions, in Calendars set to the field's time
 * zone or the default zone. Results go into a two-element array that the caller supplies. period
 * turns year, quarter, month or day text into a start date and the start of the next period.
 * equalOrNotDate makes that an inclusive range ending one millisecond earlier. Other helpers start
 * from today at midnight, and their ends differ.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 查询方案日期条件的起止时间，按字段时区计算；dates[0]为开始，dates[1]为结束
 */
public class SchemeFilterDateUtils {

    /**
     * 年"2024"、季度"2024-Q1"、月"2024-03"、日"2024-03-05"
     */
    private static final Pattern PERIOD = Pattern.compile("(\\d{4})(?:-(?:Q([1-4])|(\\d{2})(?:-(\\d{2}))?))?");

    /**
     * 按比较值所表示的年、季度、月或日填充起止时间（均含），值为空时不填充并返回true
     */
    public static boolean equalOrNotDate(String value, String fieldAlias, String secondDateType, Date[] dates,
        TimeZoneInfo timeZoneInfo) throws ParseException {
        // Empty text leaves dates untouched and is the only case that returns true.
        if (HRStringUtils.isEmpty(value)) {
            return true;
        }
        LocalDate[] period = period(value);
        if (period == null) {
            // Text that is no period is parsed as a date, and that whole day becomes the range; a
            // parse failure surfaces as ParseException.
            getDateByValue(HRDateTimeUtils.parseDate(value.trim()), dates, timeZoneInfo);
            return false;
        }
        Calendar calendar = calendar(timeZoneInfo);
        // clear() drops the current time of day that Calendar.getInstance set, so only the date
        // fields set below remain and the time is midnight.
        calendar.clear();
        calendar.set(period[0].getYear(), period[0].getMonthValue() - 1, period[0].getDayOfMonth());
        dates[0] = calendar.getTime();
        calendar.clear();
        calendar.set(period[1].getYear(), period[1].getMonthValue() - 1, period[1].getDayOfMonth());
        // For "2024-Q1", period gives 2024-01-01 and 2024-04-01, so dates[1] becomes 2024-03-31
        // 23:59:59.999 in the zone.
        calendar.add(Calendar.MILLISECOND, -1);
        dates[1] = calendar.getTime();
        return false;
    }

    /**
     * 期间文本（年、季度、月或日）所表示的期间：[0] 开始日，[1] 下一期间的开始日；不是期间时为 null
     */
    public static LocalDate[] period(String text) {
        Matcher matcher = PERIOD.matcher(text.trim());
        if (!matcher.matches()) {
            return null;
        }
        int year = Integer.parseInt(matcher.group(1));
        LocalDate from;
        LocalDate to;
        if (matcher.group(2) != null) {
            // For a quarter, Q3 gives month (3 - 1) * 3 + 1 = 7, a range from July 1 to October 1.
            from = LocalDate.of(year, (Integer.parseInt(matcher.group(2)) - 1) * 3 + 1, 1);
            to = from.plusMonths(3);
        } else if (matcher.group(4) != null) {
            from = LocalDate.of(year, Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)));
            to = from.plusDays(1);
        } else if (matcher.group(3) != null) {
            from = LocalDate.of(year, Integer.parseInt(matcher.group(3)), 1);
            to = from.plusMonths(1);
        } else {
            from = LocalDate.of(year, 1, 1);
            to = from.plusYears(1);
        }
        return new LocalDate[]{from, to};
    }

    /**
     * 范围"开始日期,结束日期"：开始日期当天开始至结束日期当天结束
     */
    public static void getDateByScope(Date[] dates, String fieldAlias, List<String> scope, TimeZoneInfo timeZoneInfo)
        throws ParseException {
        // A scratch array, so the end day's bounds do not overwrite dates[0].
        Date[] endDates = new Date[2];
        // Uses the first and last elements only; a one-element list yields that single day, and an
        // empty list throws on get(0).
        getDateByValue(HRDateTimeUtils.parseDate(scope.get(0).trim()), dates, timeZoneInfo);
        getDateByValue(HRDateTimeUtils.parseDate(scope.get(scope.size() - 1).trim()), endDates, timeZoneInfo);
        dates[1] = endDates[1];
    }

    /**
     * 所在日的开始和结束
     */
    public static void getDateByValue(Date date, Date[] dates, TimeZoneInfo timeZoneInfo) {
        Calendar calendar = calendar(timeZoneInfo);
        calendar.setTime(date);
        startOfDay(calendar);
        dates[0] = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        dates[1] = calendar.getTime();
    }

    /**
     * 本周一开始至下周一开始
     */
    public static void getDateByWeek(Date[] dates, TimeZoneInfo timeZoneInfo) {
        Calendar calendar = today(timeZoneInfo);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 counts days since
        // Monday: Monday 2 gives 0, Sunday 1 gives 6.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        dates[0] = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        dates[1] = calendar.getTime();
    }

    /**
     * 本月第一天开始和最后一天开始
     */
    public static void getDateByMonth(Date[] dates, TimeZoneInfo timeZoneInfo) {
        Calendar calendar = today(timeZoneInfo);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dates[0] = calendar.getTime();
        // For February 2024 this sets day 29; dates[1] is that day's midnight, not its end.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dates[1] = calendar.getTime();
    }

    /**
     * 本季度第一天开始至下季度第一天开始
     */
    public static void getDateByQuarter(Date[] dates, TimeZoneInfo timeZoneInfo) {
        Calendar calendar = today(timeZoneInfo);
        // Day 1 is set before the month so that a 31st moved into a 30-day month cannot roll over;
        // MONTH counts from 0, so August 7 gives 7 / 3 * 3 = 6, July.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
        dates[0] = calendar.getTime();
        calendar.add(Calendar.MONTH, 3);
        dates[1] = calendar.getTime();
    }

    /**
     * 该年第一天开始至最后一天结束
     */
    public static void getDateByYear(Date[] dates, String year, TimeZoneInfo timeZoneInfo) throws ParseException {
        // For "2024" this gives January 1 00:00 to December 31 23:59:59.999; the returned flag is
        // dropped.
        equalOrNotDate(year, null, null, dates, timeZoneInfo);
    }

    /**
     * 本年第一天开始至今天结束
     */
    public static void getDateByYear2Today(Date[] dates, TimeZoneInfo timeZoneInfo) {
        Calendar calendar = today(timeZoneInfo);
        // Sets dates to today's bounds, then only dates[0] moves back to January 1, since calendar
        // still stands at today's midnight.
        getDateByValue(calendar.getTime(), dates, timeZoneInfo);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        dates[0] = calendar.getTime();
    }

    /**
     * 依次按(字段, 值)设置日历
     */
    public static void setTime(Calendar calendar, int... fieldValues) {
        for (int i = 0; i + 1 < fieldValues.length; i += 2) {
            calendar.set(fieldValues[i], fieldValues[i + 1]);
        }
    }

    private static Calendar calendar(TimeZoneInfo timeZoneInfo) {
        // A null TimeZoneInfo or a null zone falls back to the default time zone.
        TimeZone timeZone = timeZoneInfo == null ? null : timeZoneInfo.getTimeZone();
        return timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
    }

    private static Calendar today(TimeZoneInfo timeZoneInfo) {
        Calendar calendar = calendar(timeZoneInfo);
        startOfDay(calendar);
        return calendar;
    }

    private static void startOfDay(Calendar calendar) {
        setTime(calendar, Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
    }
}
