/*
 * Wraps a group field together with its merge type.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 行字段：分组字段及其合并方式（"0" 独立，"1" 合并统计，下级字段即分组字段的分层字段）
 */
public class RowFieldInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private FieldInfo groupName;

	private String mergeType;

	public RowFieldInfo() {
	}

	public RowFieldInfo(FieldInfo groupName) {
		this.groupName = groupName;
	}

	/**
	 * Only the exact text "1" counts; "0", null or any other value gives false.
	 */
	public boolean _isMerge() {
		return "1".equals(mergeType);
	}

	public List<FieldInfo> _getChildFields() {
		// Never null: an empty immutable list when there is no group field or it has no child
		// list, otherwise the group's own list, so edits to it change the group.
		return groupName == null || groupName.getFields() == null ? Collections.emptyList() : groupName.getFields();
	}

	public FieldInfo getGroupName() {
		return groupName;
	}

	public void setGroupName(FieldInfo groupName) {
		this.groupName = groupName;
	}

	public String getMergeType() {
		return mergeType;
	}

	public void setMergeType(String mergeType) {
		this.mergeType = mergeType;
	}
}
