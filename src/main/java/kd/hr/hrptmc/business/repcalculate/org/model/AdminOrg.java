/*
 * Holds one administrative organisation node: its id, number, name, parent id and structure long
 * number, plus a child list. Nodes can be linked into a tree by calling addChildOrg on each
 * parent. getShowValue maps a display key to the name or the number.
 */
package kd.hr.hrptmc.business.repcalculate.org.model;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

public class AdminOrg implements Serializable {

	private static final long serialVersionUID = 8520871100665935351L;

	private long orgId;

	private String orgNumber;

	private String orgName;

	private long parentOrgId;

	private String structLongNumber;

	/**
	 * Stays null until the first addChildOrg or setChildOrgList call, so a leaf node returns null
	 * from getChildOrgList.
	 */
	private List<AdminOrg> childOrgList;

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	@ExcludeFromJacocoGeneratedReport
	public String getOrgNumber() {
		return orgNumber;
	}

	public void setOrgNumber(String orgNumber) {
		this.orgNumber = orgNumber;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public long getParentOrgId() {
		return parentOrgId;
	}

	public void setParentOrgId(long parentOrgId) {
		this.parentOrgId = parentOrgId;
	}

	public String getStructLongNumber() {
		return structLongNumber;
	}

	public void setStructLongNumber(String structLongNumber) {
		this.structLongNumber = structLongNumber;
	}

	public List<AdminOrg> getChildOrgList() {
		return childOrgList;
	}

	public void setChildOrgList(List<AdminOrg> childOrgList) {
		this.childOrgList = childOrgList;
	}

	public void addChildOrg(AdminOrg childOrg) {
		// Creates the list on first use with room for about ten children; more can still be added.
		if (childOrgList == null) {
			childOrgList = Lists.newArrayListWithExpectedSize(10);
		}
		childOrgList.add(childOrg);
	}

	@ExcludeFromJacocoGeneratedReport
	public Object getShowValue(String showField) {
		// Only "name" and "number" are recognised; any other key, including null, yields null.
		if ("name".equals(showField)) {
			return this.getOrgName();
		} else if ("number".equals(showField)) {
			return this.getOrgNumber();
		}

		return null;
	}
}
