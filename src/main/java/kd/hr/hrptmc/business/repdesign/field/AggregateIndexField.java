/*
 * Holds a report aggregate field whose data type decides whether it acts as an index (measure) or
 * a latitude (dimension). It also stores a calculation function that starts as "sum", a
 * vertical-proportion flag, formula info and the index fields that formula refers to. Implementing
 * IndexField lets callers set the function and flag the same way as for other index fields.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

/**
 * 一张表中的聚合字段
 * 由一张表中的指标字段（数值）、以及相应的分类汇总方式构成的逻辑字段，如一张员工信息表中的部门员工人数。
 *
 */
public class AggregateIndexField extends ReportField implements IndexField {

    private static final long serialVersionUID = 6920782153018115904L;

    /**
     * Stored as an opaque string; nothing in this class parses it.
     */
    private String calcFormulaInfo;

    /**
     * 计算方式，默认值为：sum即是-->求和
     */
    private String calcFunction = "sum";

    /**
     * False until set.
     */
    private boolean verticalProportion;

    /**
     * 公式中所引用的指标字段集合
     */
    private Set<String> dependentFieldSet;

    /**
     * True only for BIGDECIMAL, LONG or INTEGER field types. isLatitudeField is its exact
     * negation, so every aggregate field is exactly one of the two.
     */
    @Override
    public boolean isIndexField() {
        return this.isNumber();
    }

    @Override
    public boolean isLatitudeField() {
        return !this.isNumber();
    }

    /**
     * Comparison ignores case. equalsIgnoreCase is called on the field type itself, so a null
     * field type throws NullPointerException.
     */
    private boolean isNumber() {
        String fieldType = this.getFieldType();
        return fieldType.equalsIgnoreCase(DataTypeEnum.BIGDECIMAL.getDataTypeKey())
                || fieldType.equalsIgnoreCase(DataTypeEnum.LONG.getDataTypeKey())
                || fieldType.equalsIgnoreCase(DataTypeEnum.INTEGER.getDataTypeKey());
    }

    /**
     * Null until set. The same set reference is returned and stored, so changes made by a caller
     * show up in this field.
     */
    public Set<String> getDependentFieldSet() {
        return dependentFieldSet;
    }

    public void setDependentFieldSet(Set<String> dependentFieldSet) {
        this.dependentFieldSet = dependentFieldSet;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCalcFormulaInfo() {
        return calcFormulaInfo;
    }

    public void setCalcFormulaInfo(String calcFormulaInfo) {
        this.calcFormulaInfo = calcFormulaInfo;
    }

    @Override
    public String getCalcFunction() {
        return calcFunction;
    }

    @Override
    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }

    @Override
    public void setVerticalProportion(boolean verticalProportion) {
        this.verticalProportion = verticalProportion;
    }

    @Override
    public boolean getVerticalProportion() {
        return this.verticalProportion;
    }

}
