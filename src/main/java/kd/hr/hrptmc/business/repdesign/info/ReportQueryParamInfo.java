/*
 * Carries what one report query run needs: the report configuration, three lists of QFilter
 * conditions, paging values, cache and routing flags, and two integer-keyed maps of sort and
 * after-key values for continuing results. Constructors fill the configuration, the where-filter
 * list and the paging values; every other field is set through setters before the object is handed
 * on. The only method with logic is getStyleMap, which rebuilds a map from field alias to style
 * rules out of the configuration's row fields each time it is called.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;

public class ReportQueryParamInfo implements Serializable {

    /**
     * Because styleMap is transient, a deserialized copy holds null there until setStyleMap
     * supplies a map or getStyleMap rebuilds one, which it does only when the configuration has
     * rows.
     */
    private static final long serialVersionUID = 2722008718544421079L;

    /**
     * <pre>
     * 动态报表信息对象
     * </pre>
     */
    private ReportManageConfigInfo reportManageConfigInfo;

    /**
     * <pre>
     * 查询条件
     * </pre>
     */
    private List<QFilter> whereQFilter = Lists.newArrayListWithCapacity(10);

    /**
     * <pre>
     * 关联条件
     * </pre>
     */
    private List<QFilter> onQFilter = Lists.newArrayListWithCapacity(10);
    /**
     * 倒排索引查询条件
     */
    private List<QFilter> preIdxQFilter = Lists.newArrayListWithCapacity(10);

    /**
     * <pre>
     * 唯一行政组织参数
     * </pre>
     */
    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    /**
     * <pre>
     * 起始位置
     * </pre>
     */
    private int start;

    /**
     * <pre>
     * 每页显示条数
     * </pre>
     */
    private int limit;

    /**
     * <pre>
     * 页签标识
     * </pre>
     */
    private String pageId;

    /**
     * <pre>
     * 是否从缓存读取
     * </pre>
     */
    private boolean fromCache;

    /**
     * 用户显示方案ID
     */
    private long userDispScmId;

    /**
     * 是否使用算法X优化
     */
    private boolean algoXDetailOptimize = true;

    /**
     * <pre>
     * 是否走大数据路由
     * </pre>
     */
    private boolean routeByBigData;

    /**
     * 导出功能调用
     */
    private boolean exportOp;

    /**
     * 分组样式映射
     */
    private transient Map<String, List<ReportStyleMapInfo>> styleMap;

    /**
     * 图表类型
     */
    private String chartType;

    /**
     * 是否转置表格
     */
    private boolean isTransferField = false;

    /**
     * 是否使用了缓存
     */
    private boolean isDataStore = false;

    /**
     * 加载打开方式
     */
    private String reportCenterOpenFrom;

    /**
     * 订阅来源
     */
    private Long mySubscribeId;

    /**
     * 分享来源
     */
    private Long shareId;

    /**
     * 本次es查询后需要返回的afterKey的值
     */
    private Map<Integer, Object[]> objSortValueMap;

    /**
     * composite 多桶聚合会有存在 多个afterkey
     */
    private Map<Integer, Map<String, Object>> afterKeyMap;

    /**
     * 单次es查询的数据量
     */
    private int esLimit;

    /**
     * 是否记录查询记录
     */
    private boolean recordCalRecord;

    /**
     * 并发限制
     */
    private boolean concurrencyLimit;

    /**
     * 报表查询标识
     **/
    private String queryKey;

    /**
     * 是否查询缓存
     */
    private boolean queryCache;

    /**
     * No constructor sets it, so it reads 0 until setEsLimit is called.
     */
    public int getEsLimit() {
        return esLimit;
    }

    public void setEsLimit(int esLimit) {
        this.esLimit = esLimit;
    }

    /**
     * Returns the stored map itself, which is null until setObjSortValueMap is called; nothing
     * here creates or copies it.
     */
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

    /**
     * The accessors drop the "is" prefix of the field name, so JavaBeans-style tools see this as a
     * property named dataStore.
     */
    public boolean isDataStore() {
        return isDataStore;
    }

    public void setDataStore(boolean dataStore) {
        isDataStore = dataStore;
    }

    /**
     * Follows the same naming as dataStore: the bean property is transferField, backed by
     * isTransferField, and it defaults to false.
     */
    public boolean isTransferField() {
        return isTransferField;
    }

    public void setTransferField(boolean transferField) {
        isTransferField = transferField;
    }

    /**
     * Leaves the configuration null, so getStyleMap must not be called until
     * setReportManageConfigInfo has run; the three filter lists start empty.
     */
    public ReportQueryParamInfo() {
    }

    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo,
                                List<QFilter> qFilterList, int start, int limit) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        // The caller's list replaces the default empty list by reference, so changes made on
        // either side are seen by both, and a null argument makes getWhereQFilter return null.
        this.whereQFilter = qFilterList;
        this.start = start;
        this.limit = limit;
    }

    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo,
                                List<QFilter> qFilterList, int start, int limit,
                                AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.start = start;
        this.limit = limit;
    }


    /**
     * The argument order differs from the five-argument form: the organization summary comes
     * before start and limit. onQFilter and preIdxQFilter keep their empty defaults in every
     * constructor.
     */
    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo,
                                List<QFilter> qFilterList, AdminOrgSummaryInfo adminOrgSummaryInfo,
                                int start, int limit,
                                String pageId, boolean fromCache) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.start = start;
        this.limit = limit;
        this.pageId = pageId;
        this.fromCache = fromCache;
    }

    /**
     * 全局使用X算法（算法X）标识
     */
    private boolean algoX = false;

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * This flag is independent of getQueryCache and isDataStore; each is set on its own, and none
     * of them changes another.
     */
    public boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * This is a primitive long, so an unset value reads as 0, unlike mySubscribeId and shareId,
     * which are boxed and read as null.
     */
    public long getUserDispScmId() {
        return userDispScmId;
    }

    public void setUserDispScmId(long userDispScmId) {
        this.userDispScmId = userDispScmId;
    }

    public boolean getQueryCache() {
        return queryCache;
    }

    public void setQueryCache(boolean queryCache) {
        this.queryCache = queryCache;
    }

    /**
     * Starts as false from its field initializer, which Java runs before any constructor body even
     * though the field is declared after the constructors.
     */
    public boolean getAlgoX() {
        return algoX;
    }

    public void setAlgoX(boolean algoX) {
        this.algoX = algoX;
    }

    /**
     * Returns the list itself, so callers can add conditions to it directly; by default it is
     * empty, not null.
     */
    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }

    public boolean getRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public boolean isExportOp() {
        return exportOp;
    }

    public void setExportOp(boolean exportOp) {
        this.exportOp = exportOp;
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

    public Map<String, List<ReportStyleMapInfo>> getStyleMap() {
        // Dereferences reportManageConfigInfo first, so it must be non-null. When the rows are
        // null or empty, nothing is rebuilt, and the last value given to setStyleMap, or null, is
        // returned.
        if (!CollectionUtils.isEmpty(reportManageConfigInfo.getRows())) {

            // A new map replaces the old one on every call, so values from setStyleMap or an
            // earlier call are dropped; the capacity is the row count, and the map grows if merged
            // rows add more entries.
            styleMap = new HashMap<>(reportManageConfigInfo.getRows().size());
            for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
                // For a merged row, every field that ReportManageService.recursive passes to the
                // callback adds its alias and style list. A later field with the same alias
                // overwrites an earlier one, so two fields aliased "a" leave only the second one's
                // list.
                if (rowFieldInfo._isMerge()) {
                    ReportManageService
                            .recursive(rowFieldInfo._getChildFields(), (fieldInfo) -> styleMap
                                    .put(fieldInfo.getNumberAlias(), fieldInfo.getStyleMaps()));
                } else {
                    // A plain row contributes only its group-name field, keyed by that field's
                    // alias.
                    styleMap.put(rowFieldInfo.getGroupName().getNumberAlias(),
                            rowFieldInfo.getGroupName().getStyleMaps());
                }
            }

        }

        return styleMap;
    }

    /**
     * A value set here survives only while the configuration has no rows, since getStyleMap
     * otherwise rebuilds the map.
     */
    public void setStyleMap(Map<String, List<ReportStyleMapInfo>> styleMap) {
        this.styleMap = styleMap;
    }

    /**
     * Defaults to true, unlike the other flags, so it must be turned off explicitly.
     */
    public boolean getAlgoXDetailOptimize() {
        return algoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        this.algoXDetailOptimize = algoXDetailOptimize;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getReportCenterOpenFrom() {
        return reportCenterOpenFrom;
    }

    public void setReportCenterOpenFrom(String reportCenterOpenFrom) {
        this.reportCenterOpenFrom = reportCenterOpenFrom;
    }

    /**
     * The value is boxed, so null means unset, and unboxing a null result into a long throws.
     */
    public Long getMySubscribeId() {
        return mySubscribeId;
    }

    public void setMySubscribeId(Long mySubscribeId) {
        this.mySubscribeId = mySubscribeId;
    }

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    @Override
    public String toString() {
        // Reads styleMap directly instead of calling getStyleMap, so it prints the last built or
        // set map without triggering a rebuild; null fields print as "null".
        return "ReportQueryParamInfo{" +
                "reportManageConfigInfo=" + reportManageConfigInfo +
                ", whereQFilter=" + whereQFilter +
                ", onQFilter=" + onQFilter +
                ", preIdxQFilter=" + preIdxQFilter +
                ", adminOrgSummaryInfo=" + adminOrgSummaryInfo +
                ", start=" + start +
                ", limit=" + limit +
                ", pageId='" + pageId + '\'' +
                ", fromCache=" + fromCache +
                ", userDispScmId=" + userDispScmId +
                ", algoXDetailOptimize=" + algoXDetailOptimize +
                ", routeByBigData=" + routeByBigData +
                ", exportOp=" + exportOp +
                ", styleMap=" + styleMap +
                ", chartType='" + chartType + '\'' +
                ", isTransferField=" + isTransferField +
                ", isDataStore=" + isDataStore +
                ", reportCenterOpenFrom='" + reportCenterOpenFrom + '\'' +
                ", mySubscribeId=" + mySubscribeId +
                ", shareId=" + shareId +
                ", objSortValueMap=" + objSortValueMap +
                ", afterKeyMap=" + afterKeyMap +
                ", esLimit=" + esLimit +
                ", recordCalRecord=" + recordCalRecord +
                ", concurrencyLimit=" + concurrencyLimit +
                ", queryCache=" + queryCache +
                ", algoX=" + algoX +
                '}';
    }
}
