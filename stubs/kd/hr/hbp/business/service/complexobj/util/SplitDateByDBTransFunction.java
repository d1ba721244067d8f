/*
 * Stand-in for the platform's split-date filter transform: a filter "date!suffix = period" on a
 * date split into periods (a year "2024", a quarter "2024-Q1", a month "2024-03" or a day
 * "2024-03-05") becomes a range on the date itself, from the period's first moment to the next
 * period's. Other filters stand as they are.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;

public class SplitDateByDBTransFunction implements Function<QFilter, QFilter> {
    private static final Pattern PERIOD = Pattern.compile("(\\d{4})(?:-(?:Q([1-4])|(\\d{2})(?:-(\\d{2}))?))?");

    @Override
    public QFilter apply(QFilter filter) {
        int split = filter.getProperty() == null ? -1 : filter.getProperty().indexOf('!');
        Matcher period = PERIOD.matcher(String.valueOf(filter.getValue()).trim());
        if (split < 0 || !"=".equals(filter.getCP()) || !period.matches()) {
            return filter;
        }
        int year = Integer.parseInt(period.group(1));
        LocalDate from = LocalDate.of(year, 1, 1);
        LocalDate to = from.plusYears(1);
        if (period.group(2) != null) {
            from = from.plusMonths((Integer.parseInt(period.group(2)) - 1) * 3L);
            to = from.plusMonths(3);
        } else if (period.group(4) != null) {
            from = LocalDate.of(year, Integer.parseInt(period.group(3)), Integer.parseInt(period.group(4)));
            to = from.plusDays(1);
        } else if (period.group(3) != null) {
            from = LocalDate.of(year, Integer.parseInt(period.group(3)), 1);
            to = from.plusMonths(1);
        }
        String date = filter.getProperty().substring(0, split);
        return new QFilter(date, ">=", start(from)).and(date, "<", start(to));
    }

    private static Date start(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
