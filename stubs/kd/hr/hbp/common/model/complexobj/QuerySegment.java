/*
 * Stand-in for the platform's segmented query: the start of the next segment of rows, its size, and the filters and sort values that carry on from the last one.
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

	private int start;

	private int size;

	private boolean more;

	private List<QFilter> extQFilterList;

	private Object[] objSortValues;

	public QuerySegment(int start, int size) {
		this.start = start;
		this.size = size;
	}

	public boolean hasNext() {
		return more;
	}

	public int nextStart() {
		return start + size;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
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
