/*
 * Turns each selected index column of a row into its share of a column total, so every row shows
 * what fraction of the whole it holds. The constructor picks the aliases to convert from the row
 * fields that are index fields with vertical proportion switched on, using both the "sum" and
 * "avgsum" suffixed forms. map then walks the columns in row-meta order, divides the picked ones
 * by the matching entry of totalDataMap and copies every other value unchanged. The caller must
 * fill totalDataMap beforehand, keyed by the full column alias.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func.algo;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 指标占比函数
 */
public class IndexVerticalProportionMapFunction extends MapFunction {

    private static final long serialVersionUID = 3039010688172778933L;
    private final RowMeta rowMeta;
    private final Map<String, Object> totalDataMap;
    private final Set<String> indexAliasSet;


    /**
     * The alias set is fixed here, so index fields added to calculateInfo later are never
     * converted.
     */
    public IndexVerticalProportionMapFunction(RowMeta rowMeta, Map<String, Object> totalDataMap, ReportCalculateInfo calculateInfo) {
        this.rowMeta = rowMeta;
        this.totalDataMap = totalDataMap;
        this.indexAliasSet = Sets.newHashSetWithExpectedSize(rowMeta.getFieldCount());
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        for (ReportField reportField : rowFieldList) {
            if (reportField instanceof IndexField && ((IndexField) reportField).getVerticalProportion()) {
                indexAliasSet.add(reportField.getUniqueKey() + "α" + "sum");
                indexAliasSet.add(reportField.getUniqueKey() + "α" + "avgsum");
            }
        }

    }


    @Override
    public Object[] map(Row row) {
        Field[] fields = rowMeta.getFields();
        Object[] result = new Object[fields.length];

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String alias = field.getAlias();
            // For aliases without "β" the full alias is matched against the set as it is.
            String indexAlias = alias;
            // 别名含分隔符时，取分隔符后的指标别名部分
            if (alias.contains("β")) {
                // An alias "colβkeyαsum" splits into two parts, so "keyαsum" is matched; with more
                // separators only the second part is used.
                String[] split = alias.split("β");
                if (split.length > 1) {
                    indexAlias = split[1];
                } else if (split.length == 1) {
                    indexAlias = split[0];
                }
            }
            if (indexAliasSet.contains(indexAlias)) {
                BigDecimal b1 = row.getBigDecimal(i);
                // The total is looked up by the full alias, not the stripped one, so each column
                // divides by the total of its own column.
                BigDecimal b2 = (BigDecimal) totalDataMap.get(alias);

                // When the row value or the total is missing, result[i] stays null.
                if (b1 != null && b2 != null) {
                    if (b2.signum() == 0) {
                        result[i] = BigDecimal.ZERO;
                    } else {
                        // Divides to ten decimal places with HALF_DOWN, e.g. 3 / 8 gives
                        // 0.3750000000 and 1 / 3 gives 0.3333333333.
                        result[i] = b1.divide(b2, 10, RoundingMode.HALF_DOWN);
                    }

                }
            } else {
                result[i] = row.get(i);
            }

        }

        return result;
    }


    @Override
    public RowMeta getResultRowMeta() {
        // The output keeps the input meta, so ratio columns keep their original field types.
        return rowMeta;
    }

}
