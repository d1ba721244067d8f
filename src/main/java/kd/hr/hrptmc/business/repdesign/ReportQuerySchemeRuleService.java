package kd.hr.hrptmc.business.repdesign;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.repdesign.util.SchemeFilterDateUtils;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;
import kd.hr.hrptmc.common.util.IDStringUtils;

/**
 * All members are static and stateless; the logger is written to only when a date value fails to
 * parse in matchDate.
 */
public class ReportQuerySchemeRuleService {
    private static final Log LOGGER = LogFactory.getLog(ReportQuerySchemeRuleService.class);

    /**
     * 匹配基础资料规则
     * @param querySchemeValueBo values
     * @param allData allData
     * @return QFilter
     */
    public static QFilter matchBaseData(QuerySchemeValueBo querySchemeValueBo, boolean allData) {
        String baseDataId = querySchemeValueBo.getBaseDataId();
        // The raw id string is replaced by whatever ReportCenterAdminOrgFilterUtil returns for
        // this value object, and only that result reaches the filter.
        baseDataId = ReportCenterAdminOrgFilterUtil.getAdminOrgBoIdForQueryScheme(querySchemeValueBo, baseDataId);
        String compare = querySchemeValueBo.getCompare();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        return matchBaseData(fieldAlias, compare, baseDataId, allData);
    }

    /**
     * The property prefix is the alias without its last dot segment, and allData picks the suffix:
     * for "org.name" the filter targets "org.boid" when allData is true and "org.id" otherwise. An
     * alias with no dot left after trimming makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static QFilter matchBaseData(String fieldAlias, String compare, String baseDataId, boolean allData) {
        if (fieldAlias.contains("\u03b4")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("\u03b4"));
        }
        String propertyPrefix = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));
        // Two readings of the same id string: pk is the single id used only by NOT_EQUAL, and pks
        // is the list used by the set operators.
        Object pk = IDStringUtils.getId(baseDataId);
        List<Object> pks = IDStringUtils.getIds(baseDataId);
        String property = allData ? propertyPrefix + ".boid" : propertyPrefix + ".id";
        // An operator string that getEnum cannot resolve throws a NullPointerException here
        // instead of returning null.
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL:
            case IN:
            case CONTAINS:
                // EQUAL, IN and CONTAINS all become one "in" over the id list. An empty list means
                // no selection and gives no filter.
                return CollectionUtils.isEmpty(pks) ? null : new QFilter(property, "in", pks);
            case NOT_EQUAL:
                // A null single id means nothing was chosen, so no filter is built.
                return pk == null ? null : new QFilter(property, "!=", pk);
            case NOT_IN:
            case NOT_CONTAINS:
                return CollectionUtils.isEmpty(pks) ? null : new QFilter(property, "not in", pks);
            case IS_NULL:
                // Matches either an empty aliased field or an empty reference id. The id path
                // comes from the full alias, not from the boid/id property, so "org.name" checks
                // "org.id" whatever allData is.
                return new QFilter(fieldAlias, "=", QEmptyValue.value)
                    .or(new QFilter(removeBaseDataKey(fieldAlias) + ".id", "=", QEmptyValue.value));
            case IS_NOT_NULL:
                // Not null alone is not enough: the empty string and a single space are excluded
                // as well.
                return new QFilter(fieldAlias, "is not null", null)
                    .and(new QFilter(fieldAlias, "!=", "").and(new QFilter(fieldAlias, "!=", " ")));
            // Operators this builder does not handle produce no condition rather than an error.
            default:
                return null;
        }
    }

    /**
     * 匹配枚举规则
     * @param querySchemeValueBo values
     * @return QFilter
     */
    public static QFilter matchEnum(QuerySchemeValueBo querySchemeValueBo) {
        String compare = querySchemeValueBo.getCompare();
        String value = querySchemeValueBo.getValue();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        String controlType = querySchemeValueBo.getQuerySchemeFieldBo().getControlType();
        // multiSelect is true only when the field's control type string equals
        // FieldControlType.MUL_COMBO's value.
        return matchEnum(fieldAlias, compare, value,
            HRStringUtils.equals(controlType, FieldControlType.MUL_COMBO.getValue()));
    }

    public static QFilter matchEnum(String fieldAlias, String compare, String value, boolean multiSelect) {
        if (fieldAlias.contains("\u03b4")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("\u03b4"));
        }
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL:
                // Empty input means no condition, not an equality test against the empty string.
                return HRStringUtils.isEmpty(value) ? null : new QFilter(fieldAlias, "=", value);
            case IN:
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // String.split drops trailing empty parts and List.remove("") drops only the first
                // remaining empty entry. So "a,,b" becomes [a, b], and "," splits to nothing and
                // yields null.
                String[] split = value.split(",");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                list.remove("");
                return list.size() == 0 ? null : new QFilter(fieldAlias, "in", list);
            case CONTAINS:
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // A multi-select field must contain every chosen value, each wrapped in commas.
                // "A,B" becomes alias like "%,A,%" AND alias like "%,B,%", chained onto a "1=1"
                // seed so the loop always has something to AND onto.
                if (multiSelect) {
                    String[] mulSplit = value.split(",");
                    List<String> mulList = new ArrayList<>(Arrays.asList(mulSplit));
                    mulList.remove("");
                    if (mulList.size() != 0) {
                        QFilter qFilter = QFilter.of("1=1");
                        for (String mulValue : mulList) {
                            qFilter.and(new QFilter(fieldAlias, "like", "%," + mulValue + ",%"));
                        }
                        return qFilter;
                    }
                    return null;
                }
                // A single-select field passes the value to like exactly as given, with no %
                // added, so only wildcards already in the value widen the match.
                return new QFilter(fieldAlias, "like", value);
            case NOT_EQUAL:
                return HRStringUtils.isEmpty(value) ? null : new QFilter(fieldAlias, "!=", value);
            case NOT_IN:
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // Same splitting as IN, negated: an empty list after cleanup gives no filter
                // instead of an empty "not in".
                String[] splitNot = value.split(",");
                List<String> listNot = new ArrayList<>(Arrays.asList(splitNot));
                listNot.remove("");
                return listNot.size() == 0 ? null : new QFilter(fieldAlias, "not in", listNot);
            case NOT_CONTAINS:
                // The value is used as the not-like pattern unchanged, mirroring the single-select
                // CONTAINS branch.
                return HRStringUtils.isEmpty(value) ? null : new QFilter(fieldAlias, "not like", value);
            case IS_NULL:
                // Unlike the base-data and text builders, only the aliased column itself is
                // checked for an empty value.
                return new QFilter(fieldAlias, "=", QEmptyValue.value);
            case IS_NOT_NULL:
                // Aliases ending in one of the SplitDateTypeEnum month, quarter or day keys get
                // only the not-null test. All other enum aliases also exclude "" and " ".
                if (fieldAlias.endsWith(SplitDateTypeEnum.FN_MONTH.getKey())
                    || fieldAlias.endsWith(SplitDateTypeEnum.SN_MONTH.getKey())
                    || fieldAlias.endsWith(SplitDateTypeEnum.FN_QUARTER.getKey())
                    || fieldAlias.endsWith(SplitDateTypeEnum.SN_QUARTER.getKey())
                    || fieldAlias.endsWith(SplitDateTypeEnum.FN_DAY.getKey())
                    || fieldAlias.endsWith(SplitDateTypeEnum.SN_DAY.getKey())) {
                    return new QFilter(fieldAlias, "is not null", null);
                }
                return new QFilter(fieldAlias, "is not null", null)
                    .and(new QFilter(fieldAlias, "!=", "").and(new QFilter(fieldAlias, "!=", " ")));
            default:
                return null;
        }
    }

    /**
     * Drops the last dot segment, so "dept.name" becomes "dept". An input without a dot throws
     * StringIndexOutOfBoundsException.
     */
    private static String removeBaseDataKey(String param) {
        return param.substring(0, param.lastIndexOf("."));
    }

    /**
     * 匹配时间规则
     * @param querySchemeValueBo values
     * @return QFilter
     */
    public static QFilter matchDate(QuerySchemeValueBo querySchemeValueBo) {
        String compare = querySchemeValueBo.getCompare();
        String value = querySchemeValueBo.getValue();
        String secondDateType = querySchemeValueBo.getSecondDateType();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        // The field's time-zone info travels with the condition so every SchemeFilterDateUtils
        // helper can compute bounds in it.
        TimeZoneInfo timeZoneInfo = querySchemeValueBo.getQuerySchemeFieldBo().getTimeZoneInfo();
        return matchDate(fieldAlias, compare, value, secondDateType, timeZoneInfo);
    }

    /**
     * Each branch fills the two-slot dates array through a SchemeFilterDateUtils helper, then
     * compares the alias against dates[0] as the lower bound and dates[1] as the upper bound.
     * Relative periods are built by shifting those bounds. A ParseException from any helper is
     * logged and turns into a null filter.
     */
    public static QFilter matchDate(String fieldAlias, String compare, String value, String secondDateType,
        TimeZoneInfo timeZoneInfo) {
        try {
            if (fieldAlias.contains("\u03b4")) {
                fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("\u03b4"));
            }
            Date[] dates = new Date[2];
            switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
                case EQUAL:
                    // equalOrNotDate both tests the input and fills dates. A true result makes
                    // this branch return null, and only a false result leaves usable bounds.
                    if (SchemeFilterDateUtils.equalOrNotDate(value, fieldAlias, secondDateType, dates, timeZoneInfo)) {
                        return null;
                    }
                    // EQUAL keeps the whole period between the two bounds, inclusive at both ends.
                    return new QFilter(fieldAlias, ">=", dates[0]).and(new QFilter(fieldAlias, "<=", dates[1]));
                case NOT_EQUAL:
                    if (SchemeFilterDateUtils.equalOrNotDate(value, fieldAlias, secondDateType, dates, timeZoneInfo)) {
                        return null;
                    }
                    // NOT_EQUAL is the OR of before the lower bound and after the upper bound, so
                    // a value on either bound lies in the excluded period.
                    return new QFilter(fieldAlias, "<", dates[0]).or(new QFilter(fieldAlias, ">", dates[1]));
                case SCOPE:
                    if (HRStringUtils.isEmpty(value)) {
                        return null;
                    }
                    // The comma-separated parts go to getDateByScope as a list. A value of only
                    // commas splits to an empty list and gives null.
                    String[] split = value.split(",");
                    List<String> list = new ArrayList<>(Arrays.asList(split));
                    if (list.size() != 0) {
                        SchemeFilterDateUtils.getDateByScope(dates, fieldAlias, list, timeZoneInfo);
                        return new QFilter(fieldAlias, ">=", dates[0]).and(new QFilter(fieldAlias, "<=", dates[1]));
                    }
                    return null;
                // Strict and inclusive comparisons pick different bounds. GREATER_THAN is after
                // dates[1] and GREATER_OR_EQUAL is from dates[0]; LESS_THAN is before dates[0] and
                // LESS_OR_EQUAL is up to dates[1]. The whole matched period therefore counts as
                // equal.
                case GREATER_THAN:
                    if (HRStringUtils.isEmpty(value)) {
                        return null;
                    }
                    if (SchemeFilterDateUtils.equalOrNotDate(value, fieldAlias, secondDateType, dates, timeZoneInfo)) {
                        return null;
                    }
                    return new QFilter(fieldAlias, ">", dates[1]);
                case GREATER_OR_EQUAL:
                    if (HRStringUtils.isEmpty(value)) {
                        return null;
                    }
                    if (SchemeFilterDateUtils.equalOrNotDate(value, fieldAlias, secondDateType, dates, timeZoneInfo)) {
                        return null;
                    }
                    return new QFilter(fieldAlias, ">=", dates[0]);
                case LESS_THAN:
                    if (HRStringUtils.isEmpty(value)) {
                        return null;
                    }
                    if (SchemeFilterDateUtils.equalOrNotDate(value, fieldAlias, secondDateType, dates, timeZoneInfo)) {
                        return null;
                    }
                    return new QFilter(fieldAlias, "<", dates[0]);
                case LESS_OR_EQUAL:
                    if (HRStringUtils.isEmpty(value)) {
                        return null;
                    }
                    if (SchemeFilterDateUtils.equalOrNotDate(value, fieldAlias, secondDateType, dates, timeZoneInfo)) {
                        return null;
                    }
                    return new QFilter(fieldAlias, "<=", dates[1]);
                case TODAY:
                    // The bounds come from getDateByValue applied to the current moment and are
                    // used here as an inclusive pair.
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0])
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
                case LESS_TODAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    // LESS_TODAY uses < on the lower bound and GREATER_TODAY uses > on the upper
                    // bound, so a value exactly on that bound belongs to today alone.
                    return new QFilter(fieldAlias, "<", dates[0]);
                case LESS_OR_EQUALS_TODAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, "<=", dates[1]);
                case GREATER_TODAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">", dates[1]);
                case GREATER_OR_EQUALS_TODAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0]);
                case YESTERDAY:
                    // YESTERDAY and TOMORROW shift the reference moment by one day before
                    // getDateByValue, so the bounds are computed for that day rather than shifted
                    // afterwards.
                    SchemeFilterDateUtils.getDateByValue(HRDateTimeUtils.addDay(new Date(), -1), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0])
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
                case TOMORROW:
                    SchemeFilterDateUtils.getDateByValue(HRDateTimeUtils.addDay(new Date(), 1), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0])
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
                case THIS_WEEK:
                    // Weeks use a half-open range, from dates[0] up to but not including dates[1].
                    // LAST_WEEK and NEXT_WEEK move both ends by 7 days.
                    SchemeFilterDateUtils.getDateByWeek(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(new QFilter(fieldAlias, "<", dates[1]));
                case LAST_WEEK:
                    SchemeFilterDateUtils.getDateByWeek(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -7))
                        .and(new QFilter(fieldAlias, "<",
                            HRDateTimeUtils.addDay(dates[1], -7)));
                case NEXT_WEEK:
                    SchemeFilterDateUtils.getDateByWeek(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], 7))
                        .and(new QFilter(fieldAlias, "<", HRDateTimeUtils.addDay(dates[1], 7)));
                case THIS_MONTH:
                    SchemeFilterDateUtils.getDateByMonth(dates, timeZoneInfo);
                    // The month's upper bound is dates[1] plus one day, compared with <. If dates
                    // held 1 March and 31 March, the range would be from 1 March up to but not
                    // including 1 April.
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addDay(dates[1], 1)));
                case LAST_MONTH:
                    SchemeFilterDateUtils.getDateByMonth(dates, timeZoneInfo);
                    // Both ends shift by one month after the one-day step, so the March example
                    // becomes 1 February up to but not including 1 March, whatever the length of
                    // February.
                    return new QFilter(fieldAlias, ">=",
                        HRDateTimeUtils.addMonth(dates[0], -1)).and(
                            new QFilter(fieldAlias, "<",
                                HRDateTimeUtils.addMonth(HRDateTimeUtils.addDay(dates[1], 1), -1)));
                case NEXT_MONTH:
                    SchemeFilterDateUtils.getDateByMonth(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=",
                        HRDateTimeUtils.addMonth(dates[0], 1)).and(
                            new QFilter(fieldAlias, "<",
                                HRDateTimeUtils.addMonth(HRDateTimeUtils.addDay(dates[1], 1), 1)));
                case LAST3MONTH:
                    // The rolling month ranges move only one end. With bounds for 15 May,
                    // LAST3MONTH starts from dates[0] three months earlier, 15 February, and keeps
                    // today's upper bound. The NEXT variants move only dates[1] forward.
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=",
                        HRDateTimeUtils.addMonth(dates[0], -3))
                            .and(new QFilter(fieldAlias, "<=", dates[1]));
                case NEXT3MONTH:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", HRDateTimeUtils.addMonth(dates[1], 3)));
                case LAST1MONTH:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=",
                        HRDateTimeUtils.addMonth(dates[0], -1))
                            .and(new QFilter(fieldAlias, "<=", dates[1]));
                case NEXT1MONTH:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", HRDateTimeUtils.addMonth(dates[1], 1)));
                case THIS_QUARTER:
                    // Quarters are half-open like weeks. LAST_QUARTER and NEXT_QUARTER move both
                    // ends by three months with addMonth.
                    SchemeFilterDateUtils.getDateByQuarter(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<", dates[1]));
                case LAST_QUARTER:
                    SchemeFilterDateUtils.getDateByQuarter(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], -3))
                        .and(
                            new QFilter(fieldAlias, "<", HRDateTimeUtils.addMonth(dates[1], -3)));
                case NEXT_QUARTER:
                    SchemeFilterDateUtils.getDateByQuarter(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], 3))
                        .and(new QFilter(fieldAlias, "<", HRDateTimeUtils.addMonth(dates[1], 3)));
                case THIS_YEAR:
                    // The year passed in is the current year formatted as "yyyy" with
                    // HRDateTimeUtils. LAST_YEAR and NEXT_YEAR move both inclusive ends by one
                    // year.
                    SchemeFilterDateUtils.getDateByYear(dates, HRDateTimeUtils.format(new Date(), "yyyy"), timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
                case LAST_YEAR:
                    SchemeFilterDateUtils.getDateByYear(dates, HRDateTimeUtils.format(new Date(), "yyyy"), timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addYear(dates[0], -1))
                        .and(new QFilter(fieldAlias, "<=", HRDateTimeUtils.addYear(dates[1], -1)));
                case NEXT_YEAR:
                    SchemeFilterDateUtils.getDateByYear(dates, HRDateTimeUtils.format(new Date(), "yyyy"), timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addYear(dates[0], 1))
                        .and(new QFilter(fieldAlias, "<=", HRDateTimeUtils.addYear(dates[1], 1)));
                case LAST3DAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    // The day offsets count today as one of the days. LAST7DAY starts six days
                    // before dates[0], so today and the six days before it make seven, and the
                    // same pattern gives -2, -14 and -59.
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -2))
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
                case LAST7DAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -6))
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
                case LAST15DAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -14))
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
                case LAST60DAY:
                    SchemeFilterDateUtils.getDateByValue(new Date(), dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -59))
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
                case MONTH2TODAY:
                    // Only the lower bound comes from getDateByMonth. The upper bound is built
                    // from a Calendar in the JVM default time zone: now cut to midnight, plus one
                    // day, compared with <. dates[1] is not used here.
                    SchemeFilterDateUtils.getDateByMonth(dates, timeZoneInfo);
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(new Date());
                    SchemeFilterDateUtils.setTime(startCal, Calendar.HOUR_OF_DAY, 0,
                        Calendar.MINUTE, 0, Calendar.SECOND, 0,
                        Calendar.MILLISECOND, 0);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addDay(startCal.getTime(), 1)));
                case YEAR2TODAY:
                    // From dates[0] up to dates[1], both inclusive, as filled by
                    // getDateByYear2Today.
                    SchemeFilterDateUtils.getDateByYear2Today(dates, timeZoneInfo);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
                default:
                    return null;
            }
        } catch (ParseException e) {
            // Only parse failures are caught. An unknown operator still throws its
            // NullPointerException to the caller.
            LOGGER.error("date format error:", e);
            return null;
        }
    }

    /**
     * 匹配文本规则
     * @param querySchemeValueBo values
     * @return QFilter
     */
    @ExcludeFromJacocoGeneratedReport
    public static QFilter matchText(QuerySchemeValueBo querySchemeValueBo) {
        String compare = querySchemeValueBo.getCompare();
        String value = querySchemeValueBo.getValue();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        return matchText(fieldAlias, compare, value);
    }

    /**
     * Text comparisons are built on like patterns. The value is not escaped, so % or _ inside it
     * act as wildcards.
     */
    public static QFilter matchText(String fieldAlias, String compare, String value) {
        if (fieldAlias.contains("\u03b4")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("\u03b4"));
        }
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL:
                return HRStringUtils.isEmpty(value) ? null : new QFilter(fieldAlias, "=", value);
            case IN:
            // IN is treated like CONTAINS: the whole value, commas included, is one substring
            // match, e.g. "ab" becomes like "%ab%".
            case CONTAINS:
                return HRStringUtils.isEmpty(value) ? null
                    : new QFilter(fieldAlias, "like", "%" + value + "%");
            case STARTS_WITH:
                return HRStringUtils.isEmpty(value) ? null : new QFilter(fieldAlias, "like", value + "%");
            case ENDS_WITH:
                return HRStringUtils.isEmpty(value) ? null : new QFilter(fieldAlias, "like", "%" + value);
            case NOT_EQUAL:
                return HRStringUtils.isEmpty(value) ? null : new QFilter(fieldAlias, "!=", value);
            case NOT_IN:
            case NOT_CONTAINS:
                return HRStringUtils.isEmpty(value) ? null
                    : new QFilter(fieldAlias, "not like", "%" + value + "%");
            case IS_NULL:
                // An alias ending in ".name" or ".number" is treated as a reference field.
                // "dept.name" is empty when the name is empty or when "dept.id" is empty.
                if (fieldAlias.endsWith(".name") || fieldAlias.endsWith(".number")) {
                    return new QFilter(fieldAlias, "=", QEmptyValue.value)
                        .or(new QFilter(removeBaseDataKey(fieldAlias) + ".id", "=", QEmptyValue.value));
                }
                return new QFilter(fieldAlias, "=", QEmptyValue.value);
            case IS_NOT_NULL:
                // For those reference aliases, empty and single-space strings also count as
                // missing. Any other text field needs only to be not null.
                if (fieldAlias.endsWith(".name") || fieldAlias.endsWith(".number")) {
                    return new QFilter(fieldAlias, "is not null", null)
                        .and(new QFilter(fieldAlias, "!=", "").and(new QFilter(fieldAlias, "!=", " ")));
                }
                return new QFilter(fieldAlias, "is not null", null);
            default:
                return null;
        }
    }

    /**
     * 匹配数字规则
     * @param querySchemeValueBo values
     * @return QFilter
     */
    public static QFilter matchNumber(QuerySchemeValueBo querySchemeValueBo) {
        String compare = querySchemeValueBo.getCompare();
        String value = querySchemeValueBo.getValue();
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        return matchNumber(fieldAlias, compare, value);
    }

    /**
     * The empty check runs before the operator lookup, so an empty value returns null even when
     * the operator is unknown. A value that is not a number makes BigDecimal throw
     * NumberFormatException.
     */
    public static QFilter matchNumber(String fieldAlias, String compare, String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        if (fieldAlias.contains("\u03b4")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("\u03b4"));
        }
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL:
                return new QFilter(fieldAlias, "=", new BigDecimal(value));
            case NOT_EQUAL:
            case GREATER_THAN:
            case GREATER_OR_EQUAL:
            case LESS_THAN:
            case LESS_OR_EQUAL:
                // The compare string itself is passed to QFilter as the operator, so for these
                // cases its text must be an operator QFilter accepts.
                return new QFilter(fieldAlias, compare, new BigDecimal(value));
            case BETWEEN:
                // BETWEEN expects "min,max", inclusive at both ends: "10,20" gives >= 10 and <=
                // 20. A value with no comma throws ArrayIndexOutOfBoundsException at number[1].
                String[] number = value.split(",");
                return new QFilter(fieldAlias, ">=", new BigDecimal(number[0])).and(
                    new QFilter(fieldAlias, "<=", new BigDecimal(number[1])));
            default:
                // Operators not listed fall back to equality, whereas the other builders return
                // null for unknown cases.
                return new QFilter(fieldAlias, "=", new BigDecimal(value));
        }
    }

    /**
     * 匹配布尔规则
     * @param querySchemeValueBo values
     * @return QFilter
     */
    public static QFilter matchBoolean(QuerySchemeValueBo querySchemeValueBo) {
        String compare = querySchemeValueBo.getCompare();
        String value = querySchemeValueBo.getValue();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        return matchBoolean(fieldAlias, compare, value);
    }

    public static QFilter matchBoolean(String fieldAlias, String compare, String value) {
        // An empty value yields null before any operator is looked up.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        if (fieldAlias.contains("\u03b4")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("\u03b4"));
        }
        // A value that splits into exactly two comma parts returns an always-true "1=1" filter,
        // whatever the operator.
        if (value.split(",").length == 2) {
            return QFilter.of("1=1");
        }
        // There is no requireNonNull here. Anything other than NOT_EQUAL, including an operator
        // getEnum cannot resolve, becomes an equality test against the raw value string.
        if (EnumOperatorEnum.getEnum(compare) == EnumOperatorEnum.NOT_EQUAL) {
            return new QFilter(fieldAlias, "!=", value);
        } else {
            return new QFilter(fieldAlias, "=", value);
        }
    }

}
