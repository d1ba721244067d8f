/*
 * Reduces each group of AlgoX rows to one result row. getResultRowMeta lays out row dimensions,
 * then index columns, then weight columns for averaged totals, then order columns, and drops
 * repeated names after their first use. For each row, reduce copies the dimensions, feeds index
 * values through the shared helper's accumulators and fills the order columns. After the group,
 * each averaged column's weight cell is filled so totals can be weighted. Subclasses change the
 * layout and routing by overriding getIndexColumns, calculateIndex and getAverageColumns.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.RowX;
import kd.hr.hbp.business.service.complexobj.util.AlgoDataTypeTransUtil;
import kd.hr.hrptmc.business.repcalculate.algo.PivotHelper;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXEntityPrimitiveIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXOrderAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXPresetIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;

/**
 * @description 行汇总：一组行（行维度取值相同）合为一行，维度取组内的值，指标按其汇总方式（合计时按行汇总设置）计算，
 * 排序列按排序规则取值；
 * 合计时平均值指标另带其有值的行数，供合计加权
 */
public class RowCalculateReduceGroupFunction extends AlgoxCalculateReduceGroupFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Cached width of the result row; zero means it has not been computed yet.
     */
    private int resultWidth;

    /**
     * 合计时平均值指标的列，首次分组时取一次
     */
    private List<String> averageColumns;

    public RowCalculateReduceGroupFunction(AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO) {
        super(algoxCalculateReduceGroupDTO);
    }

    /**
     * 行上的指标字段：实体简单属性、聚合与预置指标
     */
    protected List<AlgoXCalculateAlgoXField> getIndexFieldList() {
        // Builds a new list on each call, in the order entity primitive, aggregate, preset;
        // calculateIndex calls it for every row.
        List<AlgoXCalculateAlgoXField> indexFieldList = new ArrayList<>();
        indexFieldList.addAll(algoxCalculateReduceGroupDTO.getEntityPrimitiveIndexFieldList());
        indexFieldList.addAll(algoxCalculateReduceGroupDTO.getAggregateIndexFieldList());
        indexFieldList.addAll(algoxCalculateReduceGroupDTO.getPresetIndexFieldList());
        return indexFieldList;
    }

    /**
     * 指标的汇总方式；合计时按行汇总设置
     */
    protected String getIndexFunction(AlgoXCalculateAlgoXField indexField) {
        String calcFunction;
        if (indexField instanceof AlgoXAggregateIndexAlgoXField) {
            calcFunction = ((AlgoXAggregateIndexAlgoXField) indexField).getAggregateIndexField().getCalcFunction();
        } else if (indexField instanceof AlgoXEntityPrimitiveIndexAlgoXField) {
            calcFunction = ((AlgoXEntityPrimitiveIndexAlgoXField) indexField).getEntityPrimitiveIndexField().getCalcFunction();
        } else {
            calcFunction = ((AlgoXPresetIndexAlgoXField) indexField).getPresetIndexField().getCalcFunction();
        }
        // For totals, the row summary setting for this index's unique key replaces the index's own
        // function.
        return algoxCalculateReduceGroupDTO.isTotalCalculate()
                ? getRowSummaryIndexFunction(calcFunction, indexField.getUniqueKey()) : calcFunction;
    }

    /**
     * 指标列：列名到计算它的指标字段
     */
    protected Map<String, AlgoXCalculateAlgoXField> getIndexColumns() {
        Map<String, AlgoXCalculateAlgoXField> columns = new LinkedHashMap<>();
        // Keyed by extended alias; if two fields share one, the first keeps the column.
        getIndexFieldList().forEach(indexField -> columns.putIfAbsent(indexField.getAlgoXAliasExtend(), indexField));
        return columns;
    }

    /**
     * 一行计入指标列
     */
    protected void calculateIndex(RowX resultRowX, RowX rowX) {
        for (AlgoXCalculateAlgoXField indexField : getIndexFieldList()) {
            // Each index is read from and written to the column named by its own extended alias.
            setCalculateResultRowX(getIndexFunction(indexField), resultRowX, rowX, indexField.getAlgoXAliasExtend());
        }
    }

    /**
     * 合计时平均值指标的列：结果中另有其有值的行数（PivotHelper.weightOf），合计按它加权；没有指标字段的列由子类判断
     */
    protected List<String> getAverageColumns() {
        List<String> columns = new ArrayList<>();
        // Outside totals the list is empty, so no weight columns are laid out or filled.
        if (algoxCalculateReduceGroupDTO.isTotalCalculate()) {
            getIndexColumns().forEach((column, indexField) -> {
                // A null field marks a column a subclass added without an index field; such
                // columns are skipped here and the subclass decides for them.
                if (indexField != null && "avg".equals(getIndexFunction(indexField))) {
                    columns.add(column);
                }
            });
        }
        return columns;
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        // The layout and average columns are computed on the first group and reused for every
        // later group of this instance.
        if (resultWidth == 0) {
            resultWidth = getResultRowMeta().getFieldCount();
            averageColumns = getAverageColumns();
        }
        // Clears the accumulators so sums, averages and counts start afresh for this group.
        algoxCalculateHelper.newGroup();
        // Every slot starts as null, so a column that no row fills stays null.
        RowX resultRowX = new RowX(new Object[resultWidth]);
        for (RowX rowX : rows) {
            // Dimensions are copied from every row, so the cell ends with the last row's value; a
            // dimension used for grouping has the same value across the group.
            setLatitudeResultRowX(resultRowX, rowX);
            calculateIndex(resultRowX, rowX);
            setOrderResultRowX(resultRowX, rowX);
        }
        // Each averaged column's weight cell gets the accumulator's second slot for that column,
        // or zero if the column never accumulated in this group.
        averageColumns.forEach(column -> resultRowX.set(algoxCalculateHelper.getValIndex(PivotHelper.weightOf(column)),
                algoxCalculateHelper.getWeight(column)));
        collector.collect(resultRowX);
    }

    @Override
    public RowMeta getResultRowMeta() {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (AlgoXCalculateAlgoXField latitudeField : algoxCalculateReduceGroupDTO.getRowLatitudeList()) {
            fields.putIfAbsent(latitudeField.getAlgoXAliasExtend(), new Field(latitudeField.getAlgoXAliasExtend(), dataTypeOf(latitudeField)));
        }
        // Index columns are always BigDecimal, whatever the source type.
        getIndexColumns().keySet().forEach(column -> fields.putIfAbsent(column, new Field(column, DataType.BigDecimalType)));
        // Weight columns exist only for totals, because getAverageColumns is empty otherwise.
        getAverageColumns().forEach(column -> fields.putIfAbsent(PivotHelper.weightOf(column),
                new Field(PivotHelper.weightOf(column), DataType.BigDecimalType)));
        for (AlgoXOrderAlgoXField orderField : algoxCalculateReduceGroupDTO.getRowOrderFieldList()) {
            fields.putIfAbsent(orderField.getAlgoXAliasExtend(), new Field(orderField.getAlgoXAliasExtend(),
                    orderField.isCustom() ? DataType.BigDecimalType : dataTypeOf(orderField)));
        }
        return new RowMeta(fields.values().toArray(new Field[0]));
    }

    private static DataType dataTypeOf(AlgoXField field) {
        // A field without a data type is laid out as a string column.
        return field.getDataType() == null ? DataType.StringType : AlgoDataTypeTransUtil.getDataType(field.getDataType().getDataTypeKey());
    }
}
