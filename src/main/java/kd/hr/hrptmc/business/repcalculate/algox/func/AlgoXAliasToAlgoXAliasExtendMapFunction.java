package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.ColFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;

/**
 * @description 查询结果的 AlgoX 别名列改为扩展别名列：一个别名对应多个报表字段时每个字段一列，值相同；
 * 没有对应字段的列保留原名
 */
public class AlgoXAliasToAlgoXAliasExtendMapFunction extends MapFunction {

    private static final long serialVersionUID = 1L;

    private final int[] sourceIndexes;

    private final RowMeta resultRowMeta;

    public AlgoXAliasToAlgoXAliasExtendMapFunction(RowMeta rowMeta, RowFieldParser rowFieldParser, ColFieldParser colFieldParser) {
        Set<String> names = new LinkedHashSet<>();
        List<Integer> indexes = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            Field field = rowMeta.getField(i);
            Set<String> extendAliases = new LinkedHashSet<>(rowFieldParser.getAlgoXAliasExtend(field.getName()));
            extendAliases.addAll(colFieldParser.getAlgoXAliasExtend(field.getName()));
            if (extendAliases.isEmpty()) {
                extendAliases.add(field.getName());
            }
            for (String extendAlias : extendAliases) {
                if (names.add(extendAlias)) {
                    indexes.add(i);
                    fields.add(new Field(extendAlias, field.getDataType()));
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
