/*
 * Sort modes a report field can take, each with the lowercase text kept in ReportField's sortord.
 */
package kd.hr.hrptmc.business.repdesign.enums;

/**
 * @Description 字段排序方式：ASC、DESC 的值可直接拼入排序串，如 "dept asc"
 */
public enum SortEnum {
    /**
     * 不排序
     */
    NONE("none"),
    ASC("asc"),
    DESC("desc"),
    /**
     * 按其他字段排序
     */
    FIELD("field"),
    /**
     * 自定义顺序
     */
    CUSTOM("custom");

    private final String value;

    SortEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
