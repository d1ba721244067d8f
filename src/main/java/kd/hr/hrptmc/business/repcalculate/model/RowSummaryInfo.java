/*
 * Holds per-index overrides for the row-summary function, keyed by index unique key, and resolves
 * the function to use for one index.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 行汇总设置：各指标（按唯一键）在汇总行上的计算方式，未设置的指标沿用自身的计算方式
 */
public class RowSummaryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> indexCalFunctionMap;

	/**
	 * 指标在行汇总中的计算方式
	 *
	 * @param indexUniqueKey    指标唯一键
	 * @param indexCalcFunction 指标自身的计算方式
	 * @param rowSummaryInfo    行汇总设置，可为 null
	 */
	public static String getTotalCalFunction(String indexUniqueKey, String indexCalcFunction, RowSummaryInfo rowSummaryInfo) {
		// Falls back to the index's own function when there is no settings object, no map, or no
		// entry for the key. Example: the map {a: max} gives max for a and the passed function for
		// b. A key explicitly mapped to null yields null.
		if (rowSummaryInfo == null || rowSummaryInfo.getIndexCalFunctionMap() == null) {
			return indexCalcFunction;
		}
		return rowSummaryInfo.getIndexCalFunctionMap().getOrDefault(indexUniqueKey, indexCalcFunction);
	}

	public Map<String, String> getIndexCalFunctionMap() {
		return indexCalFunctionMap;
	}

	public void setIndexCalFunctionMap(Map<String, String> indexCalFunctionMap) {
		this.indexCalFunctionMap = indexCalFunctionMap;
	}
}
