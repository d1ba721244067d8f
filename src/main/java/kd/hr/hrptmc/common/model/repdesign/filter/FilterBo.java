/*
 * Describes one filter field on a report: its alias, a localized filter caption and field name, a
 * type string, a base data number, and whether the field is an analysis-object group. filterType
 * is kept as a plain string, so an unknown type is not rejected here. If it is converted with
 * FilterType.getFilterTypeByValue, an unknown string gives null. groupField is false until set.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表过滤条件字段
 */
public class FilterBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldAlias;

	private LocaleString filterAlias;

	private LocaleString fieldName;

	private String filterType;

	private String baseDataNum;

	private boolean groupField;

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public LocaleString getFilterAlias() {
		return filterAlias;
	}

	public void setFilterAlias(LocaleString filterAlias) {
		this.filterAlias = filterAlias;
	}

	public LocaleString getFieldName() {
		return fieldName;
	}

	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getBaseDataNum() {
		return baseDataNum;
	}

	public void setBaseDataNum(String baseDataNum) {
		this.baseDataNum = baseDataNum;
	}

	public boolean getGroupField() {
		return groupField;
	}

	public void setGroupField(boolean groupField) {
		this.groupField = groupField;
	}
}
