/*
 * Carries the inputs and switches for one report calculation run: the filter lists, the row and
 * column dimension fields, the transpose and summary settings, the storage target, and the
 * Elasticsearch paging state. Callers fill it through setters and then read it through getters;
 * the object holds no logic of its own beyond that. Most list getters create an empty list the
 * first time they are called and keep it, so callers can add to the returned list and the change
 * is kept in this object. Setters store the reference they are given, except for the copying
 * setter for preset index filters. Only getRowFieldListWithoutDp and getColumnFieldListWithoutDp
 * build new lists on each call.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * @Description : 计算服务层对象
 */
public class ReportCalculateInfo implements Serializable {

    /**
     * The fixed serial ID keeps serialized instances readable across builds as long as the field
     * layout stays compatible; change it only when a field change must break that compatibility.
     */
    private static final long serialVersionUID = -8577794152520013630L;
    /**
     * 耗时工具类
     */
    private final CostTimeHelper costTimeHelper = CostTimeHelper.create(ReportCalculateInfo.class);
    /**
     * 报表类型
     */
    private String reportType = "0";
    /**
     * Unlike reportType, which starts as "0", chartType has no default, so getChartType returns
     * null until it is set.
     */
    private String chartType = null;
    /**
     * 过滤器参数
     */
    private List<QFilter> qFilterList;
    /**
     * 关联查询的过滤条件
     */
    private List<QFilter> joinQFilterList;
    /**
     * 原始过滤条件
     */
    private List<QFilter> originFilters;
    /**
     * 指标预设过滤条件
     */
    private List<QFilter> presetIndexQFilters;
    /**
     * 行维度字段集合
     */
    private List<ReportField> rowFieldList;
    /**
     * 列维度字段集合
     */
    private List<ReportField> columnFieldList;
    /**
     * 分析对象的扩展关联ID
     */
    private Long anObjRelId;
    /**
     * 报表ID
     */
    private Long reportId;
    /**
     * Created on demand by its getter, like the filter and field lists; toString prints the raw
     * field, so it shows null if the getter was never called.
     */
    private List<TransposeConfigInfo> transposeConfigInfoList;
    /**
     * Not created on demand; getAdminOrgSummaryInfo returns null until a value is set.
     */
    private AdminOrgSummaryInfo adminOrgSummaryInfo;
    /**
     * 页面ID
     */
    private String pageId;
    /**
     * 是否使用AlgoX算法
     */
    private boolean isAlgoX;
    /**
     * 是否分析对象透视表查询
     */
    private boolean isAnObjPivot = false;
    /**
     * 是否存在序号字段
     */
    private boolean hasOrderIdx;
    /**
     * Stored only as a reference; this class never calls it, so whoever sets it decides its
     * lifetime.
     */
    private AnalyseObjectPivotService anObjPivotService;
    /**
     * 是否按大数据路由
     */
    private boolean routeByBigData;
    /**
     * 执行导出操作
     */
    private boolean exportOp;
    /**
     * 是否 AlgoX 模式下的详细优化模式
     */
    private boolean isAlgoXDetailOptimize = true;
    /**
     * 透视表行维度字段-列汇总对象
     */
    private ColumnSummaryInfo columnSummaryInfo;
    /**
     * 透视表列维度字段-行汇总对象
     */
    private RowSummaryInfo rowSummaryInfo;
    /**
     * 是否更新缓存分区
     */
    private boolean isUpdateCachePartition;

    /**
     * 结果集存储的实体名称
     */
    private String storeEntityNumber;

    /**
     * 关联结果集的列信息
     */
    private List<RptMetaFieldMap> storeFieldMapList;

    /**
     * 是否需要进行一次字段维度和指标的恢复
     */
    private boolean isTransferField = false;

    /**
     * 是否为es查询
     */
    private boolean esQuery = false;
    /**
     * es查询index
     **/
    private String esIndex;

    /**
     * 上次查询各 key 对应的最后排序值
     **/
    private Map<Integer, Object[]> objSortValueMap;
    /**
     * 上次查询各 key 对应的 afterKey
     **/

    private Map<Integer, Map<String,Object>> afterKeyMap;

    // es跳过查询大小
    private int esLimit;

    /**
     * 是否记录计算记录
     */
    private boolean recordCalRecord;
    /**
     * 是否特殊并发限制下的
     */
    private boolean concurrencyLimit;


    /**
     * Returns the paging size or offset kept for the Elasticsearch query; it is 0 until set.
     */
    public int getEsLimit() {
        return esLimit;
    }

    public void setEsLimit(int esLimit) {
        this.esLimit = esLimit;
    }

    /**
     * Keyed by an integer query key, each value holds the last sort values from the previous
     * query, so the next query can continue from there; the map is null until set.
     */
    public Map<Integer, Object[]> getObjSortValueMap() {
        return objSortValueMap;
    }

    public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
        this.objSortValueMap = objSortValueMap;
    }

    /**
     * Keyed the same way as objSortValueMap, each value is the afterKey map returned by the
     * previous query; the map is null until set.
     */
    public Map<Integer, Map<String,Object>> getAfterKeyMap() {
        return afterKeyMap;
    }

    public void setAfterKeyMap(Map<Integer, Map<String,Object>> afterKeyMap) {
        this.afterKeyMap = afterKeyMap;
    }

    public boolean isTransferField() {
        return isTransferField;
    }

    public void setTransferField(boolean transferField) {
        isTransferField = transferField;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * Creates an empty list the first time it is called and keeps it, so this never returns null
     * and additions to the returned list stay in this object.
     */
    public List<QFilter> getqFilterList() {
        if(qFilterList == null){
            qFilterList = new ArrayList<>(10);
        }
        return qFilterList;
    }

    /**
     * Stores the given reference with no copy; passing null makes the next getqFilterList call
     * start a new empty list.
     */
    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    /**
     * Creates the list on first use as getqFilterList does; both WithoutDp methods read through
     * this getter, so they never see null.
     */
    public List<ReportField> getRowFieldList() {
        if(rowFieldList == null){
            rowFieldList = new ArrayList<>(10);
        }
        return rowFieldList;
    }

    /**
     * Shares the caller's list; later changes to that list show up here and in every filtered view
     * built from it.
     */
    public void setRowFieldList(List<ReportField> rowFieldList) {
        this.rowFieldList = rowFieldList;
    }

    /**
     * 获取排除依赖字段后的行维度字段
     * @param containDependField 是否保留被非聚合指标字段依赖的字段
     */
    public List<ReportField> getRowFieldListWithoutDp(final boolean containDependField) {

        // When dependent fields are not wanted, every field flagged by isDependField is dropped
        // and the rest keep their order.
        if(!containDependField){
            return  getRowFieldList().stream().filter(field -> !field.isDependField()).collect(Collectors.toList());
        }
        // 依赖字段, 保证是依赖字段需要的内容，不被排除
        Set<String> dependFieldUk = new HashSet<>(16);
        // Collects the aliases that the NonAggregateIndexField entries of the row list depend on;
        // only row fields are scanned, so a dependency named only by a column field is not
        // counted.
        getRowFieldList().stream()
                .filter(rpt -> rpt instanceof NonAggregateIndexField)
                .map(rpt -> ((NonAggregateIndexField) rpt))
                .map(NonAggregateIndexField::getDependentFieldSet)
                .forEach(dependFieldUk::addAll);
        // Keeps normal fields, plus dependent fields whose alias some row index field needs.
        // Example: rows A (normal), B (dependent, alias "b"), C (dependent, alias "c"), N
        // (non-aggregate index depending on {"b"}). With true this gives [A, B, N]; with false it
        // gives [A, N].
        return getRowFieldList().stream().filter(field -> !field.isDependField() ||
                (field.isDependField() && dependFieldUk.contains(field.getFieldAlias()))).collect(Collectors.toList());
    }

    /**
     * Created on first use and kept, so the returned list can be changed in place like the row
     * list.
     */
    public List<ReportField> getColumnFieldList() {
        if(columnFieldList == null){
            columnFieldList = new ArrayList<>(10);
        }
        return columnFieldList;
    }

    public void setColumnFieldList(List<ReportField> columnFieldList) {
        this.columnFieldList = columnFieldList;
    }

    /**
     * Drops every column field flagged as a dependent field. There is no option to keep
     * dependencies here, unlike the row version.
     */
    public List<ReportField> getColumnFieldListWithoutDp(){
        return getColumnFieldList().stream().filter(field -> !field.isDependField()).collect(Collectors.toList());
    }

    public Long getAnObjRelId() {
        return anObjRelId;
    }

    public void setAnObjRelId(Long anObjRelId) {
        this.anObjRelId = anObjRelId;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    /**
     * Created on first use and kept; the result is never null even if nothing was ever set.
     */
    public List<TransposeConfigInfo> getTransposeConfigInfoList() {
        if(transposeConfigInfoList == null){
            transposeConfigInfoList = new ArrayList<>(10);
        }
        return transposeConfigInfoList;
    }

    public void setTransposeConfigInfoList(List<TransposeConfigInfo> transposeConfigInfoList) {
        this.transposeConfigInfoList = transposeConfigInfoList;
    }

    /**
     * Created on first use and kept, so the returned list can be changed in place.
     */
    public List<QFilter> getPresetIndexQFilters() {
        if(presetIndexQFilters == null){
            presetIndexQFilters = new ArrayList<>(10);
        }
        return presetIndexQFilters;
    }

    /**
     * A null argument leaves the current list as it is, rather than clearing it.
     */
    public void setPresetIndexQFiltersByCopy(List<QFilter> presetIndexQFilters) {
        if(presetIndexQFilters == null){
            return;
        }

        // Each filter is copied with QFilter.copy into a new list, so later changes to the
        // caller's filters do not reach this object.
        List<QFilter> copyQFilters = Lists.newArrayListWithExpectedSize(presetIndexQFilters.size());
        for(QFilter presetIndexQFilter : presetIndexQFilters){
            copyQFilters.add(presetIndexQFilter.copy());
        }

        // Replaces any existing list completely; earlier entries are not merged in.
        this.presetIndexQFilters = copyQFilters;
    }

    /**
     * Unlike the copying setter, this shares the caller's list and its QFilter objects, and a null
     * argument resets the field so the getter creates a new empty list.
     */
    public void setPresetIndexQFilters(List<QFilter> presetIndexQFilters) {
        this.presetIndexQFilters = presetIndexQFilters;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Each instance creates its own helper when it is built and keeps it for the instance's
     * lifetime, because the field is final and has no setter.
     */
    public CostTimeHelper getCostTimeHelper() {
        return costTimeHelper;
    }

    public boolean isAlgoX() {
        return isAlgoX;
    }

    public void setAlgoX(boolean algoX) {
        isAlgoX = algoX;
    }

    public boolean isAnObjPivot() {
        return isAnObjPivot;
    }

    public void setAnObjPivot(boolean anObjPivot) {
        isAnObjPivot = anObjPivot;
    }

    public AnalyseObjectPivotService getAnObjPivotService() {
        return anObjPivotService;
    }

    public void setAnObjPivotService(AnalyseObjectPivotService anObjPivotService) {
        this.anObjPivotService = anObjPivotService;
    }

    public List<QFilter> getJoinQFilterList() {
        if(joinQFilterList == null){
            joinQFilterList = new ArrayList<>(10);
        }
        return joinQFilterList;
    }

    public void setJoinQFilterList(List<QFilter> joinQFilterList) {
        this.joinQFilterList = joinQFilterList;
    }

    public boolean isHasOrderIdx() {
        return hasOrderIdx;
    }

    public void setHasOrderIdx(boolean hasOrderIdx) {
        this.hasOrderIdx = hasOrderIdx;
    }

    public boolean isRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public boolean isAlgoXDetailOptimize() {
        return isAlgoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        isAlgoXDetailOptimize = algoXDetailOptimize;
    }

    public ColumnSummaryInfo getColumnSummaryInfo() {
        return columnSummaryInfo;
    }

    public void setColumnSummaryInfo(ColumnSummaryInfo columnSummaryInfo) {
        this.columnSummaryInfo = columnSummaryInfo;
    }

    public RowSummaryInfo getRowSummaryInfo() {
        return rowSummaryInfo;
    }

    public void setRowSummaryInfo(RowSummaryInfo rowSummaryInfo) {
        this.rowSummaryInfo = rowSummaryInfo;
    }

    /**
     * Created on first use and kept; it is separate from qFilterList, so a change to one list does
     * not change the other.
     */
    public List<QFilter> getOriginFilters() {
        if(originFilters == null){
            originFilters = new ArrayList<>(10);
        }
        return originFilters;
    }

    public void setOriginFilters(List<QFilter> originFilters) {
        this.originFilters = originFilters;
    }

    public boolean isUpdateCachePartition() {
        return isUpdateCachePartition;
    }

    public void setUpdateCachePartition(boolean updateCachePartition) {
        isUpdateCachePartition = updateCachePartition;
    }

    public String getStoreEntityNumber() {
        return storeEntityNumber;
    }

    public void setStoreEntityNumber(String storeEntityNumber) {
        this.storeEntityNumber = storeEntityNumber;
    }

    /**
     * Created on first use and kept; it is empty until a store mapping is added or set.
     */
    public List<RptMetaFieldMap> getStoreFieldMapList() {
        if(storeFieldMapList == null){
            storeFieldMapList = new ArrayList<>(10);
        }
        return storeFieldMapList;
    }

    /**
     * Stores the reference as given; a null argument makes the next getter call create a new empty
     * list.
     */
    public void setStoreFieldMapList(List<RptMetaFieldMap> storeFieldMapList) {
        this.storeFieldMapList = storeFieldMapList;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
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

    public boolean isRecordCalRecord() {
        return recordCalRecord;
    }

    public void setRecordCalRecord(boolean recordCalRecord) {
        this.recordCalRecord = recordCalRecord;
    }

    public boolean isConcurrencyLimit() {
        return concurrencyLimit;
    }

    public void setConcurrencyLimit(boolean concurrencyLimit) {
        this.concurrencyLimit = concurrencyLimit;
    }

    public boolean isExportOp() {
        return exportOp;
    }

    public void setExportOp(boolean exportOp) {
        this.exportOp = exportOp;
    }

    @Override
    public String toString() {
        // Reads the fields directly instead of calling the getters, so it never creates the
        // on-demand lists, and any list whose getter was never called prints as null.
        return "ReportCalculateInfo{" +
                "costTimeHelper=" + costTimeHelper +
                ", reportType='" + reportType + '\'' +
                ", chartType='" + chartType + '\'' +
                ", qFilterList=" + qFilterList +
                ", joinQFilterList=" + joinQFilterList +
                ", originFilters=" + originFilters +
                ", presetIndexQFilters=" + presetIndexQFilters +
                ", rowFieldList=" + rowFieldList +
                ", columnFieldList=" + columnFieldList +
                ", anObjRelId=" + anObjRelId +
                ", reportId=" + reportId +
                ", transposeConfigInfoList=" + transposeConfigInfoList +
                ", adminOrgSummaryInfo=" + adminOrgSummaryInfo +
                ", pageId='" + pageId + '\'' +
                ", isAlgoX=" + isAlgoX +
                ", isAnObjPivot=" + isAnObjPivot +
                ", hasOrderIdx=" + hasOrderIdx +
                ", anObjPivotService=" + anObjPivotService +
                ", routeByBigData=" + routeByBigData +
                ", exportOp=" + exportOp +
                ", isAlgoXDetailOptimize=" + isAlgoXDetailOptimize +
                ", columnSummaryInfo=" + columnSummaryInfo +
                ", rowSummaryInfo=" + rowSummaryInfo +
                ", isUpdateCachePartition=" + isUpdateCachePartition +
                ", storeEntityNumber='" + storeEntityNumber + '\'' +
                ", storeFieldMapList=" + storeFieldMapList +
                ", isTransferField=" + isTransferField +
                ", esQuery=" + esQuery +
                ", esIndex='" + esIndex + '\'' +
                ", objSortValueMap=" + objSortValueMap +
                ", afterKeyMap=" + afterKeyMap +
                ", esLimit=" + esLimit +
                ", recordCalRecord=" + recordCalRecord +
                ", concurrencyLimit=" + concurrencyLimit +
                '}';
    }
}
