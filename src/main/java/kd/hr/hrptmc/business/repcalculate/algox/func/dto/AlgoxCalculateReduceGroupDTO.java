/*
 * Carries everything one reduce-group calculation needs: dimension fields for rows and columns,
 * three kinds of calculated index fields, column and transposed data, row ordering, summary
 * settings and two flags. Each setter stores the given reference and returns the same instance, so
 * a caller can fill it in one chained expression. Getters hand back that same stored reference, so
 * a list changed by the caller after setting is changed in the DTO as well. Nothing is checked or
 * copied on the way in. Only isTransferField is set explicitly at declaration; all other fields
 * start at Java defaults, null for objects and false for isTotalCalculate. columnHasCalculateField
 * is the only value derived from the stored state.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXEntityPrimitiveIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXOrderAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXPresetIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.model.ColumnSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.model.RowSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * As a Serializable class, an instance serializes only if every non-null object placed in its
 * fields is serializable as well; one non-serializable element in any list makes serialization
 * fail.
 */
public class AlgoxCalculateReduceGroupDTO implements Serializable {
    /**
     * Changing this value stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 586396394238241559L;

    // 行字段list
    private List<AlgoXCalculateAlgoXField> rowLatitudeList;
    // 实体计算字段list
    private List<AlgoXEntityPrimitiveIndexAlgoXField> entityPrimitiveIndexFieldList;
    // 聚合计算字段list
    private List<AlgoXAggregateIndexAlgoXField> aggregateIndexFieldList;
    // 预置计算字段list
    private List<AlgoXPresetIndexAlgoXField> presetIndexFieldList;
    // 列维度字段list
    private List<AlgoXCalculateAlgoXField> columnLatitudeList;
    // 列维度数据
    private List<Map<String, Object>> columnDataList;
    // 转置配置信息list
    private List<TransposeConfigInfo> transposeConfigInfoList;
    // 转置数据list
    private List<List<Map<String, Object>>> transposeDataList;
    // 排序字段list
    private List<AlgoXOrderAlgoXField> rowOrderFieldList;
    // 列合计信息
    private ColumnSummaryInfo columnSummaryInfo;
    // 行合计信息
    private RowSummaryInfo rowSummaryInfo;
    // 是否计算总合计
    private boolean isTotalCalculate;
    //是否为融合表字段
    private boolean isTransferField = false;

    public boolean isTransferField() {
        return isTransferField;
    }

    /**
     * Returns this so it can be chained with the other setters.
     */
    public AlgoxCalculateReduceGroupDTO setTransferField(boolean transferField) {
        isTransferField = transferField;
        return this;
    }

    public List<AlgoXCalculateAlgoXField> getRowLatitudeList() {
        return rowLatitudeList;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public AlgoxCalculateReduceGroupDTO setRowLatitudeList(List<AlgoXCalculateAlgoXField> rowLatitudeList) {
        this.rowLatitudeList = rowLatitudeList;
        return this;
    }

    public List<AlgoXEntityPrimitiveIndexAlgoXField> getEntityPrimitiveIndexFieldList() {
        return entityPrimitiveIndexFieldList;
    }

    public AlgoxCalculateReduceGroupDTO setEntityPrimitiveIndexFieldList(List<AlgoXEntityPrimitiveIndexAlgoXField> entityPrimitiveIndexFieldList) {
        this.entityPrimitiveIndexFieldList = entityPrimitiveIndexFieldList;
        return this;
    }

    public List<AlgoXAggregateIndexAlgoXField> getAggregateIndexFieldList() {
        return aggregateIndexFieldList;
    }

    public AlgoxCalculateReduceGroupDTO setAggregateIndexFieldList(List<AlgoXAggregateIndexAlgoXField> aggregateIndexFieldList) {
        this.aggregateIndexFieldList = aggregateIndexFieldList;
        return this;
    }

    public List<AlgoXPresetIndexAlgoXField> getPresetIndexFieldList() {
        return presetIndexFieldList;
    }

    public AlgoxCalculateReduceGroupDTO setPresetIndexFieldList(List<AlgoXPresetIndexAlgoXField> presetIndexFieldList) {
        this.presetIndexFieldList = presetIndexFieldList;
        return this;
    }

    public List<AlgoXCalculateAlgoXField> getColumnLatitudeList() {
        return columnLatitudeList;
    }

    /**
     * Stores into columnLatitudeList; the parameter name differs only in spelling.
     */
    public AlgoxCalculateReduceGroupDTO setColumnLatitudeList(List<AlgoXCalculateAlgoXField> colunmLatitudeList) {
        this.columnLatitudeList = colunmLatitudeList;
        return this;
    }

    public List<Map<String, Object>> getColumnDataList() {
        return columnDataList;
    }

    /**
     * Each map is one column data record, stored as given.
     */
    public AlgoxCalculateReduceGroupDTO setColumnDataList(List<Map<String, Object>> columnDataList) {
        this.columnDataList = columnDataList;
        return this;
    }

    public List<TransposeConfigInfo> getTransposeConfigInfoList() {
        return transposeConfigInfoList;
    }

    public AlgoxCalculateReduceGroupDTO setTransposeConfigInfoList(List<TransposeConfigInfo> transposeConfigInfoList) {
        this.transposeConfigInfoList = transposeConfigInfoList;
        return this;
    }

    public List<List<Map<String, Object>>> getTransposeDataList() {
        return transposeDataList;
    }

    /**
     * No check ties the size of this nested list to transposeConfigInfoList.
     */
    public AlgoxCalculateReduceGroupDTO setTransposeDataList(List<List<Map<String, Object>>> transposeDataList) {
        this.transposeDataList = transposeDataList;
        return this;
    }

    public List<AlgoXOrderAlgoXField> getRowOrderFieldList() {
        return rowOrderFieldList;
    }

    public AlgoxCalculateReduceGroupDTO setRowOrderFieldList(List<AlgoXOrderAlgoXField> rowOrderFieldList) {
        this.rowOrderFieldList = rowOrderFieldList;
        return this;
    }

    public ColumnSummaryInfo getColumnSummaryInfo() {
        return columnSummaryInfo;
    }

    public AlgoxCalculateReduceGroupDTO setColumnSummaryInfo(ColumnSummaryInfo columnSummaryInfo) {
        this.columnSummaryInfo = columnSummaryInfo;
        return this;
    }

    @ExcludeFromJacocoGeneratedReport
    public boolean columnHasCalculateField() {
        // True as soon as any one of the entity, aggregate or preset index lists has elements;
        // dimension and order lists are ignored, so a DTO with only row and column dimensions and
        // empty index lists gives false.
        return !CollectionUtils.isEmpty(entityPrimitiveIndexFieldList)
                || !CollectionUtils.isEmpty(aggregateIndexFieldList)
                || !CollectionUtils.isEmpty(presetIndexFieldList);
    }

    public RowSummaryInfo getRowSummaryInfo() {
        return rowSummaryInfo;
    }

    /**
     * Unlike the other fields, rowSummaryInfo and columnSummaryInfo hold single objects, still
     * stored by reference.
     */
    public AlgoxCalculateReduceGroupDTO setRowSummaryInfo(RowSummaryInfo rowSummaryInfo) {
        this.rowSummaryInfo = rowSummaryInfo;
        return this;
    }

    /**
     * False unless setTotalCalculate(true) has been called.
     */
    public boolean isTotalCalculate() {
        return isTotalCalculate;
    }

    public AlgoxCalculateReduceGroupDTO setTotalCalculate(boolean totalCalculate) {
        isTotalCalculate = totalCalculate;
        return this;
    }


}
