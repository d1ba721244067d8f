/*
 * Collects QFilter conditions for fetching report data.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 报表取数过滤条件
 */
public class RptFilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<QFilter> whereQFilter;

	/**
	 * Creates the list on the first call, so getWhereQFilter returns null until a filter is added
	 * or a list is set.
	 */
	public void addWhereQFilter(QFilter qFilter) {
		if (whereQFilter == null) {
			whereQFilter = new ArrayList<>();
		}
		whereQFilter.add(qFilter);
	}

	public List<QFilter> getWhereQFilter() {
		return whereQFilter;
	}

	public void setWhereQFilter(List<QFilter> whereQFilter) {
		this.whereQFilter = whereQFilter;
	}
}
