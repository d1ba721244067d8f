/*
 * Computes non-aggregate index values from other columns of the same row. The constructor resolves
 * each NonAggregateIndexField in two ways. First, its formula, where each dependent alias is
 * replaced by the quoted column name. Second, its target column; a BigDecimal column is appended
 * when the data lacks one. map copies each row into an array of the result width and evaluates
 * every formula on a one-row DataSet. columnOf decides every column name, and the public
 * constructor uses the unique key.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 非聚合指标：按公式由同一行的其他指标算出，如 salary / headcount。公式中的字段别名换成其列名后计算，
 * 结果写入该字段的列（默认列名为字段唯一键），已有该列时覆盖
 */
public class NonAggIndexMapFunctionAlgo extends MapFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Layout of incoming rows, used both to read row values and to build the one-row DataSet that
     * each formula is evaluated on.
     */
    private final RowMeta sourceRowMeta;

    /**
     * Input fields, followed by any columns appended for fields missing from the input; map
     * returns arrays of this width.
     */
    private final RowMeta resultRowMeta;

    private final List<NonAggregateIndexField> fields;

    private final List<String> formulas = new ArrayList<>();

    /**
     * Parallel to fields and formulas: for each field, the result position its computed value is
     * written to.
     */
    private final int[] targetIndexes;

    public NonAggIndexMapFunctionAlgo(ReportCalculateInfo calculateInfo, RowMeta rowMeta, HRComplexObjContext complexObjContext) {
        this(calculateInfo, rowMeta, ReportField::getUniqueKey);
    }

    /**
     * columnOf 给出报表字段在数据中的列名
     */
    protected NonAggIndexMapFunctionAlgo(ReportCalculateInfo calculateInfo, RowMeta rowMeta, Function<ReportField, String> columnOf) {
        this.sourceRowMeta = rowMeta;
        this.fields = calculateInfo.getRowFieldListWithoutDp(true).stream().filter(field -> field instanceof NonAggregateIndexField)
                .map(field -> (NonAggregateIndexField) field).collect(Collectors.toList());
        // Only fields whose column exists in the input get an alias entry, and the first field
        // wins on a duplicate alias; an alias without an entry is quoted unchanged in the formula.
        Map<String, String> columnOfAlias = calculateInfo.getRowFieldList().stream()
                .filter(field -> rowMeta.getFieldIndex(columnOf.apply(field), false) >= 0)
                .collect(Collectors.toMap(ReportField::getFieldAlias, columnOf, (first, second) -> first));
        List<Field> resultFields = new ArrayList<>(Arrays.asList(rowMeta.getFields()));
        targetIndexes = new int[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            NonAggregateIndexField field = fields.get(i);
            String formula = field.getCalcFormulaInfo();
            // Longer aliases first, so an alias that is part of another is not replaced inside it.
            List<String> aliases = field.getDependentFieldSet().stream().sorted((a, b) -> b.length() - a.length())
                    .collect(Collectors.toList());
            // Example: a formula salary / headcount, with those aliases on columns k1 and k2,
            // becomes "k1" / "k2".
            for (String alias : aliases) {
                formula = formula.replace(alias, "\"" + columnOfAlias.getOrDefault(alias, alias) + "\"");
            }
            formulas.add(formula);
            // An existing column is overwritten with the computed value; otherwise the field gets
            // a new column after all input columns.
            int index = rowMeta.getFieldIndex(columnOf.apply(field), false);
            if (index < 0) {
                index = resultFields.size();
                resultFields.add(new Field(columnOf.apply(field), DataType.BigDecimalType));
            }
            targetIndexes[i] = index;
        }
        this.resultRowMeta = new RowMeta(resultFields.toArray(new Field[0]));
    }

    @Override
    public Object[] map(Row row) {
        // Only the first sourceRowMeta.getFieldCount() values are read; copyOf pads with nulls up
        // to the result width, so appended columns start as null.
        Object[] values = DataSetTransUtil.values(row, sourceRowMeta.getFieldCount());
        Object[] result = Arrays.copyOf(values, resultRowMeta.getFieldCount());
        for (int i = 0; i < fields.size(); i++) {
            // Every formula runs on a fresh DataSet built from the untouched input values, so a
            // formula never sees values computed earlier for the same row.
            DataSet one = Algo.create("hrptmc.NonAggIndexMapFunctionAlgo").createDataSetBuilder(sourceRowMeta).append(values).build();
            // addField evaluates the expression under the temporary name nonaggvalue, and next()
            // reads the single row back.
            result[targetIndexes[i]] = one.addField(formulas.get(i), "nonaggvalue").next().get("nonaggvalue");
        }
        return result;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
