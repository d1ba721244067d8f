/*
 * Pairs the output row metadata with the list of top-level result trees. The single-result
 * constructor turns a null CalResult into an empty list; the list constructor stores whatever it
 * is given, including null.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.Collections;
import java.util.List;

import kd.bos.algo.RowMeta;

/**
 * 行政组织汇总的输出：输出列与各顶层组织的计算结果树
 */
public class ReportResult {

    private final RowMeta rowMeta;

    private final List<CalResult> calResultList;

    public ReportResult(RowMeta rowMeta, List<CalResult> calResultList) {
        this.rowMeta = rowMeta;
        this.calResultList = calResultList;
    }

    public ReportResult(RowMeta rowMeta, CalResult calResult) {
        this(rowMeta, calResult == null ? Collections.emptyList() : Collections.singletonList(calResult));
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public List<CalResult> getCalResultList() {
        return calResultList;
    }
}
