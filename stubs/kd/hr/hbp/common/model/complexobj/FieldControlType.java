/*
 * Stand-in for the platform's field control types, each with its value text.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("text"),
    BIGINT("bigint"),
    INTEGER("integer"),
    DECIMAL("decimal"),
    STEPPER("stepper"),
    CHECKBOX("checkbox"),
    COMBO("combo"),
    MUL_COMBO("mulcombo"),
    TIME("time"),
    DATE("date"),
    DATE_TIME("datetime"),
    DATE_RANGE("daterange"),
    TIME_RANGE("timerange"),
    ORG("org"),
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata"),
    USER("user"),
    HR_USER("hruser"),
    ADDRESS("address"),
    ADMIN_DIVISION("admindivision");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static FieldControlType getFieldControlTypeByValue(String value) {
        for (FieldControlType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
