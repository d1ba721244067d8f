/*
 * Whole design of one report: the assigned analysis object, row and column fields, filters,
 * drilling map, the current working report and report settings, each null until set. Rows are
 * RowFieldInfo wrappers that add a merge type to a group field. Columns are bare FieldInfo trees
 * that ReportManageService.recursive can walk down to their leaves.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 报表设计配置：分析对象、行、列、过滤、钻取、当前工作报表和报表设置
 */
public class ReportManageConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private AssignObjInfo assignObj;

	private List<RowFieldInfo> rows;

	private List<FieldInfo> columns;

	private List<FilterBo> filter;

	/**
	 * Same map type as DrillingInfo.replaceMap, but held directly rather than in a DrillingInfo.
	 */
	private Map<String, String> drillingDrl;

	private WorkRptInfo curWorkRpt;

	private ReportConfigInfo reportConfig;

	public AssignObjInfo getAssignObj() {
		return assignObj;
	}

	public void setAssignObj(AssignObjInfo assignObj) {
		this.assignObj = assignObj;
	}

	public List<RowFieldInfo> getRows() {
		return rows;
	}

	public void setRows(List<RowFieldInfo> rows) {
		this.rows = rows;
	}

	public List<FieldInfo> getColumns() {
		return columns;
	}

	public void setColumns(List<FieldInfo> columns) {
		this.columns = columns;
	}

	public List<FilterBo> getFilter() {
		return filter;
	}

	public void setFilter(List<FilterBo> filter) {
		this.filter = filter;
	}

	public Map<String, String> getDrillingDrl() {
		return drillingDrl;
	}

	public void setDrillingDrl(Map<String, String> drillingDrl) {
		this.drillingDrl = drillingDrl;
	}

	public WorkRptInfo getCurWorkRpt() {
		return curWorkRpt;
	}

	public void setCurWorkRpt(WorkRptInfo curWorkRpt) {
		this.curWorkRpt = curWorkRpt;
	}

	public ReportConfigInfo getReportConfig() {
		return reportConfig;
	}

	public void setReportConfig(ReportConfigInfo reportConfig) {
		this.reportConfig = reportConfig;
	}
}
