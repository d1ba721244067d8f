/*
 * Report field backed by a property of the analysis object's entity. It adds the property path,
 * complex and control types, base-data number and time zone to what ReportField already holds.
 * Every member is a plain getter or setter, and each field is null until set.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;

/**
 * 实体属性字段：取自分析对象实体的一个属性，propFullPath 为属性全路径，基础资料字段带其基础资料编码。
 */
public class EntityPropField extends ReportField {

	private String propFullPath;

	private FieldComplexType fieldComplexType;

	private FieldControlType fieldControlType;

	private String baseDataNumber;

	/**
	 * SchemeFilterDateUtils takes this TimeZoneInfo type and falls back to the default zone when
	 * it or its zone is null.
	 */
	private TimeZoneInfo timeZoneInfo;

	public String getPropFullPath() {
		return propFullPath;
	}

	public void setPropFullPath(String propFullPath) {
		this.propFullPath = propFullPath;
	}

	public FieldComplexType getFieldComplexType() {
		return fieldComplexType;
	}

	public void setFieldComplexType(FieldComplexType fieldComplexType) {
		this.fieldComplexType = fieldComplexType;
	}

	public FieldControlType getFieldControlType() {
		return fieldControlType;
	}

	public void setFieldControlType(FieldControlType fieldControlType) {
		this.fieldControlType = fieldControlType;
	}

	public String getBaseDataNumber() {
		return baseDataNumber;
	}

	public void setBaseDataNumber(String baseDataNumber) {
		this.baseDataNumber = baseDataNumber;
	}

	public TimeZoneInfo getTimeZoneInfo() {
		return timeZoneInfo;
	}

	public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
		this.timeZoneInfo = timeZoneInfo;
	}
}
