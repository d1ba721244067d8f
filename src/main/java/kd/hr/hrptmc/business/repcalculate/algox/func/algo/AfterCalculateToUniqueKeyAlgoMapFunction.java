/*
 * Renames calculated columns to report unique keys in exactly the same way as
 * AlgoXAliasToUniqueKeyAlgoMapFunction, adding no behaviour of its own.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func.algo;

import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;

/**
 * @description 计算后的扩展别名列改名为报表字段唯一键（同 AlgoX 列改名）；列维度展开的列（列维度取值与指标唯一键组成的列名）不是行字段，保留原名。
 * 没有解析行字段时（parseTypeSet 不含行）行字段解析器不认识任何列，列名都不变
 */
public class AfterCalculateToUniqueKeyAlgoMapFunction extends AlgoXAliasToUniqueKeyAlgoMapFunction {

    private static final long serialVersionUID = 1L;

    public AfterCalculateToUniqueKeyAlgoMapFunction(RowMeta rowMeta, RowFieldParser rowFieldParser, Set<String> parseTypeSet) {
        // Only the row meta and row field parser are passed on; the row field parser alone decides
        // each new column name.
        super(rowMeta, rowFieldParser);
    }
}
