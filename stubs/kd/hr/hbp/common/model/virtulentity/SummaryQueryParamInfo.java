/*
 * Stand-in for the platform's batch state of a virtual-entity summary query.
 */
package kd.hr.hbp.common.model.virtulentity;

import java.io.Serializable;

/**
 * 虚拟实体汇总查询参数
 */
public class SummaryQueryParamInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean summaryQueryByBatch;

	private int batchIndex;

	private boolean allData;

	public SummaryQueryParamInfo(boolean summaryQueryByBatch, int batchIndex, boolean allData) {
		this.summaryQueryByBatch = summaryQueryByBatch;
		this.batchIndex = batchIndex;
		this.allData = allData;
	}

	public boolean isSummaryQueryByBatch() {
		return summaryQueryByBatch;
	}

	public void setSummaryQueryByBatch(boolean summaryQueryByBatch) {
		this.summaryQueryByBatch = summaryQueryByBatch;
	}

	public boolean isAllData() {
		return allData;
	}
}
