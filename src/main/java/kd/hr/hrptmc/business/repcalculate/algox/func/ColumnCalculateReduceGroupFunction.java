/*
 * Reduces each group of rows that share row dimensions into one row, with index columns spread
 * over column-dimension value combinations. getIndexColumns lays out one column per combination in
 * the DTO's column data and per index. calculateIndex sends each source row's index values to the
 * column named by that row's own combination. Both build names with pivotOf and columnOf, so a
 * value lands in a laid-out column only when the two names match.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algox.RowX;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXLatitudeAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;

/**
 * @description 列汇总：行维度相同的一组行合为一行，每个列维度取值组合与每个指标成为一列（列名为各列维度取值以ε相连，
 * 加β与指标唯一键，与算法报表相同），行按其列维度取值计入对应的列
 */
public class ColumnCalculateReduceGroupFunction extends RowCalculateReduceGroupFunction {

    private static final long serialVersionUID = 1L;

    private static final String PIVOT_SPLIT = "ε";

    private static final String INDEX_SPLIT = "β";

    public ColumnCalculateReduceGroupFunction(AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO) {
        super(algoxCalculateReduceGroupDTO);
    }

    /**
     * 取值组合的列名前缀
     */
    protected static String pivotOf(List<Object> values) {
        // Values are turned to text with String.valueOf, so a null becomes the text null; for
        // example [A, null] gives Aεnull.
        return values.stream().map(String::valueOf).collect(Collectors.joining(PIVOT_SPLIT));
    }

    protected static String columnOf(String pivot, String indexUniqueKey) {
        // Example: pivot AεB and unique key k1 give AεBβk1.
        return pivot + INDEX_SPLIT + indexUniqueKey;
    }

    /**
     * 列维度字段取值组合中的值（列维度取值按字段别名）
     */
    private List<Object> dataValues(Map<String, Object> columnData) {
        // Reads the column data by each dimension's field alias, in the order of the column
        // dimension list, and casts every column dimension to a dimension field.
        return algoxCalculateReduceGroupDTO.getColumnLatitudeList().stream()
                .map(field -> columnData.get(((AlgoXLatitudeAlgoXField) field).getLatitudeField().getFieldAlias()))
                .collect(Collectors.toList());
    }

    @Override
    protected Map<String, AlgoXCalculateAlgoXField> getIndexColumns() {
        Map<String, AlgoXCalculateAlgoXField> columns = new LinkedHashMap<>();
        for (Map<String, Object> columnData : algoxCalculateReduceGroupDTO.getColumnDataList()) {
            String pivot = pivotOf(dataValues(columnData));
            // putIfAbsent keeps the first mapping when two combinations produce the same text, for
            // example the number 1 and the string "1".
            getIndexFieldList().forEach(indexField -> columns.putIfAbsent(columnOf(pivot, indexField.getUniqueKey()), indexField));
        }
        return columns;
    }

    @Override
    protected void calculateIndex(RowX resultRowX, RowX rowX) {
        // Reads the row's combination by each column dimension's extended alias, in the same
        // dimension order as dataValues, so the names line up with getIndexColumns.
        String pivot = pivotOf(algoxCalculateReduceGroupDTO.getColumnLatitudeList().stream()
                .map(field -> rowX.get(getSourceRowMeta().getFieldIndex(field.getAlgoXAliasExtend()))).collect(Collectors.toList()));
        for (AlgoXCalculateAlgoXField indexField : getIndexFieldList()) {
            // The value is read from the index's extended alias in the source row and goes to the
            // pivoted column, not to a column of that alias.
            setCalculateResultRowX(getIndexFunction(indexField), resultRowX, rowX, indexField.getAlgoXAliasExtend(),
                    columnOf(pivot, indexField.getUniqueKey()));
        }
    }
}
