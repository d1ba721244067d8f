/*
 * Enumerates the kinds of data that can be exported or imported, each bound to one entity number
 * that getNumber returns unchanged.
 */
package kd.hr.hrptmc.common.constant.expimp;

/**
 * 导入导出的数据类型，各对应一个实体编码
 */
public enum HREXPImpEnum {
    ANALYSEOBJECT("hrptmc_analyseobject"),
    PREINDEX("hrptmc_preindex"),
    REPORTMANAGE("hrptmc_reportmanage");

    private final String number;

    HREXPImpEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
