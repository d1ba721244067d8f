/*
 * Serializable base of EntityPropField, LatitudeField and NonAggregateIndexField, holding alias,
 * result key, id, types, sort settings and two sequence numbers through plain getters and setters.
 * isIndexField and isLatitudeField test the runtime class rather than a stored flag.
 * getRealFieldType falls back to fieldType, so neither needs anything extra set.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.io.Serializable;

import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * 报表字段：行、列或转置中的一个字段。fieldAlias 是分析对象查询中的字段别名，uniqueKey 是结果数据集中的列名；fieldSeq 为字段顺序，sortSeq 为排序优先级，sortord 为排序方式（见 SortEnum）。
 */
public class ReportField implements Serializable {

	/**
	 * Fixed so serialized instances stay readable across compatible edits; EntityPropField,
	 * LatitudeField and NonAggregateIndexField declare none of their own.
	 */
	private static final long serialVersionUID = 1L;

	private String fieldAlias;

	private String uniqueKey;

	private String fieldId;

	private String fieldType;

	private boolean dependField;

	private String sortord;

	private FieldSortInfo fieldSort;

	private CustomSortInfo customSort;

	/**
	 * Both sequence numbers default to 0, so fields left unset tie with each other.
	 */
	private int sortSeq;

	private int fieldSeq;

	private String realFieldType;

	/**
	 * 是否指标字段：实现了 IndexField 的字段
	 */
	public boolean isIndexField() {
		// Any subclass of a class implementing IndexField also counts.
		return this instanceof IndexField;
	}

	/**
	 * 是否维度字段
	 */
	public boolean isLatitudeField() {
		// Also true for subclasses of LatitudeField; a plain EntityPropField gives false.
		return this instanceof LatitudeField;
	}

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isDependField() {
		return dependField;
	}

	public void setDependField(boolean dependField) {
		this.dependField = dependField;
	}

	public String getSortord() {
		return sortord;
	}

	public void setSortord(String sortord) {
		this.sortord = sortord;
	}

	public FieldSortInfo getFieldSort() {
		return fieldSort;
	}

	public void setFieldSort(FieldSortInfo fieldSort) {
		this.fieldSort = fieldSort;
	}

	public CustomSortInfo getCustomSort() {
		return customSort;
	}

	public void setCustomSort(CustomSortInfo customSort) {
		this.customSort = customSort;
	}

	public int getSortSeq() {
		return sortSeq;
	}

	public void setSortSeq(int sortSeq) {
		this.sortSeq = sortSeq;
	}

	public int getFieldSeq() {
		return fieldSeq;
	}

	public void setFieldSeq(int fieldSeq) {
		this.fieldSeq = fieldSeq;
	}

	/**
	 * 字段的实际类型，未单独设置时即字段类型
	 */
	public String getRealFieldType() {
		// For fieldType "date" with realFieldType unset this returns "date"; after
		// setRealFieldType("string") it returns "string", and setting null restores the fallback.
		return realFieldType == null ? fieldType : realFieldType;
	}

	public void setRealFieldType(String realFieldType) {
		this.realFieldType = realFieldType;
	}
}
