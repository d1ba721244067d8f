/*
 * Style rules on split-date cells, whose value is the text of a period: a year "2024", a quarter
 * "2024-Q1", a month "2024-03" or a day "2024-03-05". Texts of one shape sort as their periods
 * do, so comparisons are made on the text. The relative operators (this, last or next month,
 * quarter or year) match a cell whose whole period (SchemeFilterDateUtils.period) lies in the target period.
 */
package kd.hr.hrptmc.business.repdesign;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hrptmc.business.repdesign.enums.OptEnum;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;
import kd.hr.hrptmc.business.repdesign.util.SchemeFilterDateUtils;

/**
 * 拆分日期的单元格样式规则
 */
public class ReportSplitDateStyleRuleService {

    public static boolean matchRule(String value, ReportStyleRuleInfo rule) {
        String v = rule.getV();
        switch (Objects.requireNonNull(OptEnum.of(rule.getO()))) {
            case NULL:
                return StringUtils.isEmpty(value);
            case NOT_NULL:
                return StringUtils.isNotEmpty(value);
            case EQUALS:
                return value.equals(v);
            case NOT_EQUALS:
                return !value.equals(v);
            case LESS:
                return value.compareTo(v) < 0;
            case GREATER:
                return value.compareTo(v) > 0;
            case LESS_OR_EQUAL:
                return value.compareTo(v) <= 0;
            case GREATER_OR_EQUAL:
                return value.compareTo(v) >= 0;
            case BETWEEN1:
                return between(value, v, true, false);
            case BETWEEN2:
                return between(value, v, false, true);
            case BETWEEN3:
                return between(value, v, false, false);
            case BETWEEN4:
            case BETWEEN5:
                return between(value, v, true, true);
            case IN:
                return values(v).contains(value);
            case NOT_IN:
                return !values(v).contains(value);
            case CONTAINS:
                return value.contains(v);
            case NOT_CONTAINS:
                return !value.contains(v);
            case STARTS_WITH:
                return value.startsWith(v);
            case ENDS_WITH:
                return value.endsWith(v);
            case THIS_MONTH:
                return inPeriod(value, LocalDate.now().withDayOfMonth(1), 1);
            case LAST_MONTH:
                return inPeriod(value, LocalDate.now().withDayOfMonth(1).minusMonths(1), 1);
            case NEXT_MONTH:
                return inPeriod(value, LocalDate.now().withDayOfMonth(1).plusMonths(1), 1);
            case THIS_QUARTER:
                return inPeriod(value, quarterStart(LocalDate.now()), 3);
            case LAST_QUARTER:
                return inPeriod(value, quarterStart(LocalDate.now()).minusMonths(3), 3);
            case NEXT_QUARTER:
                return inPeriod(value, quarterStart(LocalDate.now()).plusMonths(3), 3);
            case THIS_YEAR:
                return inPeriod(value, LocalDate.now().withDayOfYear(1), 12);
            case LAST_YEAR:
                return inPeriod(value, LocalDate.now().withDayOfYear(1).minusYears(1), 12);
            case NEXT_YEAR:
                return inPeriod(value, LocalDate.now().withDayOfYear(1).plusYears(1), 12);
            default:
                return false;
        }
    }

    /**
     * The bounds come as a JSON list, for example ["2024-01","2024-06"].
     */
    private static boolean between(String value, String bounds, boolean lowIncluded, boolean highIncluded) {
        List<String> range = SerializationUtils.fromJsonStringToList(bounds, String.class);
        int low = value.compareTo(range.get(0));
        int high = value.compareTo(range.get(1));
        return (lowIncluded ? low >= 0 : low > 0) && (highIncluded ? high <= 0 : high < 0);
    }

    /**
     * A JSON list, or else comma-separated text.
     */
    private static List<String> values(String v) {
        return v.startsWith("[") ? SerializationUtils.fromJsonStringToList(v, String.class) : List.of(v.split(","));
    }

    private static LocalDate quarterStart(LocalDate date) {
        return LocalDate.of(date.getYear(), (date.getMonthValue() - 1) / 3 * 3 + 1, 1);
    }

    /**
     * Whether the cell's period lies within the months from start; text that is no period never
     * does.
     */
    private static boolean inPeriod(String value, LocalDate start, int months) {
        LocalDate[] period = value == null ? null : SchemeFilterDateUtils.period(value);
        return period != null && !period[0].isBefore(start) && !period[1].isAfter(start.plusMonths(months));
    }
}
