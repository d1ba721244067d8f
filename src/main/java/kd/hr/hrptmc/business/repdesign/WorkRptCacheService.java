/*
 * Keeps a per-user, per-page JSON snapshot of a work report's ReportInfo in T_HRPTMC_WORKRPTDATA
 * on the hmp route. Rows are keyed by work report id, current user and page id. Save inserts a
 * row, get reads one back and rebuilds its chart data, and clear deletes rows for several work
 * reports at once. Save always inserts and get reads only the first row returned, so clearing
 * before saving keeps one row per key.
 */
package kd.hr.hrptmc.business.repdesign;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.id.ID;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptBarChartResult;
import kd.hr.hrptmc.business.repdesign.info.chart.RptLineChartResult;
import kd.hr.hrptmc.business.repdesign.info.chart.RptPieChartResult;

/**
 * 报表设计缓存DB服务类
 *
 */
public class WorkRptCacheService {

    /**
     * JSON key of the chart data inside the serialized ReportInfo, read back in
     * getMulWork4DbCache.
     */
    private static final String CHART_RESULT="chartResult";

    /**
     * 删除数据库缓存
     * @param workRptIds
     * @param pageId
     */
    public static void clearMulWorkDbCache(List<String> workRptIds, String pageId){
        if(!CollectionUtils.isEmpty(workRptIds)){
            // bind every id and the page id as parameters instead of concatenating them into the SQL
            String placeholders = String.join(",", Collections.nCopies(workRptIds.size(), "?"));
            // Parameters must follow the placeholder order: all ids, then the user, then the page.
            // For example, two ids give "in (?,?)" and four parameters.
            List<Object> params = new ArrayList<>(workRptIds.size() + 2);
            for (String workRptId : workRptIds) {
                // Each id is trimmed and parsed, so a non-numeric id throws before any delete
                // runs.
                params.add(Long.valueOf(workRptId.trim()));
            }
            params.add(RequestContext.get().getCurrUserId());
            params.add(pageId);
            String clearSql = "delete from T_HRPTMC_WORKRPTDATA where fworkrptid in (" + placeholders + ")" + " and fuserid = ? and fpageid = ?";
            DB.execute(new DBRoute("hmp"),clearSql, params.toArray());
        }
    }

    /**
     * 保存数据库缓存
     * @param workRptId
     * @param reportInfo
     * @param pageId
     */
    public static void saveMulWorkDbCache(String workRptId, ReportInfo reportInfo, String pageId){
        // Nothing is written for an empty id; each call adds a new row with a generated FID and
        // the current time.
        if(IDStringUtils.idNotEmpty(workRptId)) {
            Object[] param = new Object[]{ID.genLongId(), Long.parseLong(workRptId), RequestContext.get().getCurrUserId(), SerializationUtils.toJsonString(reportInfo), new Date(), pageId};
            String sql = "INSERT INTO T_HRPTMC_WORKRPTDATA(FID,FWORKRPTID,FUSERID,FDATA,FCREATETIME,FPAGEID) VALUES (?,?,?,?,?,?)";
            DB.execute(new DBRoute("hmp"), sql, param);
        }
    }

    /**
     * 查询数据库缓存
     * @param workRptId
     * @param type
     * @param pageId
     * @return
     */
    public static ReportInfo getMulWork4DbCache(String workRptId, String type, String pageId){
        if(IDStringUtils.idNotEmpty(workRptId)) {
            String sql = "select fdata from T_HRPTMC_WORKRPTDATA where fworkrptid = ? and fuserid = ? and fpageid = ?";
            List<String> dataList = DB.query(new DBRoute("hmp"), sql, new Object[]{Long.parseLong(workRptId), RequestContext.get().getCurrUserId(), pageId}, rs -> {
                List<String> innerList = Lists.newArrayListWithExpectedSize(16);
                // Only the first matching row is read, even when several exist for the same key.
                if (rs.next()) {
                    innerList.add(rs.getString("fdata"));
                }
                return innerList;
            });
            if (!CollectionUtils.isEmpty(dataList)) {
                // The same JSON is parsed twice: once into ReportInfo, and once into a plain map
                // so the raw chartResult subtree can be taken out.
                ReportInfo reportInfo = SerializationUtils.fromJsonString(dataList.get(0), ReportInfo.class);
                Map<String,Object> reportInfoMap= SerializationUtils.fromJsonString(dataList.get(0), Map.class);
                // The chartResult subtree is re-serialized and read as a concrete class: "2" gives
                // a bar result, "3" a line result, "4" a pie result; any other type keeps the
                // chart result from the first parse.
                if("2".equals(type)){
                    Object chartResult = reportInfoMap.get(CHART_RESULT);
                    RptBarChartResult rptBarChartResult = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(chartResult),RptBarChartResult.class);
                    reportInfo.setChartResult(rptBarChartResult);
                }else if("3".equals(type)){
                    Object chartResult = reportInfoMap.get(CHART_RESULT);
                    RptLineChartResult rptLineChartResult = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(chartResult),RptLineChartResult.class);
                    reportInfo.setChartResult(rptLineChartResult);
                }else if("4".equals(type)){
                    Object chartResult = reportInfoMap.get(CHART_RESULT);
                    RptPieChartResult rptPieChartResult = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(chartResult),RptPieChartResult.class);
                    reportInfo.setChartResult(rptPieChartResult);
                }
                return reportInfo;
            }
        }
        // Null means the id was empty or no cached row exists.
        return null;
    }
}
