/*
 * Serializable holder for the transposed index fields of an analysis object; it keeps the list
 * reference given to the constructor and returns that same reference.
 */
package kd.hr.hrptmc.business.anobj;

import java.io.Serializable;
import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * @description: 透视分析对象服务：分析对象上行转列的指标字段
 */
public class AnalyseObjectPivotService implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<IndexFieldInfo> transIndexFieldInfoList;

	public AnalyseObjectPivotService(List<IndexFieldInfo> transIndexFieldInfoList) {
		this.transIndexFieldInfoList = transIndexFieldInfoList;
	}

	public List<IndexFieldInfo> getTransIndexFieldInfoList() {
		return transIndexFieldInfoList;
	}
}
