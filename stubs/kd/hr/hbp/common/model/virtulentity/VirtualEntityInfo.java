/*
 * Stand-in for the platform's virtual entity: an entity whose rows come from a service instead of a table.
 */
package kd.hr.hbp.common.model.virtulentity;

import java.io.Serializable;

/**
 * 虚拟实体
 */
public class VirtualEntityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	private String number;

	private boolean summaryQueryByBatch;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isSummaryQueryByBatch() {
		return summaryQueryByBatch;
	}

	public void setSummaryQueryByBatch(boolean summaryQueryByBatch) {
		this.summaryQueryByBatch = summaryQueryByBatch;
	}
}
