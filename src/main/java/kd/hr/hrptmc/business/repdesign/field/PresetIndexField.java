/*
 * Holds a preset index field built from index fields of several tables plus some calculation
 * logic. It keeps the preset index info, a dimension mapping, a parameter set, the calculation
 * function and a vertical-proportion flag. Unlike the other index fields here, its calculation
 * function starts as "avg".
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * 预置指标字段，由多张表的指标字段（数值属性）+某种计算逻辑构成，如招聘入职率
 */
public class PresetIndexField extends ReportField implements IndexField {

    private static final long serialVersionUID = -5250681978879050029L;

    /**
     * Kept as an opaque string; this class does not parse it.
     */
    private String presetIndexInfo;

    private DimMapBo dimMap;

    /**
     * 计算方式，默认值为：avg即是-->求平均值
     */
    private String calcFunction = "avg";

    /**
     * Null until set. The getter returns the stored reference, so edits by a caller change this
     * field's set.
     */
    private Set<String> paramSet;

    /**
     * False until set.
     */
    private boolean verticalProportion;

    public String getPresetIndexInfo() {
        return presetIndexInfo;
    }

    public void setPresetIndexInfo(String presetIndexInfo) {
        this.presetIndexInfo = presetIndexInfo;
    }

    public DimMapBo getDimMap() {
        return dimMap;
    }

    public void setDimMap(DimMapBo dimMap) {
        this.dimMap = dimMap;
    }

    public Set<String> getParamSet() {
        return paramSet;
    }

    public void setParamSet(Set<String> paramSet) {
        this.paramSet = paramSet;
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
