/*
 * Stand-in for the platform's order column of a query plan: the field alias, the alias of the column it sorts by, asc or desc, and whether that column is dropped from the output.
 */
package kd.hr.hbp.business.service.complexobj.model;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

/**
 * 排序列
 */
public class OrderField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alias;

	private String orderAlias;

	private DataTypeEnum dataType;

	private String order;

	private boolean outputRemove;

	public OrderField(String alias, String orderAlias, DataTypeEnum dataType, String order, boolean outputRemove) {
		this.alias = alias;
		this.orderAlias = orderAlias;
		this.dataType = dataType;
		this.order = order;
		this.outputRemove = outputRemove;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getOrderAlias() {
		return orderAlias;
	}

	public DataTypeEnum getDataType() {
		return dataType;
	}

	public void setDataType(DataTypeEnum dataType) {
		this.dataType = dataType;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isOutputRemove() {
		return outputRemove;
	}

	public void setOutputRemove(boolean outputRemove) {
		this.outputRemove = outputRemove;
	}
}
