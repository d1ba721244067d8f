/*
 * Builds the administrative-organisation side of a report calculation. It asks the hrcs permission
 * service which orgs the user may see, and asks the haos structure service for the org rows under
 * the selected roots. It then links those rows into an AdminOrg tree that it stores on the
 * AdminOrgSummaryInfo. buildAdminOrgStructure must run before drill-down, because it fills the id
 * and long-number maps that adminOrgDrillDown reads to expand the selected org ids.
 * buildReportResult later hides the admin-org select column from the output row meta when no row
 * field displays the org. Finished results are kept per page id in a cache chosen by config, and
 * writes to it run asynchronously under a distributed lock.
 */
package kd.hr.hrptmc.business.repcalculate.org.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.cache.AdminOrgCacheConfig;
import kd.hr.hrptmc.business.repcalculate.org.cache.AdminOrgCacheFactory;
import kd.hr.hrptmc.business.repcalculate.org.cache.AdminOrgCacheInterface;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AuthorityInfo;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AdminOrgCalHelper {
    private static final Log LOGGER = LogFactory.getLog(AdminOrgCalHelper.class);

    /**
     * Entity number of the report preview page; buildAdminOrgStructure skips the permission lookup
     * for it, so a preview sees every org returned by the structure query.
     */
    private static final String META_NUMBER_HRPTMC_REPORT_PREVIEW = "hrptmc_report_preview";

    // 行政组织树数据写缓存的分布式锁前缀
    public static final String ADMIN_ORG_TREE_DATA_LOCK_PREFIX = "admin_org_tree_data_lock_prefix_";

    /**
     * 获取权限组织
     *
     * @return 权限组织结果
     */
    @ExcludeFromJacocoGeneratedReport
    public static AuthorizedOrgResult getAuthorityOrgResult(AuthorityInfo permItem) {
        // The single permItem date is passed as both the start and the end date, so permission is
        // checked for that one day; the unchecked cast throws ClassCastException if the service
        // returns another type.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSetWithDate",
                new Object[]{permItem.getUserId(), permItem.getAppId(), permItem.getEntityNumber(), permItem.getPermItemId(), permItem.getPropKey(), permItem.getDate(),
                        permItem.getDate()});
    }

    /**
     * 构造最终输出结果
     */
    public static ReportResult buildReportResult(ReportCalculateInfo reportCalculateInfo, String pageId, DataSet dataSet) {
        AdminOrgSummaryInfo adminOrgSummaryInfo = reportCalculateInfo.getAdminOrgSummaryInfo();
        List<ReportField> rowFieldListWithoutDp = reportCalculateInfo.getRowFieldListWithoutDp(false);

        // rowMeta starts as the data set's own meta and is replaced by a trimmed copy only when
        // the org column must be hidden; the data set given to CalResult.buildResult always keeps
        // every column.
        RowMeta rowMeta = dataSet.getRowMeta();
        if (adminOrgSummaryInfo != null && HRStringUtils.isNotEmpty(adminOrgSummaryInfo.getAdminOrgSelectField())) {
            int fieldIndex = rowMeta.getFieldIndex(adminOrgSummaryInfo.getAdminOrgSelectField(), false);
            // -1 means the select field is not a column of the data set, and then nothing is
            // trimmed.
            if (fieldIndex != -1) {
                boolean findAdminField = false;

                // 新增行维度保留行政组织
                if (reportCalculateInfo.getStoreFieldMapList() != null && !reportCalculateInfo.getStoreFieldMapList().isEmpty()) {
                    String adminOrgNameOrNumField = null;
                    List<ReportField> allFieldList = Lists.newArrayListWithExpectedSize(reportCalculateInfo.getRowFieldList().size());
                    allFieldList.addAll(reportCalculateInfo.getRowFieldList());
                    allFieldList.addAll(reportCalculateInfo.getColumnFieldList());
                    // Maps field alias to unique key; on a duplicate alias the first entry wins,
                    // and that is the row field because row fields are added before column fields.
                    Map<String, String> aliasUniqueKeyMap = allFieldList.stream().collect(Collectors.toMap(ReportField::getFieldAlias, ReportField::getUniqueKey, (k1, k2) -> k1));
                    for (RptMetaFieldMap rptMetaFieldMap : reportCalculateInfo.getStoreFieldMapList()) {
                        //说明这个是映射字段
                        if (HRStringUtils.equals(rptMetaFieldMap.getMetaFieldNumber(), adminOrgSummaryInfo.getAdminOrgSelectField())) {
                            //找到对应的字段，这里必须后坠
                            String suffix = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf("."));
                            // Replaces ".id" in the mapped alias with that suffix, e.g. "f1.id"
                            // becomes "f1.name", giving the alias of the display field to look for
                            // among the same mappings.
                            String originNum = rptMetaFieldMap.getFieldAlias().replace(".id", suffix);
                            String orgFiled;
                            for (RptMetaFieldMap metaFieldMap : reportCalculateInfo.getStoreFieldMapList()) {
                                if (HRStringUtils.equals(metaFieldMap.getFieldAlias(), originNum)) {
                                    //说明找到了对应的字段
                                    adminOrgNameOrNumField = metaFieldMap.getMetaFieldNumber();
                                    // Without a number alias, the unique key of a row or column
                                    // field whose alias is the meta number is used, and if there
                                    // is none the rebuilt alias itself is used.
                                    if (metaFieldMap.getFieldNumberAlias() == null) {
                                        // 为空，这里获取不到别名，可能是维度的字段，
                                        if (aliasUniqueKeyMap.get(metaFieldMap.getMetaFieldNumber()) == null) {
                                            orgFiled = originNum;
                                        } else {
                                            orgFiled = aliasUniqueKeyMap.get(metaFieldMap.getMetaFieldNumber());
                                        }
                                    } else {
                                        orgFiled = metaFieldMap.getFieldNumberAlias();
                                    }
                                    // Everything before the last dot becomes the prefix, e.g.
                                    // "a.b.name" gives "a.b"; it overwrites the prefix on the
                                    // summary info that CalResult.buildResult then receives.
                                    String orgFiledPrefix = orgFiled.substring(0, orgFiled.lastIndexOf("."));
                                    adminOrgSummaryInfo.setAdminOrgFieldPrefix(orgFiledPrefix);
                                    break;
                                }
                            }
                            // Only the first mapping whose meta number equals the select field is
                            // handled, whether or not its display counterpart was found.
                            break;
                        }
                    }
                    // If no counterpart was found, adminOrgNameOrNumField stays null, no alias
                    // equals it, and the column is dropped.
                    for (ReportField reportField : rowFieldListWithoutDp) {
                        if (reportField.getFieldAlias().equals(adminOrgNameOrNumField)) {
                            findAdminField = true;
                            break;
                        }
                    }
                } else {
                    // 旧方案行政组织
                    for (ReportField reportField : rowFieldListWithoutDp) {
                        // Old scheme: the org counts as shown when a row field alias is the stored
                        // prefix plus ".name" or ".number", e.g. "org.name".
                        if (reportField.getFieldAlias().equals(adminOrgSummaryInfo.getAdminOrgFieldPrefix() + ".name")
                                || reportField.getFieldAlias().equals(adminOrgSummaryInfo.getAdminOrgFieldPrefix() + ".number")) {
                            findAdminField = true;
                            break;
                        }
                    }
                }

                if (!findAdminField) {
                    // 配置不含行政组织展示字段
                    Field[] fields = rowMeta.getFields();
                    List<Field> newFields = Lists.newArrayList(fields);
                    // Removal is by index on a copy of the field array, so only the meta handed to
                    // ReportResult loses the column.
                    newFields.remove(fieldIndex);
                    rowMeta = new RowMeta(newFields.toArray(new Field[0]));
                }
            }
        }

        CalResult calResult = CalResult.buildResult(adminOrgSummaryInfo, pageId, dataSet);
        return new ReportResult(rowMeta, calResult);
    }

    /**
     * 构造行政组织结构
     */
    public static boolean buildAdminOrgStructure(ReportCalculateInfo calculateInfo) {
        // adminOrgSummaryInfo is dereferenced without a check, so callers must only call this when
        // the report has admin-org summary info.
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        List<Long> rootOrgIds = adminOrgSummaryInfo.getAdminOrgIds();
        Date date = adminOrgSummaryInfo.getDate();
        if (date == null) {
            // With no query date, the structure is fetched as of the moment of the call.
            date = new Date(); // 当日
        }

        // Opens a nested timing scope; each logCost below records one phase: the permission
        // lookup, then the structure query, then the tree build.
        calculateInfo.getCostTimeHelper().nestedStart(false);

        // 获取权限组织
        AuthorityInfo authorityInfo = adminOrgSummaryInfo.getAuthorityInfo();
        List<Long> authorityOrgIds = null;
        // authorityOrgIds stays null, meaning no permission filter, when there is no authority
        // info, on the preview page, when the service returns null, or when the user has all-org
        // permission.
        if (authorityInfo != null && !META_NUMBER_HRPTMC_REPORT_PREVIEW.equals(authorityInfo.getEntityNumber())) {
            AuthorizedOrgResult authorizedOrgResult = getAuthorityOrgResult(authorityInfo);
            if (authorizedOrgResult != null && !authorizedOrgResult.isHasAllOrgPerm()) {
                authorityOrgIds = authorizedOrgResult.getHasPermOrgs();
            }
        }

        //获取行政组织结构方案
        Long admOrgArchitectureId = adminOrgSummaryInfo.getAdmOrgArchitectureId();
        if (admOrgArchitectureId == null) {
            // Same fallback scheme id that AdminOrgStructHelper returns when nothing is
            // configured.
            admOrgArchitectureId = 1010L;
        }

        Integer querySubLevel = adminOrgSummaryInfo.getQuerySubLevel();
        LOGGER.info("adminOrg_batchGetAllSubOrg_querySubLevel={}", querySubLevel);

        // Depth sent to the structure query is 15 unless the view is flat and excludes sub orgs,
        // in which case querySubLevel is used; tree views and sub-org inclusion always fetch 15
        // levels.
        int level = 15;
        if (!adminOrgSummaryInfo.getTreeShow() && !adminOrgSummaryInfo.getIncludeSubOrg() && querySubLevel != null) {
            level = querySubLevel;
        }

        Map<String, Map<String, Object>> orgResults = null; // 计算结果

        calculateInfo.getCostTimeHelper().logCost("adminOrg_getAuthorityOrgIds", true, "adminOrg_getAuthorityOrgIds");

        // 按结构方案和层级查询组织信息，每个值为一行组织属性
        LOGGER.info("adminOrg_batchGetAllSubOrg_rootOrgIds={}", rootOrgIds);
        LOGGER.info("adminOrg_batchGetAllSubOrg_admOrgArchitectureId={}", admOrgArchitectureId);
        // Only the values of the result map are used, one attribute map per org; a null or empty
        // result returns false and leaves the summary info unchanged.
        orgResults = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStructProjectService",
                "queryStructInfoByProIdAndLevel", new Object[]{rootOrgIds, date, admOrgArchitectureId, level});

        calculateInfo.getCostTimeHelper().logCost("adminOrg_batchGetAllSubOrg", true, "adminOrg_batchGetAllSubOrg");

        // 构建组织结构树 转换映射关系
        if (orgResults != null && !orgResults.isEmpty()) {
            LOGGER.info("adminOrg_batchGetAllSubOrg_get_result_size_is_{}", orgResults.size());
            Map<Long, AdminOrg> orgMap = Maps.newHashMapWithExpectedSize(orgResults.size());
            Map<String, AdminOrg> longNumberOrgMap = Maps.newHashMapWithExpectedSize(orgResults.size());
            // Holds children whose parent row has not been read yet, keyed by parent id, because
            // the rows can arrive in any order.
            Map<Long, List<AdminOrg>> childOrgList = Maps.newHashMapWithExpectedSize(orgResults.size()); // 上下级关系处理Map
            for (Map<String, Object> row : orgResults.values()) {
                Long orgId = (Long) row.get("boid");
                AdminOrg org = new AdminOrg();
                org.setOrgId(orgId);
                org.setOrgNumber((String) row.get("number"));
                org.setOrgName((String) row.get("name"));
                org.setParentOrgId((Long) row.get("parentorg"));
                org.setStructLongNumber((String) row.get("structlongnumber"));
                // Adopts children that arrived earlier and clears their pending entry; if there
                // are none this sets null, which getSubOrgIds tolerates, and what stays pending at
                // the end are orgs whose parent is outside the result.
                org.setChildOrgList(childOrgList.remove(orgId));
                orgMap.put(orgId, org);

                // Orgs are assumed unique by id and long number; a duplicate overwrites the
                // earlier entry in each map.
                longNumberOrgMap.put(org.getStructLongNumber(), org);

                AdminOrg parentOrg = orgMap.get(org.getParentOrgId());
                // Example: child C of P read before P is stored under key P here, and P picks that
                // list up at the remove above; putIfAbsent followed by computeIfPresent appends C
                // to a new or an existing list.
                if (parentOrg == null) { // 未找到父级 先挂起
                    childOrgList.putIfAbsent(org.getParentOrgId(), Lists.newArrayListWithExpectedSize(10));
                    childOrgList.computeIfPresent(org.getParentOrgId(), (key, value) -> {
                        value.add(org);
                        return value;
                    });
                } else {
                    parentOrg.addChildOrg(org);
                }
            }

            if (authorityOrgIds != null) {
                // Drops permitted ids that are not in the fetched structure; this mutates the list
                // returned by the permission service before it is stored as a set.
                authorityOrgIds.removeIf(orgId -> !orgMap.containsKey(orgId));
                adminOrgSummaryInfo.setAuthorityOrgIds(Sets.newHashSet(authorityOrgIds));
            }
            adminOrgSummaryInfo.setAdminOrgIdMap(orgMap);
            adminOrgSummaryInfo.setAdminLongNumberMap(longNumberOrgMap);

            // Drill-down runs last because it reads the id map stored just above.
            adminOrgDrillDown(adminOrgSummaryInfo); // 处理下钻
            calculateInfo.getCostTimeHelper().logCost("adminOrg_buildStructure", "adminOrg_buildStructure");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取已固化好的计算结果
     */
    @ExcludeFromJacocoGeneratedReport
    public static ReportResult getCacheCalResult(String pageId, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        try {
            // Any failure in the cache is logged and returned as null, the same value the caller
            // gets when nothing is cached.
            return getAdminOrgCache().getCacheCalResult(pageId, adminOrgSummaryInfo);
        } catch (Exception e) {
            LOGGER.error("AdminOrgCalHelper_getCacheCalResult_error_pageId_{}_{}", pageId,
                    ExceptionUtils.getStackTrace(e));
            return null;
        }
    }

    /**
     * 固化计算好行政组织结构的结果
     */
    public static void putCalResultIntoCache(String pageId, RowMeta rowMeta, List<CalResult> calResults) {
        RptThreadTaskType taskType = new RptThreadTaskType(RptThreadTaskTypeEnum.ADMINORG_CAL);
        // The write runs on the HR thread pool and this method returns at once; the request and
        // operation contexts are read now, on the caller's thread, and passed to the task. The
        // per-page lock serialises writes for one page and is released by try-with-resources, and
        // errors are only logged, so a failed write never reaches the caller.
        HRThreadExecutorService.execute(() -> {
            try (DLock lock = DLock.create(ADMIN_ORG_TREE_DATA_LOCK_PREFIX + pageId)) {
                lock.lock();
                getAdminOrgCache().putCalResultIntoCache(pageId, rowMeta, calResults);
            } catch (Exception e) {
                LOGGER.error("AdminOrgCalHelper_putCalResultIntoCache_error_pageId_{}_{}", pageId,
                        ExceptionUtils.getStackTrace(e));
            }
        }, taskType, RequestContext.get(), OperationContext.get());
    }

    /**
     * Returns false both when the cache reports false and when clearing throws.
     */
    public static boolean cleanCalResultCache(String pageId) {
        try {
            return getAdminOrgCache().cleanCalResultCache(pageId);
        } catch (Exception e) {
            LOGGER.error("AdminOrgCalHelper_cleanCalResultCache_error_pageId_{}_{}", pageId,
                    ExceptionUtils.getStackTrace(e));
            return false;
        }
    }

    private static AdminOrgCacheInterface getAdminOrgCache() {
        // The cache is looked up from the factory and config on every call; no instance is held in
        // a field.
        return AdminOrgCacheFactory.getAdminOrgCache(AdminOrgCacheConfig.getAdminOrgCacheConfig());
    }

    /**
     * 根据下钻层次重新计算筛选的行政组织列表
     */
    @ExcludeFromJacocoGeneratedReport
    private static void adminOrgDrillDown(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        if (adminOrgSummaryInfo == null) {
            return;
        }
        Integer querySubLevel = adminOrgSummaryInfo.getQuerySubLevel();
        // Without querySubLevel the selected ids stay as they are and no original selection is
        // recorded.
        if (querySubLevel == null) {
            return;
        }
        // 存在下钻：根据querySubLevel递归获取子组织ID
        List<Long> adminOrgIds = adminOrgSummaryInfo.getAdminOrgIds(); //前台选择的组织
        Map<Long, AdminOrg> adminOrgIdMap = adminOrgSummaryInfo.getAdminOrgIdMap();
        Set<Long> newAdminOrgSet = Sets.newHashSetWithExpectedSize(16);
        // Example: selecting A with querySubLevel 1 gives A plus its direct children; with 0 it
        // gives only A.
        for (Long adminOrgId : adminOrgIds) {
            // 需要判空，请求的组织可能不在当前结构里面
            AdminOrg parentOrg = adminOrgIdMap.get(adminOrgId);
            // Selected ids missing from the fetched structure contribute nothing and so vanish
            // from the new list.
            if (parentOrg != null) {
                Set<Long> subOrgIds = getSubOrgIds(parentOrg, querySubLevel);
                newAdminOrgSet.addAll(subOrgIds);
            }
        }
        // 保留原始的汇总范围
        adminOrgSummaryInfo.setOriginalSelectAdminOrgIds(adminOrgIds);
        // The new list comes from a hash set, so its order does not follow the selection order.
        adminOrgSummaryInfo.setAdminOrgIds(Lists.newArrayList(newAdminOrgSet));
    }

    /**
     * 查询指定级别的下级组织（按level递归）
     */
    @ExcludeFromJacocoGeneratedReport
    private static Set<Long> getSubOrgIds(AdminOrg parentOrg, int subLevel) {
        // Collects the org and its descendants down to subLevel levels, e.g. 2 gives children and
        // grandchildren; the level drops by one on each recursion, and the linked set keeps
        // discovery order and drops duplicates.
        Set<Long> subOrgIds = Sets.newLinkedHashSetWithExpectedSize(16);
        subOrgIds.add(parentOrg.getOrgId());
        if (subLevel > 0) {
            --subLevel;
            List<AdminOrg> childOrgList = parentOrg.getChildOrgList();
            if (childOrgList != null) {
                for (AdminOrg childOrg : childOrgList) {
                    subOrgIds.add(childOrg.getOrgId());
                    subOrgIds.addAll(getSubOrgIds(childOrg, subLevel));
                }
            }
        }
        return subOrgIds;
    }
}
