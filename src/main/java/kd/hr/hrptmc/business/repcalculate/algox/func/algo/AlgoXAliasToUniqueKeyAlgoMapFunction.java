/*
 * Renames AlgoX columns to report field unique keys by giving the parent a name function built on
 * the row field parser.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func.algo;

import java.util.Collections;

import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.algox.func.AlgoXAliasToAlgoXAliasExtendMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;

/**
 * @description AlgoX 列改名为报表字段唯一键：扩展别名列改为其字段的唯一键；AlgoX 别名列按该别名的每个字段各成一列；
 * 不是报表字段的列保留原名
 */
public class AlgoXAliasToUniqueKeyAlgoMapFunction extends AlgoXAliasToAlgoXAliasExtendMapFunction {

    private static final long serialVersionUID = 1L;

    public AlgoXAliasToUniqueKeyAlgoMapFunction(RowMeta rowMeta, RowFieldParser rowFieldParser) {
        super(rowMeta, name -> {
            // An extended alias names one field, so it maps to that single key. Otherwise the name
            // is tried as a plain AlgoX alias, which may yield several keys and so duplicate the
            // column. An empty result keeps the original name.
            String uniqueKey = rowFieldParser.getUniqueKeyByAlgoXAliasExtend(name);
            return uniqueKey != null ? Collections.singleton(uniqueKey) : rowFieldParser.getUniqueKeyByAlgoXAlias(name);
        });
    }
}
