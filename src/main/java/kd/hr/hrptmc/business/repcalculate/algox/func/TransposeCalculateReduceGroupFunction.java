/*
 * Extends row summary with transpose columns. Besides the regular index columns, each transpose
 * configuration spreads its value fields over the value combinations of its transpose dimensions.
 * transposeColumns builds the column names from the DTO's transpose data, and calculateIndex
 * builds the same names from each row, using the naming of ColumnCalculateReduceGroupFunction.
 * Transpose columns are registered without an index field, so this class adds their averaged
 * totals itself.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algox.RowX;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * @description 行转列汇总：行上其他指标按行汇总计算；每个行转列配置的维度取值组合与其值字段成为一列
 * （列名与列汇总相同），行按其行转列维度取值计入对应的列
 */
public class TransposeCalculateReduceGroupFunction extends RowCalculateReduceGroupFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Resolves the configuration's report fields to their extended aliases in the source rows.
     */
    private final RowFieldParser rowFieldParser;

    public TransposeCalculateReduceGroupFunction(RowFieldParser rowFieldParser, AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO) {
        super(algoxCalculateReduceGroupDTO);
        this.rowFieldParser = rowFieldParser;
    }

    /**
     * 行转列列名到其值字段；每个配置的取值组合按维度字段别名
     */
    private Map<String, ReportField> transposeColumns() {
        Map<String, ReportField> columns = new LinkedHashMap<>();
        List<TransposeConfigInfo> configs = algoxCalculateReduceGroupDTO.getTransposeConfigInfoList();
        // The i-th list of transpose data holds the value combinations for the i-th configuration,
        // so the two lists are matched by position.
        for (int i = 0; i < configs.size(); i++) {
            TransposeConfigInfo config = configs.get(i);
            for (Map<String, Object> data : algoxCalculateReduceGroupDTO.getTransposeDataList().get(i)) {
                // Reads the combination by each transpose field's alias, in the configuration's
                // field order.
                String pivot = ColumnCalculateReduceGroupFunction.pivotOf(config.getTransposeFieldList().stream().map(field -> data.get(field.getFieldAlias()))
                        .collect(Collectors.toList()));
                // When a name repeats across combinations or configurations, the first value field
                // keeps it.
                config.getTransposeValueFieldList().forEach(valueField -> columns.putIfAbsent(ColumnCalculateReduceGroupFunction.columnOf(pivot, valueField.getUniqueKey()), valueField));
            }
        }
        return columns;
    }

    @Override
    protected Map<String, AlgoXCalculateAlgoXField> getIndexColumns() {
        Map<String, AlgoXCalculateAlgoXField> columns = super.getIndexColumns();
        // Null marks a transpose column, so the parent's getAverageColumns skips it; the column is
        // still laid out as BigDecimal.
        transposeColumns().keySet().forEach(column -> columns.putIfAbsent(column, null));
        return columns;
    }

    /**
     * 合计时另加汇总方式为平均值的行转列列
     */
    @Override
    protected List<String> getAverageColumns() {
        List<String> columns = super.getAverageColumns();
        if (algoxCalculateReduceGroupDTO.isTotalCalculate()) {
            transposeColumns().forEach((column, valueField) -> {
                // Reads the function from the value field cast as IndexField; the row summary
                // setting is not applied to transpose columns.
                if ("avg".equals(((IndexField) valueField).getCalcFunction())) {
                    columns.add(column);
                }
            });
        }
        return columns;
    }

    /**
     * 先计入行转列列，再由行汇总计入行上其他指标
     */
    @Override
    protected void calculateIndex(RowX resultRowX, RowX rowX) {
        for (TransposeConfigInfo config : algoxCalculateReduceGroupDTO.getTransposeConfigInfoList()) {
            // Reads the transpose dimension values from the row by extended alias, in the
            // configuration's field order, so names match transposeColumns.
            String pivot = ColumnCalculateReduceGroupFunction.pivotOf(config.getTransposeFieldList().stream()
                    .map(field -> rowX.get(getSourceRowMeta().getFieldIndex(rowFieldParser.getAlgoXAliasExtend(field))))
                    .collect(Collectors.toList()));
            for (ReportField valueField : config.getTransposeValueFieldList()) {
                // Uses the value field's own function even for totals, which matches the check in
                // getAverageColumns.
                setCalculateResultRowX(((IndexField) valueField).getCalcFunction(), resultRowX, rowX,
                        rowFieldParser.getAlgoXAliasExtend(valueField), ColumnCalculateReduceGroupFunction.columnOf(pivot, valueField.getUniqueKey()));
            }
        }
        super.calculateIndex(resultRowX, rowX);
    }
}
