/*
 * Stand-in for the platform's virtual-entity query: the entity, the fields to select, the dimension columns, filters, sorts and batch state.
 */
package kd.hr.hbp.common.model.virtulentity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 虚拟实体查询参数
 */
public class VirtualEntityQueryParamInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long reportId;

	private VirtualEntityInfo virtualEntityInfo;

	private SummaryQueryParamInfo summaryQueryParamInfo;

	private List<VirtualFieldInfo> selectedFieldInfoList;

	private List<VirtualFieldInfo> columnDimensionList;

	private List<QFilter> reportFilterList;

	private Map<String, String> sortFieldsMap;

	private Map<String, String> colSortFieldsMap;

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public VirtualEntityInfo getVirtualEntityInfo() {
		return virtualEntityInfo;
	}

	public void setVirtualEntityInfo(VirtualEntityInfo virtualEntityInfo) {
		this.virtualEntityInfo = virtualEntityInfo;
	}

	public SummaryQueryParamInfo getSummaryQueryParamInfo() {
		return summaryQueryParamInfo;
	}

	public void setSummaryQueryParamInfo(SummaryQueryParamInfo summaryQueryParamInfo) {
		this.summaryQueryParamInfo = summaryQueryParamInfo;
	}

	public void setSelectedFieldInfoList(List<VirtualFieldInfo> selectedFieldInfoList) {
		this.selectedFieldInfoList = selectedFieldInfoList;
	}

	public void setColumnDimensionList(List<VirtualFieldInfo> columnDimensionList) {
		this.columnDimensionList = columnDimensionList;
	}

	public void setReportFilterList(List<QFilter> reportFilterList) {
		this.reportFilterList = reportFilterList;
	}

	public void setSortFieldsMap(Map<String, String> sortFieldsMap) {
		this.sortFieldsMap = sortFieldsMap;
	}

	public void setColSortFieldsMap(Map<String, String> colSortFieldsMap) {
		this.colSortFieldsMap = colSortFieldsMap;
	}
}
