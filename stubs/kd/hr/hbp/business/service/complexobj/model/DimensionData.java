/*
 * Stand-in for the platform's dimension value: its id, its shown value and the value it sorts by.
 */
package kd.hr.hbp.business.service.complexobj.model;

import java.io.Serializable;

/**
 * 维度值
 */
public class DimensionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object id;

	private Object value;

	private boolean nullValue;

	private Object referToOrderValue;

	public DimensionData() {
	}

	public DimensionData(Object id, Object value, boolean nullValue, Object referToOrderValue) {
		this.id = id;
		this.value = value;
		this.nullValue = nullValue;
		this.referToOrderValue = referToOrderValue;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isNullValue() {
		return nullValue;
	}

	public void setNullValue(boolean nullValue) {
		this.nullValue = nullValue;
	}

	public Object getReferToOrderValue() {
		return referToOrderValue;
	}

	public void setReferToOrderValue(Object referToOrderValue) {
		this.referToOrderValue = referToOrderValue;
	}
}
