/*
 * Rewrites the total row of a report so that each selected proportion column reads 1 wherever the
 * column total has a value and 0 where it is empty or zero, since a column total compared with
 * itself is a share of one. Only index fields with vertical proportion on and the "sum"
 * calculation function are picked, in their "sum" and "avgsum" suffixed alias forms. Other columns
 * pass through untouched, and the row meta is returned unchanged.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func.algo;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 合计行的指标计算
 * > 替换，本列总计有值时，都替换为1
 * > 只处理汇总方式为sum的纵向占比指标
 */
public class TotalCalIndexPropMapFunction extends MapFunction {

    private static final long serialVersionUID = 2544192817120592210L;
    private final RowMeta rowMeta;
    private final Set<String> indexAliasSet;


    public TotalCalIndexPropMapFunction(RowMeta rowMeta, ReportCalculateInfo calculateInfo) {
        this.rowMeta = rowMeta;
        this.indexAliasSet = Sets.newHashSetWithExpectedSize(rowMeta.getFieldCount());
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        for (ReportField reportField : rowFieldList) {
            // Unlike the per-row proportion function, this one also requires getCalcFunction to be
            // "sum", so proportion fields using other functions keep their raw total.
            if (reportField instanceof IndexField && ((IndexField) reportField).getVerticalProportion() && "sum".equals(((IndexField) reportField).getCalcFunction())) {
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
            String indexAlias = alias;
            if (alias.contains("β")) {
                // Same alias stripping as the per-row function: the part after the first "β" is
                // matched, so both functions select the same columns.
                String[] split = alias.split("β");
                if (split.length > 1) {
                    indexAlias = split[1];
                } else if (split.length == 1) {
                    indexAlias = split[0];
                }
            }
            if (indexAliasSet.contains(indexAlias)) {
                BigDecimal indexValue = row.getBigDecimal(i);
                // A null total becomes 0 rather than staying null, so the total row never has an
                // empty proportion cell.
                if (indexValue == null || BigDecimal.ZERO.compareTo(indexValue) == 0) {
                    result[i] = BigDecimal.ZERO;
                } else {
                    result[i] = BigDecimal.ONE;
                }
            } else {
                result[i] = row.get(i);
            }

        }

        return result;
    }


    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }

}
