/*
 * Operator keys of cell style rules, each constant paired with the lowercase key stored in a rule;
 * of maps a stored key back to its constant. The BETWEEN constants differ only in which bounds
 * count as inside.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 样式规则运算符
 */
public enum OptEnum {
    EQUALS("equals"),
    NOT_EQUALS("notequals"),
    NULL("null"),
    NOT_NULL("notnull"),
    LESS("less"),
    GREATER("greater"),
    LESS_OR_EQUAL("lessorequal"),
    GREATER_OR_EQUAL("greaterorequal"),
    /**
     * [low, high)
     */
    BETWEEN1("between1"),
    /**
     * (low, high]
     */
    BETWEEN2("between2"),
    /**
     * (low, high)
     */
    BETWEEN3("between3"),
    /**
     * [low, high]
     */
    BETWEEN4("between4"),
    /**
     * [low, high] of dates
     */
    BETWEEN5("between5"),
    IN("in"),
    NOT_IN("notin"),
    CONTAINS("contains"),
    NOT_CONTAINS("notcontains"),
    STARTS_WITH("startswith"),
    ENDS_WITH("endswith"),
    THIS_MONTH("thismonth"),
    LAST_MONTH("lastmonth"),
    NEXT_MONTH("nextmonth"),
    THIS_QUARTER("thisquarter"),
    LAST_QUARTER("lastquarter"),
    NEXT_QUARTER("nextquarter"),
    THIS_YEAR("thisyear"),
    LAST_YEAR("lastyear"),
    NEXT_YEAR("nextyear");

    /**
     * of returns the first constant whose key matches, so keys must stay distinct even when case
     * is ignored.
     */
    private final String opt;

    OptEnum(String opt) {
        this.opt = opt;
    }

    public String getOpt() {
        return opt;
    }

    /**
     * Resolves an operator key, ignoring case; an unknown key returns null.
     */
    public static OptEnum of(String opt) {
        // Linear scan over values(); for example "NotEquals" and "notequals" both resolve to
        // NOT_EQUALS.
        for (OptEnum temp : OptEnum.values()) {
            if (HRStringUtils.equalsIgnoreCase(temp.getOpt(), opt)) {
                return temp;
            }
        }
        // ReportSplitDateStyleRuleService wraps this call in Objects.requireNonNull, so an unknown
        // key there throws NullPointerException.
        return null;
    }
}
