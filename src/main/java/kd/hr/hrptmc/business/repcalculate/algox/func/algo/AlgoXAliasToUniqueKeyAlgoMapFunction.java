package kd.hr.hrptmc.business.repcalculate.algox.func.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;

/**
 * @description AlgoX 列改名为报表字段唯一键：扩展别名列改为其字段的唯一键；AlgoX 别名列按该别名的每个字段各成一列；
 * 不是报表字段的列保留原名
 */
public class AlgoXAliasToUniqueKeyAlgoMapFunction extends MapFunction {

    private static final long serialVersionUID = 1L;

    private final int[] sourceIndexes;

    private final RowMeta resultRowMeta;

    public AlgoXAliasToUniqueKeyAlgoMapFunction(RowMeta rowMeta, RowFieldParser rowFieldParser) {
        Set<String> names = new LinkedHashSet<>();
        List<Integer> indexes = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            Field field = rowMeta.getField(i);
            Set<String> uniqueKeys = new LinkedHashSet<>();
            String uniqueKey = rowFieldParser.getUniqueKeyByAlgoXAliasExtend(field.getName());
            if (uniqueKey != null) {
                uniqueKeys.add(uniqueKey);
            } else {
                uniqueKeys.addAll(rowFieldParser.getUniqueKeyByAlgoXAlias(field.getName()));
            }
            if (uniqueKeys.isEmpty()) {
                uniqueKeys.add(field.getName());
            }
            for (String name : uniqueKeys) {
                if (names.add(name)) {
                    indexes.add(i);
                    fields.add(new Field(name, field.getDataType()));
                }
            }
        }
        this.sourceIndexes = indexes.stream().mapToInt(Integer::intValue).toArray();
        this.resultRowMeta = new RowMeta(fields.toArray(new Field[0]));
    }

    @Override
    public Object[] map(Row row) {
        return Arrays.stream(sourceIndexes).mapToObj(row::get).toArray();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
