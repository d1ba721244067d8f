/*
 * Lists the parameter types, each tied to a lowercase key string, and resolves a key back to its
 * constant.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 参数类型
 */
public enum ParamTypeEnum {
    /**
     * 布尔型
     */
    BOOLEAN("boolean"),
    /**
     * 日期型
     */
    DATE("date"),
    /**
     * 文本型
     */
    TEXT("text"),
    /**
     * 行政组织
     */
    ADMINORG("adminorg"),
    /**
     * 基础资料
     */
    BASEDATA("basedata"),
    /**
     * 数值型
     */
    NUMBER("number"),
    /**
     * 枚举型
     */
    ENUM("enum"),
    /**
     * 其他
     */
    OTHER("other");

    private final String type;

    private ParamTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Scans values() in declaration order, comparing without regard to case, so "Date" resolves to
     * DATE. An unknown key returns null rather than throwing, so callers must check the result.
     */
    public static ParamTypeEnum of(String type) {
        for (ParamTypeEnum temp : ParamTypeEnum.values()) {
            if (HRStringUtils.equalsIgnoreCase(temp.getType(), type)) {
                return temp;
            }
        }
        return null;
    }
}
