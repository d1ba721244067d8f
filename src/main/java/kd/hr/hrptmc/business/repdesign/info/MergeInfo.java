/*
 * Holds the list of RowFieldInfo entries taking part in a merge, stored as passed and null until
 * set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

/**
 * 合并设置（表头合并、行列转置）：参与的行字段
 */
public class MergeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<RowFieldInfo> headers;

	public List<RowFieldInfo> getHeaders() {
		return headers;
	}

	public void setHeaders(List<RowFieldInfo> headers) {
		this.headers = headers;
	}
}
