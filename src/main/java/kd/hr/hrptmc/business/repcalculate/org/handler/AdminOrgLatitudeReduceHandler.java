/*
 * Step in a chain of calculate handlers. For org summaries that include sub-orgs and are not shown
 * as a tree, it keeps only rows whose org ID is among the selected orgs. When grouping only by
 * org, it then takes the page set by setPagingConfig. All other cases pass the dataset to doNext
 * unchanged.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * @description 行政组织维度归并：包含下级组织且不树形显示时，数据按上级组织展开过，这里只留所选组织的行，
 * 仅按组织分组时再按设置的分页取当前页（其他分组已由计算算法分页）；其他情况原样交给下一个处理器
 */
public class AdminOrgLatitudeReduceHandler extends ReportCalculateHandler {

    /**
     * -1 means no paging; range is applied only when start >= 0 and limit > 0.
     */
    private int start = -1;

    private int limit = -1;

    public AdminOrgLatitudeReduceHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
    }

    /**
     * Returns this so it can be chained after construction; it must be called before doHandler for
     * paging to apply.
     */
    public AdminOrgLatitudeReduceHandler setPagingConfig(int start, int limit) {
        this.start = start;
        this.limit = limit;
        return this;
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        if (summaryInfo == null || summaryInfo.getTreeShow() || !summaryInfo.getIncludeSubOrg()) {
            return doNext(dataSet);
        }
        int orgIndex = dataSet.getRowMeta().getFieldIndex(summaryInfo.getAdminOrgSelectField(), false);
        List<Long> selected = summaryInfo.getAdminOrgIds();
        DataSet result = dataSet;
        // Without the org column or a non-empty selection, rows are not filtered, but paging may
        // still apply.
        if (orgIndex >= 0 && selected != null && !selected.isEmpty()) {
            RowMeta rowMeta = dataSet.getRowMeta();
            DataSetBuilder builder = Algo.create("hrptmc.AdminOrgLatitudeReduceHandler").createDataSetBuilder(rowMeta);
            for (Row row : dataSet) {
                Object org = row.get(orgIndex);
                // selected is a List, so contains scans it linearly for each row.
                if (org != null && selected.contains(((Number) org).longValue())) {
                    builder.append(DataSetTransUtil.values(row, rowMeta.getFieldCount()));
                }
            }
            result = builder.build();
        }
        // 仅按组织分组时算法未分页，在此取当前页；否则算法已取过当前页
        if (summaryInfo.isOnlyGroupOrg() && start >= 0 && limit > 0) {
            result = result.range(start, limit);
        }
        return doNext(result);
    }
}
