/*
 * Adds one boolean to the shared query-field bean, telling whether the field is a group defined on
 * the analysis object; it stays false until setGroupField is called.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * 分析对象查询字段，分组字段为分析对象上定义的分组
 */
public class QueryFieldBo extends QueryFieldCommonBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean groupField;

	public boolean getGroupField() {
		return groupField;
	}

	public void setGroupField(boolean groupField) {
		this.groupField = groupField;
	}
}
