/*
 * Stand-in for the platform's split-date kinds: a date field split into year, quarter, month or
 * day, by calendar (SN) or fiscal (FN) reckoning. The key is the suffix that marks a split field's
 * alias, after "!"; no key is contained in another.
 */
package kd.hr.hbp.common.model.report;

public enum SplitDateTypeEnum {
    SN_YEAR("!snyy"),
    SN_YEAR_QUARTER("!snyq"),
    SN_YEAR_MONTH("!snym"),
    SN_QUARTER("!snqq"),
    SN_MONTH("!snmm"),
    SN_DAY("!sndd"),
    FN_YEAR("!fnyy"),
    FN_YEAR_QUARTER("!fnyq"),
    FN_YEAR_MONTH("!fnym"),
    FN_YEAR_MONTH_DAY("!fndate"),
    FN_QUARTER("!fnqq"),
    FN_MONTH("!fnmm"),
    FN_DAY("!fndd");

    private final String key;

    SplitDateTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
