/*
 * Holds one query scheme condition: the field it tests, a comparison code, and the compared values
 * as text. Several values or base data ids are packed into one comma-separated string.
 * IDStringUtils.getIds can split such an id string into Long ids and skips blank pieces.
 * EnumOperatorEnum.getEnum turns the compare string back into a constant. It returns null for an
 * unknown code, and this bean does not check for that.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;

/**
 * 查询方案条件值
 */
public class QuerySchemeValueBo implements Serializable {

    private static final long serialVersionUID = 2405785317318407368L;

    /**
     * 条件字段
     */
    private QuerySchemeFieldBo querySchemeFieldBo;

    /**
     * 比较符，见EnumOperatorEnum
     */
    private String compare;

    /**
     * 比较值，多个值以逗号分隔
     */
    private String value;

    /**
     * 基础资料id，多个id以逗号分隔
     */
    private String baseDataId;

    /**
     * 日期值的第二类型
     */
    private String secondDateType;

    public QuerySchemeFieldBo getQuerySchemeFieldBo() {
        return querySchemeFieldBo;
    }

    public void setQuerySchemeFieldBo(QuerySchemeFieldBo querySchemeFieldBo) {
        this.querySchemeFieldBo = querySchemeFieldBo;
    }

    public String getCompare() {
        return compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBaseDataId() {
        return baseDataId;
    }

    public void setBaseDataId(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getSecondDateType() {
        return secondDateType;
    }

    public void setSecondDateType(String secondDateType) {
        this.secondDateType = secondDateType;
    }
}
