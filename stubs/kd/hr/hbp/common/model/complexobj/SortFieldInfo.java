/*
 * Stand-in for the platform's sort field of a query: the field alias, asc, desc or a user-defined order, and its position.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;

/**
 * 排序字段
 */
public class SortFieldInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldAlias;

	private String sortord;

	private int seq;

	private DataTypeEnum dataType;

	public static final String SORTORD_ASC = "asc";

	public static final String SORTORD_DESC = "desc";

	public static final String SORTORD_USER_DEFINED = "userdefined";

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public String getSortord() {
		return sortord;
	}

	public void setSortord(String sortord) {
		this.sortord = sortord;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public DataTypeEnum getDataType() {
		return dataType;
	}

	public void setDataType(DataTypeEnum dataType) {
		this.dataType = dataType;
	}
}
