/*
 * Settings for sorting by another field, held in ReportField.fieldSort: that field's number, the
 * sort text and its field type, each null until set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 按字段排序：排序依据字段、排序方向及其字段类型
 */
public class FieldSortInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;

	private String sort;

	private String fieldType;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
