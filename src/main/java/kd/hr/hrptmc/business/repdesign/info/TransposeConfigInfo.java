/*
 * Transpose settings: the fields turned into columns, their result keys and the fields that supply
 * the values, each list null until set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 行转列配置：转为列的维度字段，及其值所在的指标字段
 */
public class TransposeConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ReportField> transposeFieldList;

	/**
	 * Set independently of transposeFieldList; this class derives neither list from the other.
	 */
	private List<String> transposeFieldUniKeyList;

	/**
	 * Held as plain ReportField, so isIndexField can tell index fields apart at run time.
	 */
	private List<ReportField> transposeValueFieldList;

	public List<ReportField> getTransposeFieldList() {
		return transposeFieldList;
	}

	public void setTransposeFieldList(List<ReportField> transposeFieldList) {
		this.transposeFieldList = transposeFieldList;
	}

	public List<String> getTransposeFieldUniKeyList() {
		return transposeFieldUniKeyList;
	}

	public void setTransposeFieldUniKeyList(List<String> transposeFieldUniKeyList) {
		this.transposeFieldUniKeyList = transposeFieldUniKeyList;
	}

	public List<ReportField> getTransposeValueFieldList() {
		return transposeValueFieldList;
	}

	public void setTransposeValueFieldList(List<ReportField> transposeValueFieldList) {
		this.transposeValueFieldList = transposeValueFieldList;
	}
}
