/*
 * Stand-in for the HR base platform's query field of an analysis object: its alias, name, value, complex and control types, base data and enum items (data, a JSON list of value/name).
 */
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象查询字段
 */
public class QueryFieldCommonBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldAlias;

	private LocaleString fieldName;

	private String valueType;

	private String complexType;

	private String controlType;

	private String baseDataNum;

	private String data;

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public LocaleString getFieldName() {
		return fieldName;
	}

	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getComplexType() {
		return complexType;
	}

	public void setComplexType(String complexType) {
		this.complexType = complexType;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public String getBaseDataNum() {
		return baseDataNum;
	}

	public void setBaseDataNum(String baseDataNum) {
		this.baseDataNum = baseDataNum;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
