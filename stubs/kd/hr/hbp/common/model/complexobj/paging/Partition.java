/*
 * Stand-in for the platform's paging partition: a range of rows of a query.
 */
package kd.hr.hbp.common.model.complexobj.paging;

import java.io.Serializable;

/**
 * 分区
 */
public class Partition implements Serializable {

	private static final long serialVersionUID = 1L;

	private int start;

	private int limit;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
