/*
 * Stand-in for the platform's join of a related entity into an analysis-object query: its entity, its alias, left or inner, and the condition rows of the join.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联实体
 */
public class HRComplexObjJoinRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String relEntityNumber;

	private String relEntityAlias;

	private String joinType;

	private List<HRComplexObjConditionRow> condition = new ArrayList<>();

	public String getRelEntityNumber() {
		return relEntityNumber;
	}

	public void setRelEntityNumber(String relEntityNumber) {
		this.relEntityNumber = relEntityNumber;
	}

	public String getRelEntityAlias() {
		return relEntityAlias;
	}

	public void setRelEntityAlias(String relEntityAlias) {
		this.relEntityAlias = relEntityAlias;
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public List<HRComplexObjConditionRow> getCondition() {
		return condition;
	}
}
