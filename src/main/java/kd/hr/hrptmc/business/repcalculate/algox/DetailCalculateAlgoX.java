/*
 * Builds the detail (row-by-row, not aggregated) report result, picking a default sort field when
 * the user gave none. When the context has no sort fields, a single ascending sort field is chosen
 * from the dimcount statistics before the query plan is made. The parent then runs the paged
 * query, and each row is mapped through the alias-to-unique-key function. Paging partitions are
 * read from the page cache before every query and written back after it only when the calculate
 * info asks for an update. This lets later page loads reuse the partitions found by an earlier
 * load.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.complexobj.paging.Partition;
import kd.hr.hrptmc.business.repcalculate.algox.func.algo.AlgoXAliasToUniqueKeyAlgoMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.query.QueryServiceFactory;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.CacheUtils;

public class DetailCalculateAlgoX extends CalculateAlgoX {
    /*查询详细信息计算时，
    如果未指定排序字段，会设置dimcount最高的字段为order by，
    分区信息缓存到pageCache中，
    后续加载时从pageCache中读取分区信息
    */
    private final String partitionCacheKey;
    /**
     * Gets an "order_" prefix so that the ordered partition list and the plain partition list sit
     * under separate keys in the same page cache.
     */
    private final String orderPartitionCacheKey;
    /**
     * Shared static helper over the hrptmc_dimcount entity, whose rows give a dimcount per table
     * name and field name.
     */
    private static final HRBaseServiceHelper DIM_COUNT_HELPER = new HRBaseServiceHelper("hrptmc_dimcount");

    public DetailCalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
        // False when there is no admin-org summary info. The flag feeds the cache key, so
        // partitions cached with sub-orgs included are kept apart from those cached without them.
        boolean isIncludeSubOrg = calculateInfo.getAdminOrgSummaryInfo() != null &&
                calculateInfo.getAdminOrgSummaryInfo().getIncludeSubOrg();
        partitionCacheKey = getPartitionCacheKey(calculateInfo, isIncludeSubOrg);
        orderPartitionCacheKey = "order_" + partitionCacheKey;
    }

    @Override
    public DataSet calculate(int start, int limit) {
        DataSet dataSet = super.queryOriginalDataSet(start, limit);
        // There is no grouping or reduce step here, unlike the summary and pivot paths. The page
        // from the parent is only re-keyed through the map function, which is built from the row
        // meta and the row field parser.
        dataSet = dataSet.map(new AlgoXAliasToUniqueKeyAlgoMapFunction(dataSet.getRowMeta(), calculateAlgoxParser.getRowFieldParser()));
        return dataSet;
    }

    @Override
    protected IReportQueryPlan getReportQueryPlan() {
        HRComplexObjContext complexObjContext = getComplexObjContext();
        List<SortFieldInfo> sortFieldInfoList = complexObjContext.getSortFieldInfoList();
        // A default sort is added only when the user set no sort field. It is appended to the list
        // the context returned, before the plan is built at the end.
        if (sortFieldInfoList.isEmpty()) {
            //从dimcount中获取最高的字段作为排序字段
            HRComplexObjFieldInfo highestDiffDim = getHighestDiffDim(complexObjContext);
            // This is null only when the context has no fields at all. In that case the plan is
            // built with no sort field.
            if (highestDiffDim != null) {
                SortFieldInfo sortFieldInfo = new SortFieldInfo();
                sortFieldInfo.setFieldAlias(highestDiffDim.getAlias());
                sortFieldInfo.setSeq(0);
                sortFieldInfo.setSortord(SortFieldInfo.SORTORD_ASC);
                sortFieldInfo.setDataType(highestDiffDim.getDataType());
                sortFieldInfoList.add(sortFieldInfo);
            }
        }
        // Must run after the sort list is settled, because the plan is built from this same
        // context.
        return QueryServiceFactory.getReportQueryPlanByALgoX(calculateInfo, complexObjContext);
    }

    @Override
    protected void beforeQuery() {
        super.beforeQuery();
        // Runs after the parent's setup. An empty page cache gives whatever list the cache utility
        // returns for a missing key.
        List<Partition> partitions = CacheUtils.getListFromPageCache(calculateInfo.getPageId(), partitionCacheKey, Partition.class);
        getComplexObjContext().addPartitions(partitions);

        List<Partition> orderPartitions = CacheUtils.getListFromPageCache(calculateInfo.getPageId(), orderPartitionCacheKey, Partition.class);
        getComplexObjContext().addOrderPartitions(orderPartitions);
    }

    @ExcludeFromJacocoGeneratedReport
    @Override
    protected void afterQuery() {
        super.afterQuery();
        // Without this flag the cache keeps the partitions from the earlier load, so later pages
        // still page the same way.
        if (calculateInfo.isUpdateCachePartition()) {
            CacheUtils.putPageCache(calculateInfo.getPageId(), partitionCacheKey, getComplexObjContext().getPartitions());
            CacheUtils.putPageCache(calculateInfo.getPageId(), orderPartitionCacheKey, getComplexObjContext().getOrderPartitions());
        }
    }

    /**
     * Returns the main-entity field with the highest dimcount. Failing that, it returns the
     * related-entity field with the highest dimcount, then the first main-entity field, then the
     * first related-entity field. It returns null only when the field list is empty.
     */
    private HRComplexObjFieldInfo getHighestDiffDim(HRComplexObjContext originalCompObj) {
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = originalCompObj.getComplexObjFieldInfoList();
        List<HRComplexObjJoinRelation> joinRelationList = originalCompObj.getJoinRelationList();
        // Joins are keyed by related-entity alias. If two joins share an alias, the later one
        // wins.
        Map<String, HRComplexObjJoinRelation> relEntityAliasToJoinRelMap = Maps.newHashMapWithExpectedSize(joinRelationList.size());
        for (HRComplexObjJoinRelation joinRelation : joinRelationList) {
            relEntityAliasToJoinRelMap.put(joinRelation.getRelEntityAlias(), joinRelation);
        }
        HRComplexObjFieldInfo firstMainEntityField = null;
        HRComplexObjFieldInfo firstRelEntityField = null;
        Set<String> tableNames = Sets.newHashSetWithExpectedSize(joinRelationList.size() + 1);
        Set<String> dbFieldNames = Sets.newHashSetWithExpectedSize(complexObjFieldInfoList.size());
        Map<String, HRComplexObjFieldInfo> tableFieldMap = Maps.newHashMapWithExpectedSize(complexObjFieldInfoList.size());
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        for (HRComplexObjFieldInfo fieldInfo : complexObjFieldInfoList) {
            // The alias prefix before the first dot decides whether a field is related. For
            // example, alias "org.name" gives "org", and the field counts as related only if a
            // join has relEntityAlias "org". An alias with no dot uses the whole alias.
            String relEntityAlias = fieldInfo.getAlias().split("\\.")[0];
            String fullPath = fieldInfo.getFullPath();
            HRComplexObjJoinRelation joinRelation = relEntityAliasToJoinRelMap.get(relEntityAlias);
            if (joinRelation != null) {
                // Drops the leading segment of the full path. For example, "org.number" becomes
                // "number", which is looked up under the related entity type's table alias. A path
                // with no dot is kept whole, because indexOf returns -1.
                String fieldName = fullPath.substring(fullPath.indexOf('.') + 1);
                dbFieldNames.add(fieldName);
                MainEntityType relMainEntityType = mainEntityTypeUtil.getMainEntityType(joinRelation.getRelEntityNumber());
                tableNames.add(relMainEntityType.getAlias());
                // The "table_field" key must match the key built from the dimcount rows in the
                // loop below.
                tableFieldMap.put(relMainEntityType.getAlias() + "_" + fieldName, fieldInfo);
                if (firstRelEntityField == null) {
                    firstRelEntityField = fieldInfo;
                }
            } else {
                // Main-entity fields keep the full path as is and use the context's entity table.
                dbFieldNames.add(fullPath);
                tableNames.add(originalCompObj.getEntityTable());
                tableFieldMap.put(originalCompObj.getEntityTable() + "_" + fullPath, fieldInfo);
                if (firstMainEntityField == null) {
                    firstMainEntityField = fieldInfo;
                }
            }
        }

        //dimcount 的查询条件
        QFilter tableNameQFilter = new QFilter("tablename", "in", tableNames);
        // The table and field filters are independent, so rows for table/field pairs that were
        // never selected can come back. Those rows are dropped by the tableFieldMap lookup below.
        tableNameQFilter.and("fieldname", "in", dbFieldNames);
        String selectFields = "tablename,fieldname,dimcount";
        DynamicObject[] dimCountDys = DIM_COUNT_HELPER.queryOriginalArray(selectFields, new QFilter[]{tableNameQFilter});

        HRComplexObjFieldInfo maxCountField = null;
        HRComplexObjFieldInfo maxRelCountField = null;
        // Both maximums start at 0, so only a positive dimcount can win. Ties keep the first row
        // returned. For example, main fields with counts 5 and 12 give the 12 field, even if a
        // related field has 300.
        int maxDimCount = 0;
        int maxRelDimCount = 0;
        for (DynamicObject dimCountDy : dimCountDys) {
            String fieldName = dimCountDy.getString("fieldname");
            String tableName = dimCountDy.getString("tablename");
            HRComplexObjFieldInfo fieldInfo = tableFieldMap.get(tableName + "_" + fieldName);
            if (fieldInfo != null) {
                // Classifies main versus related the same way as the first loop.
                String relEntityAlias = fieldInfo.getAlias().split("\\.")[0];
                HRComplexObjJoinRelation joinRelation = relEntityAliasToJoinRelMap.get(relEntityAlias);
                int realDimCount = dimCountDy.getInt("dimcount");
                if (joinRelation != null) {
                    if (maxRelDimCount < realDimCount) {
                        maxRelCountField = fieldInfo;
                        maxRelDimCount = realDimCount;
                    }
                } else {
                    if (maxDimCount < realDimCount) {
                        maxCountField = fieldInfo;
                        maxDimCount = realDimCount;
                    }
                }
            }
        }
        return maxCountField != null ? maxCountField : (maxRelCountField != null ? maxRelCountField :
                (firstMainEntityField != null ? firstMainEntityField : firstRelEntityField));
    }
}
