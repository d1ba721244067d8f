/*
 * Serializable settings for a custom sort; ReportField holds one in its customSort field.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义排序：字段类型、所属实体、字段及用户排好的取值顺序
 */
public class CustomSortInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from ReportField's fieldType; nothing here copies one into the other.
	 */
	private String fieldType;

	private String entityNumber;

	private String field;

	/**
	 * Stored as passed, not copied, so changes to the caller's list show here; null until set.
	 */
	private List<String> value;

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}
}
