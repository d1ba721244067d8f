package kd.hr.hrptmc.business.repcalculate.algox.func.algo;

import java.util.Arrays;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;

/**
 * @description 扩展别名列改名为报表字段唯一键，不是报表字段的列保留原名
 */
public class AlgoXAliasToUniqueKeyAlgoMapFunction extends MapFunction {

    private static final long serialVersionUID = 1L;

    private final RowMeta resultRowMeta;

    public AlgoXAliasToUniqueKeyAlgoMapFunction(RowMeta rowMeta, RowFieldParser rowFieldParser) {
        this.resultRowMeta = new RowMeta(Arrays.stream(rowMeta.getFields()).map(field -> {
            String uniqueKey = rowFieldParser.getUniqueKeyByAlgoXAliasExtend(field.getName());
            return new Field(uniqueKey == null ? field.getName() : uniqueKey, field.getDataType());
        }).toArray(Field[]::new));
    }

    @Override
    public Object[] map(Row row) {
        return row.values().clone();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
