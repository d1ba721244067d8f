/*
 * Stand-in for the platform's field data types, each with its key text.
 */
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    STRING("string"),
    LOCALESTRING("localestring"),
    INTEGER("integer"),
    LONG("long"),
    BIGDECIMAL("bigdecimal"),
    BOOLEAN("boolean"),
    DATETIME("datetime");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /**
     * The type of a key, ignoring case; null for an unknown key.
     */
    public static DataTypeEnum of(String dataTypeKey) {
        for (DataTypeEnum dataType : values()) {
            if (dataType.dataTypeKey.equalsIgnoreCase(dataTypeKey)) {
                return dataType;
            }
        }
        return null;
    }
}
