/*
 * Renames and duplicates columns of an Algo row set. Each source column is passed through a name
 * function that yields zero or more new names, and every new name becomes a column holding the
 * source value. The public constructor joins the extended aliases that the row and column parsers
 * know for a name. Subclasses supply their own name function. The layout is fixed once in the
 * constructor, so map only copies values by position.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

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

    /**
     * For each result column, this holds the position of the source column it copies; it has the
     * same length as resultRowMeta.
     */
    private final int[] sourceIndexes;

    private final RowMeta resultRowMeta;

    public AlgoXAliasToAlgoXAliasExtendMapFunction(RowMeta rowMeta, RowFieldParser rowFieldParser, ColFieldParser colFieldParser) {
        this(rowMeta, name -> {
            // The LinkedHashSet keeps the row parser's aliases first and drops any alias the
            // column parser repeats.
            Set<String> extendAliases = new LinkedHashSet<>(rowFieldParser.getAlgoXAliasExtend(name));
            extendAliases.addAll(colFieldParser.getAlgoXAliasExtend(name));
            return extendAliases;
        });
    }

    /**
     * 每列按 namesOf 给出的列名各成一列（名字重复的只取第一次）；没有列名时保留原名
     */
    protected AlgoXAliasToAlgoXAliasExtendMapFunction(RowMeta rowMeta, Function<String, Collection<String>> namesOf) {
        Set<String> names = new LinkedHashSet<>();
        List<Integer> indexes = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            Field field = rowMeta.getField(i);
            Collection<String> newNames = namesOf.apply(field.getName());
            // Example: if column a maps to {a_1, a_2} and column b maps to nothing, the result
            // columns are a_1, a_2, b and sourceIndexes is [0, 0, 1].
            for (String newName : newNames.isEmpty() ? Collections.singleton(field.getName()) : newNames) {
                // A name already produced by an earlier column is skipped, so the first source
                // column to claim a name wins and result names stay unique.
                if (names.add(newName)) {
                    indexes.add(i);
                    fields.add(new Field(newName, field.getDataType()));
                }
            }
        }
        this.sourceIndexes = indexes.stream().mapToInt(Integer::intValue).toArray();
        this.resultRowMeta = new RowMeta(fields.toArray(new Field[0]));
    }

    @Override
    public Object[] map(Row row) {
        // Values are copied by position, so each row must have the layout of the RowMeta given to
        // the constructor.
        return Arrays.stream(sourceIndexes).mapToObj(row::get).toArray();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
