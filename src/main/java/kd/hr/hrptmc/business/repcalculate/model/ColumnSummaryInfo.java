/*
 * Serializable holder of a map from an index's unique key to its column-summary calculation
 * function; the setter stores the map as given, and it is null until set.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 列汇总设置：各指标（按唯一键）在汇总列上的计算方式
 */
public class ColumnSummaryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> indexCalFunctionMap;

	public Map<String, String> getIndexCalFunctionMap() {
		return indexCalFunctionMap;
	}

	public void setIndexCalFunctionMap(Map<String, String> indexCalFunctionMap) {
		this.indexCalFunctionMap = indexCalFunctionMap;
	}
}
