/*
 * Stand-in for the platform's field control types, each with its value text.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    BIGINT("bigint"),
    CHECKBOX("checkbox"),
    COMBO("combo"),
    MUL_COMBO("mulcombo");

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
