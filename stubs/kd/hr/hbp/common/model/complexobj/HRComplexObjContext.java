/*
 * Stand-in for the platform's analysis-object query context: the main entity, its joins, the fields, group fields, filters and sort of one query, and the settings that the query plans read.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.paging.Partition;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;

/**
 * 分析对象查询上下文
 */
public class HRComplexObjContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entityNumber;

	private String entityTable;

	private List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>();

	private List<HRComplexObjFieldInfo> groupFieldList = new ArrayList<>();

	private List<HRComplexObjFieldInfo> presetIndexFieldInfoList = new ArrayList<>();

	private List<HRComplexObjJoinRelation> joinRelationList = new ArrayList<>();

	private List<QFilter> qfilterList = new ArrayList<>();

	private List<SortFieldInfo> sortFieldInfoList = new ArrayList<>();

	private List<SortFieldInfo> columnSortFieldInfoList = new ArrayList<>();

	private String orderBy;

	private boolean order;

	private boolean distinct;

	private boolean transferField;

	private boolean returnEnumOriginalValue;

	private boolean returnDependOrderValue;

	private String queryMode;

	private String queryScheme;

	private String exportQueryScheme;

	private boolean kSQLDetailOptimize;

	private int algoXOptimizedDimCount;

	private int algoXOptimizeDataCount;

	private int kSqlCountBatch;

	private int kSqlSumBatch;

	private int kSqlSumThreshold;

	private boolean algoXDetailOptimize;

	private DateFormat currentUserDateFormat;

	private DateFormat currentUserDateTimeFormat;

	private boolean esQuery;

	private String esIndex;

	private int esLimit;

	private Map<Integer, Object[]> objSortValueMap;

	private Map<Integer, Map<String, Object>> afterKeyMap;

	private long dimensionMaxDataCount;

	private Boolean virtualEntity = Boolean.FALSE;

	private VirtualEntityQueryParamInfo virtualEntityQueryParamInfo;

	private String virtualEntityQueryService;

	private String algoxJobKey;

	private List<Partition> partitions = new ArrayList<>();

	private List<Partition> orderPartitions = new ArrayList<>();

	private QuerySegment querySegment;

	private boolean dataExtractQuery;

	/** Adds the partitions; null adds none. */
	public void addPartitions(List<Partition> added) {
		if (added != null) {
			partitions.addAll(added);
		}
	}

	public void addOrderPartitions(List<Partition> added) {
		if (added != null) {
			orderPartitions.addAll(added);
		}
	}

	/**
	 * Forgets what a query left behind for the next one: its segment position and partitions.
	 */
	public void clearAlterAbleField() {
		querySegment = null;
		partitions.clear();
		orderPartitions.clear();
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getEntityTable() {
		return entityTable;
	}

	public void setEntityTable(String entityTable) {
		this.entityTable = entityTable;
	}

	public List<HRComplexObjFieldInfo> getComplexObjFieldInfoList() {
		return complexObjFieldInfoList;
	}

	public void setComplexObjFieldInfoList(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
		this.complexObjFieldInfoList = complexObjFieldInfoList;
	}

	public List<HRComplexObjFieldInfo> getGroupFieldList() {
		return groupFieldList;
	}

	public void setGroupFieldList(List<HRComplexObjFieldInfo> groupFieldList) {
		this.groupFieldList = groupFieldList;
	}

	public List<HRComplexObjFieldInfo> getPresetIndexFieldInfoList() {
		return presetIndexFieldInfoList;
	}

	public void setPresetIndexFieldInfoList(List<HRComplexObjFieldInfo> presetIndexFieldInfoList) {
		this.presetIndexFieldInfoList = presetIndexFieldInfoList;
	}

	public List<HRComplexObjJoinRelation> getJoinRelationList() {
		return joinRelationList;
	}

	public void setJoinRelationList(List<HRComplexObjJoinRelation> joinRelationList) {
		this.joinRelationList = joinRelationList;
	}

	public List<QFilter> getQfilterList() {
		return qfilterList;
	}

	public void setQfilterList(List<QFilter> qfilterList) {
		this.qfilterList = qfilterList;
	}

	public List<SortFieldInfo> getSortFieldInfoList() {
		return sortFieldInfoList;
	}

	public void setSortFieldInfoList(List<SortFieldInfo> sortFieldInfoList) {
		this.sortFieldInfoList = sortFieldInfoList;
	}

	public void setColumnSortFieldInfoList(List<SortFieldInfo> columnSortFieldInfoList) {
		this.columnSortFieldInfoList = columnSortFieldInfoList;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public boolean isTransferField() {
		return transferField;
	}

	public void setTransferField(boolean transferField) {
		this.transferField = transferField;
	}

	public void setReturnEnumOriginalValue(boolean returnEnumOriginalValue) {
		this.returnEnumOriginalValue = returnEnumOriginalValue;
	}

	public void setReturnDependOrderValue(boolean returnDependOrderValue) {
		this.returnDependOrderValue = returnDependOrderValue;
	}

	public String getQueryMode() {
		return queryMode;
	}

	public void setQueryMode(String queryMode) {
		this.queryMode = queryMode;
	}

	public String getQueryScheme() {
		return queryScheme;
	}

	public void setQueryScheme(String queryScheme) {
		this.queryScheme = queryScheme;
	}

	public String getExportQueryScheme() {
		return exportQueryScheme;
	}

	public void setExportQueryScheme(String exportQueryScheme) {
		this.exportQueryScheme = exportQueryScheme;
	}

	public void setKSQLDetailOptimize(boolean kSQLDetailOptimize) {
		this.kSQLDetailOptimize = kSQLDetailOptimize;
	}

	public int getAlgoXOptimizedDimCount() {
		return algoXOptimizedDimCount;
	}

	public void setAlgoXOptimizedDimCount(int algoXOptimizedDimCount) {
		this.algoXOptimizedDimCount = algoXOptimizedDimCount;
	}

	public int getAlgoXOptimizeDataCount() {
		return algoXOptimizeDataCount;
	}

	public void setAlgoXOptimizeDataCount(int algoXOptimizeDataCount) {
		this.algoXOptimizeDataCount = algoXOptimizeDataCount;
	}

	public int getkSqlCountBatch() {
		return kSqlCountBatch;
	}

	public void setkSqlCountBatch(int kSqlCountBatch) {
		this.kSqlCountBatch = kSqlCountBatch;
	}

	public int getkSqlSumBatch() {
		return kSqlSumBatch;
	}

	public void setkSqlSumBatch(int kSqlSumBatch) {
		this.kSqlSumBatch = kSqlSumBatch;
	}

	public int getkSqlSumThreshold() {
		return kSqlSumThreshold;
	}

	public void setkSqlSumThreshold(int kSqlSumThreshold) {
		this.kSqlSumThreshold = kSqlSumThreshold;
	}

	public boolean isAlgoXDetailOptimize() {
		return algoXDetailOptimize;
	}

	public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
		this.algoXDetailOptimize = algoXDetailOptimize;
	}

	public DateFormat getCurrentUserDateFormat() {
		return currentUserDateFormat;
	}

	public void setCurrentUserDateFormat(DateFormat currentUserDateFormat) {
		this.currentUserDateFormat = currentUserDateFormat;
	}

	public DateFormat getCurrentUserDateTimeFormat() {
		return currentUserDateTimeFormat;
	}

	public void setCurrentUserDateTimeFormat(DateFormat currentUserDateTimeFormat) {
		this.currentUserDateTimeFormat = currentUserDateTimeFormat;
	}

	public boolean isEsQuery() {
		return esQuery;
	}

	public void setEsQuery(boolean esQuery) {
		this.esQuery = esQuery;
	}

	public String getEsIndex() {
		return esIndex;
	}

	public void setEsIndex(String esIndex) {
		this.esIndex = esIndex;
	}

	public int getEsLimit() {
		return esLimit;
	}

	public void setEsLimit(int esLimit) {
		this.esLimit = esLimit;
	}

	public Map<Integer, Object[]> getObjSortValueMap() {
		return objSortValueMap;
	}

	public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
		this.objSortValueMap = objSortValueMap;
	}

	public Map<Integer, Map<String, Object>> getAfterKeyMap() {
		return afterKeyMap;
	}

	public void setAfterKeyMap(Map<Integer, Map<String, Object>> afterKeyMap) {
		this.afterKeyMap = afterKeyMap;
	}

	public long getDimensionMaxDataCount() {
		return dimensionMaxDataCount;
	}

	public void setDimensionMaxDataCount(long dimensionMaxDataCount) {
		this.dimensionMaxDataCount = dimensionMaxDataCount;
	}

	public Boolean getVirtualEntity() {
		return virtualEntity;
	}

	public void setVirtualEntity(Boolean virtualEntity) {
		this.virtualEntity = virtualEntity;
	}

	public VirtualEntityQueryParamInfo getVirtualEntityQueryParamInfo() {
		return virtualEntityQueryParamInfo;
	}

	public void setVirtualEntityQueryParamInfo(VirtualEntityQueryParamInfo virtualEntityQueryParamInfo) {
		this.virtualEntityQueryParamInfo = virtualEntityQueryParamInfo;
	}

	public String getVirtualEntityQueryService() {
		return virtualEntityQueryService;
	}

	public void setVirtualEntityQueryService(String virtualEntityQueryService) {
		this.virtualEntityQueryService = virtualEntityQueryService;
	}

	public String getAlgoxJobKey() {
		return algoxJobKey;
	}

	public void setAlgoxJobKey(String algoxJobKey) {
		this.algoxJobKey = algoxJobKey;
	}

	public List<Partition> getPartitions() {
		return partitions;
	}

	public List<Partition> getOrderPartitions() {
		return orderPartitions;
	}

	public QuerySegment getQuerySegment() {
		return querySegment;
	}

	public void setQuerySegment(QuerySegment querySegment) {
		this.querySegment = querySegment;
	}

	public boolean isDataExtractQuery() {
		return dataExtractQuery;
	}

	public void setDataExtractQuery(boolean dataExtractQuery) {
		this.dataExtractQuery = dataExtractQuery;
	}
}
