/*
 * Stand-in for the platform's join condition row: a field of the related entity compared with a value, or with a main-entity field path when valueIsField is set.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;

/**
 * 关联条件行
 */
public class HRComplexObjConditionRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldPath;

	private String value;

	private boolean valueIsField;

	private String compareOp;

	public HRComplexObjConditionRow(String fieldPath, String value, boolean valueIsField) {
		this.fieldPath = fieldPath;
		this.value = value;
		this.valueIsField = valueIsField;
		this.compareOp = "=";
	}

	public String getFieldPath() {
		return fieldPath;
	}

	public void setFieldPath(String fieldPath) {
		this.fieldPath = fieldPath;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isValueIsField() {
		return valueIsField;
	}

	public String getCompareOp() {
		return compareOp;
	}

	public void setCompareOp(String compareOp) {
		this.compareOp = compareOp;
	}
}
