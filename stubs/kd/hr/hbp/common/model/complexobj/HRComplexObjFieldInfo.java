/*
 * Stand-in for the platform's analysis-object query field. fullPath is "entityAlias.prop[.prop]" for an entity field (type 1), an expression over other field aliases for a calculated one (type 3) and the alias itself for a preset index (type 4).
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.Set;

/**
 * 查询字段
 */
public class HRComplexObjFieldInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullPath;

	private String fieldType;

	private String alias;

	private DataTypeEnum dataType;

	private boolean dependField;

	private TimeZoneInfo timeZoneInfo;

	private Set<String> refFieldAliasSet;

	private Set<String> refFieldIsAnObjPivotIndexSet;

	private boolean anObjPivotIndex;

	public HRComplexObjFieldInfo(String fullPath, String fieldType, String alias) {
		this.fullPath = fullPath;
		this.fieldType = fieldType;
		this.alias = alias;
	}

	public HRComplexObjFieldInfo(String fullPath, String alias) {
		this(fullPath, "1", alias);
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public DataTypeEnum getDataType() {
		return dataType;
	}

	public void setDataType(DataTypeEnum dataType) {
		this.dataType = dataType;
	}

	public boolean isDependField() {
		return dependField;
	}

	public void setDependField(boolean dependField) {
		this.dependField = dependField;
	}

	public TimeZoneInfo getTimeZoneInfo() {
		return timeZoneInfo;
	}

	public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
		this.timeZoneInfo = timeZoneInfo;
	}

	public Set<String> getRefFieldAliasSet() {
		return refFieldAliasSet;
	}

	public void setRefFieldAliasSet(Set<String> refFieldAliasSet) {
		this.refFieldAliasSet = refFieldAliasSet;
	}

	public Set<String> getRefFieldIsAnObjPivotIndexSet() {
		return refFieldIsAnObjPivotIndexSet;
	}

	public void setRefFieldIsAnObjPivotIndexSet(Set<String> refFieldIsAnObjPivotIndexSet) {
		this.refFieldIsAnObjPivotIndexSet = refFieldIsAnObjPivotIndexSet;
	}

	public void setAnObjPivotIndex(boolean anObjPivotIndex) {
		this.anObjPivotIndex = anObjPivotIndex;
	}
}
