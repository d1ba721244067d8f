/*
 * Serializable bean that pairs a field number in a data-extract store with the report field alias
 * stored there, plus a third alias value; it holds the values with plain getters and setters.
 */
package kd.hr.hrptmc.business.datastore.metadata.model;

import java.io.Serializable;

/**
 * 报表存储字段映射：存储中的字段编码对应的报表字段别名
 */
public class RptMetaFieldMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * RptDataExtractQueryConverter uses this value as the new full path of the context field whose
	 * alias matches.
	 */
	private String metaFieldNumber;

	/**
	 * RptDataExtractQueryConverter uses this value as the key for matching a context field's
	 * alias.
	 */
	private String fieldAlias;

	private String fieldNumberAlias;

	public String getMetaFieldNumber() {
		return metaFieldNumber;
	}

	public void setMetaFieldNumber(String metaFieldNumber) {
		this.metaFieldNumber = metaFieldNumber;
	}

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public String getFieldNumberAlias() {
		return fieldNumberAlias;
	}

	public void setFieldNumberAlias(String fieldNumberAlias) {
		this.fieldNumberAlias = fieldNumberAlias;
	}
}
