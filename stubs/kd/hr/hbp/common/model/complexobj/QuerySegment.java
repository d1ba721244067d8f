/*
 * Stand-in for the platform's segmented query: rows read in segments of a fixed size, and the filters and sort values that carry on from the last one.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 分段查询
 */
public class QuerySegment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long total;

	private final int size;

	private long start;

	private List<QFilter> extQFilterList;

	private Object[] objSortValues;

	/** Segments of size rows over total rows, the first starting at 0. */
	public QuerySegment(long total, int size) {
		this.total = total;
		this.size = size;
	}

	/** Whether rows remain after the current segment. */
	public boolean hasNext() {
		return start + size < total;
	}

	/** Moves to the next segment and returns its start. */
	public long nextStart() {
		start += size;
		return start;
	}

	public List<QFilter> getExtQFilterList() {
		return extQFilterList;
	}

	public void setExtQFilterList(List<QFilter> extQFilterList) {
		this.extQFilterList = extQFilterList;
	}

	public Object[] getObjSortValues() {
		return objSortValues;
	}

	public void setObjSortValues(Object[] objSortValues) {
		this.objSortValues = objSortValues;
	}
}
