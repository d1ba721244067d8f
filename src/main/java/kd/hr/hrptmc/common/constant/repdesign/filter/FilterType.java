/*
 * Maps each report filter field type to the lowercase string stored for it. getValue gives that
 * string, and getFilterTypeByValue goes the other way by scanning values() in declaration order.
 * The match is exact and case-sensitive, so "String" finds nothing. A null argument also returns
 * null, because equals is called on the constant's own value.
 */
package kd.hr.hrptmc.common.constant.repdesign.filter;

/**
 * @Description 报表过滤字段类型
 */
public enum FilterType {
    STRING("string"),
    NUMBER("number"),
    DATE("date"),
    BOOLEAN("boolean"),
    ENUM("enum"),
    ADMIN_ORG("adminorg"),
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata");

    private final String value;

    FilterType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 未知的值返回 null
     */
    public static FilterType getFilterTypeByValue(String value) {
        for (FilterType filterType : values()) {
            if (filterType.value.equals(value)) {
                return filterType;
            }
        }
        return null;
    }
}
