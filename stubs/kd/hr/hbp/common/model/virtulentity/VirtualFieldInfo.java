/*
 * Stand-in for the platform's field of a virtual-entity query.
 */
package kd.hr.hbp.common.model.virtulentity;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * 虚拟实体字段
 */
public class VirtualFieldInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	private String alias;

	private String name;

	private String fieldPath;

	private DataTypeEnum fieldValueType;

	private String virtualEntityId;

	private boolean commonField;

	private FieldComplexType complexType;

	private FieldControlType controlType;

	private boolean groupField;

	public VirtualFieldInfo(long id, String alias, String name) {
		this.id = id;
		this.alias = alias;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldPath() {
		return fieldPath;
	}

	public void setFieldPath(String fieldPath) {
		this.fieldPath = fieldPath;
	}

	public void setFieldValueType(DataTypeEnum fieldValueType) {
		this.fieldValueType = fieldValueType;
	}

	public void setVirtualEntityId(String virtualEntityId) {
		this.virtualEntityId = virtualEntityId;
	}

	public void setCommonField(boolean commonField) {
		this.commonField = commonField;
	}

	public FieldComplexType getComplexType() {
		return complexType;
	}

	public void setComplexType(FieldComplexType complexType) {
		this.complexType = complexType;
	}

	public FieldControlType getControlType() {
		return controlType;
	}

	public void setControlType(FieldControlType controlType) {
		this.controlType = controlType;
	}

	public void setGroupField(boolean groupField) {
		this.groupField = groupField;
	}
}
