/*
 * Serializable holder of one field alias, null until set; IndexFieldInfo extends it without adding
 * members.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 分析对象字段
 */
public class AnObjFieldInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldAlias;

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}
}
