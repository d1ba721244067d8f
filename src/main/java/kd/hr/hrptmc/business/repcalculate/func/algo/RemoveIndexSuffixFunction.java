/*
 * Builds a rename map that sends each column whose name contains α to the part before its first α
 * (salaryαsumαx becomes salary), leaving other columns out, and hands it to
 * ReplaceFieldMapFunction.
 */
package kd.hr.hrptmc.business.repcalculate.func.algo;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.algo.ReplaceFieldMapFunction;

/**
 * @description 去掉指标列名上的计算方式后缀（α 及其后），如 salaryαsum 改为 salary
 */
public class RemoveIndexSuffixFunction extends ReplaceFieldMapFunction {

    private static final long serialVersionUID = 1L;

    public RemoveIndexSuffixFunction(RowMeta rowMeta) {
        super(Arrays.stream(rowMeta.getFieldNames()).filter(name -> name.indexOf('\u03b1') >= 0)
                .collect(Collectors.toMap(name -> name, name -> name.substring(0, name.indexOf('\u03b1')))), rowMeta);
    }
}
