/*
 * Builds a tree of per-organization summary rows that mirrors the admin-org hierarchy in
 * AdminOrgSummaryInfo. buildResult copies each dataset row into a map keyed by org ID. build then
 * walks down from the root org, attaching each org's row, or null, and recursing into its
 * children. The tree may be written to the page cache. Readers trim its depth later with
 * cutLevelData, which overwrites childResultList, the only field that can change after
 * construction.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 一个行政组织的计算结果：该组织汇总行的值与下级组织的结果
 */
public class CalResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long orgId;

    private final String orgName;

    /**
     * 汇总后该组织的一行，按数据集的列顺序；组织无数据时为 null
     */
    private final Object[] rowData;

    /**
     * Not final because cutLevelData sets it to null to drop every level below this node.
     */
    private List<CalResult> childResultList;

    public CalResult(long orgId, String orgName, Object[] rowData, List<CalResult> childResultList) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.rowData = rowData;
        this.childResultList = childResultList;
    }

    /**
     * 按组织结构把汇总数据挂到根组织的结果树上（数据集每行以行政组织字段的组织ID对应组织），需要时写入页面缓存
     */
    public static CalResult buildResult(AdminOrgSummaryInfo summaryInfo, String pageId, DataSet dataSet) {
        Map<Long, Object[]> orgRowMap = new HashMap<>(16);
        int orgIndex = dataSet.getRowMeta().getFieldIndex(summaryInfo.getAdminOrgSelectField(), false);
        for (Row row : dataSet) {
            // Rows are skipped when the org column is absent (index -1) or the org is null; if two
            // rows share an org ID, the later row replaces the earlier one.
            if (orgIndex >= 0 && row.get(orgIndex) != null) {
                // The values are copied into a plain array, so the stored row does not depend on
                // the dataset's Row object.
                Object[] values = new Object[dataSet.getRowMeta().getFieldCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.get(i);
                }
                orgRowMap.put(((Number) row.get(orgIndex)).longValue(), values);
            }
        }
        long rootOrgId = summaryInfo._getRootOrgId();
        // A root ID of 0 means unset and falls back to the platform's root org.
        rootOrgId = rootOrgId == 0L ? OrgUnitServiceHelper.getRootOrgId() : rootOrgId;
        AdminOrg rootOrg = summaryInfo.getAdminOrgIdMap().get(rootOrgId);
        // If the root is not in the org map, the result is null and nothing is cached.
        CalResult result = rootOrg == null ? null : build(rootOrg, orgRowMap);
        if (result != null && summaryInfo.getInsertCache()) {
            AdminOrgCalHelper.putCalResultIntoCache(pageId, dataSet.getRowMeta(), Collections.singletonList(result));
        }
        return result;
    }

    /**
     * Depth-first copy of the org tree: every org gets a node, even when orgRowMap has no row for
     * it, in which case its rowData is null.
     */
    private static CalResult build(AdminOrg org, Map<Long, Object[]> orgRowMap) {
        List<CalResult> children = new ArrayList<>();
        if (org.getChildOrgList() != null) {
            for (AdminOrg child : org.getChildOrgList()) {
                children.add(build(child, orgRowMap));
            }
        }
        return new CalResult(org.getOrgId(), org.getOrgName(), orgRowMap.get(org.getOrgId()), children);
    }

    /**
     * 汇总设计的行政组织粒度，即返回的下级层数；未设置时为 null，返回全部层级
     */
    public static Integer getReturnLevel(AdminOrgSummaryInfo summaryInfo) {
        return summaryInfo.getSummaryLevel();
    }

    /**
     * 按返回层数裁剪下级：cut 为 true 时去掉该结果的全部下级，否则下一层的层数减一
     */
    public static void cutLevelData(CalResult calResult, Integer returnLevel, boolean cut) {
        // Trace with returnLevel 3 and cut false: children are called with (2, false),
        // grandchildren with (1, true). Grandchildren stay in their parents' lists but lose all
        // their own children.
        if (cut) {
            calResult.childResultList = null;
            return;
        }
        // A null level means no trimming.
        if (returnLevel == null || calResult.childResultList == null) {
            return;
        }
        for (CalResult child : calResult.childResultList) {
            cutLevelData(child, returnLevel - 1, returnLevel - 1 <= 1);
        }
    }

    public long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public Object[] getRowData() {
        return rowData;
    }

    public List<CalResult> getChildResultList() {
        return childResultList;
    }
}
