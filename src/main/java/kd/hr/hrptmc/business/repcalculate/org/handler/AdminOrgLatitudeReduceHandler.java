package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * @description 行政组织维度归并：包含下级组织且不树形显示时，数据按上级组织展开过，这里只留所选组织的行，
 * 再按设置的分页取当前页；其他情况原样交给下一个处理器
 */
public class AdminOrgLatitudeReduceHandler extends ReportCalculateHandler {

    private int start = -1;

    private int limit = -1;

    public AdminOrgLatitudeReduceHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
    }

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
        if (orgIndex >= 0 && selected != null && !selected.isEmpty()) {
            result.rows().removeIf(row -> row[orgIndex] == null || !selected.contains(((Number) row[orgIndex]).longValue()));
        }
        if (start >= 0 && limit > 0) {
            result = result.range(start, limit);
        }
        return doNext(result);
    }
}
