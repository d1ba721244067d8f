/*
 * Lists the comparisons a query scheme condition can use, each bound to the string stored for it.
 * Plain comparisons carry SQL-style symbols such as =, in, like and is null. Relative date ranges
 * such as today, thismonth or last7day carry single lowercase words. getEnum scans values() in
 * declaration order and matches exactly and case-sensitively, so "LIKE" or a null code returns
 * null. There is no getter for the string, so it can be reached only through getEnum's lookup.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme.enums;

/**
 * 查询方案比较符；比较值与QFilter的比较符一致的可直接用作QFilter比较符
 */
public enum EnumOperatorEnum {
    EQUAL("="),
    NOT_EQUAL("!="),
    GREATER_THAN(">"),
    GREATER_OR_EQUAL(">="),
    LESS_THAN("<"),
    LESS_OR_EQUAL("<="),
    BETWEEN("between"),
    IN("in"),
    NOT_IN("not in"),
    CONTAINS("like"),
    NOT_CONTAINS("not like"),
    STARTS_WITH("startswith"),
    ENDS_WITH("endswith"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null"),
    SCOPE("scope"),
    TODAY("today"),
    LESS_TODAY("lesstoday"),
    LESS_OR_EQUALS_TODAY("lessorequalstoday"),
    GREATER_TODAY("greatertoday"),
    GREATER_OR_EQUALS_TODAY("greaterorequalstoday"),
    YESTERDAY("yesterday"),
    TOMORROW("tomorrow"),
    THIS_WEEK("thisweek"),
    LAST_WEEK("lastweek"),
    NEXT_WEEK("nextweek"),
    THIS_MONTH("thismonth"),
    LAST_MONTH("lastmonth"),
    NEXT_MONTH("nextmonth"),
    LAST1MONTH("last1month"),
    NEXT1MONTH("next1month"),
    LAST3MONTH("last3month"),
    NEXT3MONTH("next3month"),
    THIS_QUARTER("thisquarter"),
    LAST_QUARTER("lastquarter"),
    NEXT_QUARTER("nextquarter"),
    THIS_YEAR("thisyear"),
    LAST_YEAR("lastyear"),
    NEXT_YEAR("nextyear"),
    LAST3DAY("last3day"),
    LAST7DAY("last7day"),
    LAST15DAY("last15day"),
    LAST60DAY("last60day"),
    MONTH2TODAY("month2today"),
    YEAR2TODAY("year2today");

    private final String value;

    EnumOperatorEnum(String value) {
        this.value = value;
    }

    /**
     * 按比较值取比较符，未知的比较值返回null
     */
    public static EnumOperatorEnum getEnum(String value) {
        for (EnumOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
