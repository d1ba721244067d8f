package kd.hr.hrptmc.business.repcalculate.func.algo;

import java.util.Arrays;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.common.DataSetTransUtil;

/**
 * @description 去掉指标列名上的计算方式后缀（α 及其后），如 salaryαsum 改为 salary
 */
public class RemoveIndexSuffixFunction extends MapFunction {

    private static final long serialVersionUID = 1L;

    private final RowMeta resultRowMeta;

    public RemoveIndexSuffixFunction(RowMeta rowMeta) {
        this.resultRowMeta = new RowMeta(Arrays.stream(rowMeta.getFields()).map(field -> {
            int suffix = field.getName().indexOf('\u03b1');
            return suffix < 0 ? field : new Field(field.getName().substring(0, suffix), field.getDataType());
        }).toArray(Field[]::new));
    }

    @Override
    public Object[] map(Row row) {
        return DataSetTransUtil.values(row, resultRowMeta.getFieldCount());
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
