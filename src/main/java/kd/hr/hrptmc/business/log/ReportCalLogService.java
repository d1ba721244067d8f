/*
 * Records each report calculation as an "hrptmc_rptcallog" row built in stages. genRptCalLogDyo
 * creates the unsaved record with start time, user, trace id, calculation schema, query type and a
 * value-free rendering of the query filters. The setters add concurrency scene, business code and
 * id. asynSaveRptCalLog adds end time and result text and saves it on a thread pool. The setters
 * and the save ignore a null record, so callers can pass it through even when none was created.
 */
package kd.hr.hrptmc.business.log;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.CalculateStrategy;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class ReportCalLogService {
    /**
     * Log
     */
    private static final Log LOGGER  = LogFactory.getLog(ReportCalLogService.class);
    /**
     * 实体
     */
    public static final String RPTCALLOG_ENTITYNUMBER = "hrptmc_rptcallog";


    /**
     * The record is returned unsaved; it only reaches the database through asynSaveRptCalLog,
     * which must be called last.
     */
    public static DynamicObject genRptCalLogDyo(CalculateContext calculateContext) {
        CalculateStrategy calculate = calculateContext.getCalculate();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(RPTCALLOG_ENTITYNUMBER);
        DynamicObject dyo = serviceHelper.generateEmptyDynamicObject();
        ReportCalculateInfo calculateInfo = calculate.getCalculateInfo();
        dyo.set("report", calculateInfo.getReportId());
        dyo.set("anobj", calculateInfo.getAnObjRelId());
        dyo.set("starttime", new Date());
        dyo.set("user", RequestContext.get().getCurrUserId());
        dyo.set("traceid", RequestContext.get().getTraceId());
        // Only CalculateAlgoX instances are logged as "Algox"; every other strategy is logged as
        // "Algo".
        String calschema = (calculate instanceof CalculateAlgoX) ? "Algox" : "Algo";
        dyo.set("calschema", calschema);
        String querytype = calculateInfo.isExportOp() ? "expt" : "query";
        dyo.set("querytype", querytype);
        dyo.set("currlimit", calculateInfo.isConcurrencyLimit());
        HRComplexObjContext complexObjContext = calculate.getComplexObjContext();
        List<QFilter> qfilterList = complexObjContext.getQfilterList();
        // Filters are stored with their values replaced, e.g. a 1200-character rendering is cut to
        // its first 1000 characters plus "……".
        dyo.set("filterfield", subMaxText(qfiltersTransString(qfilterList), 1000));
        return dyo;
    }

    public static void setConcurrentParam(DynamicObject rptCalLogDyp, String sceneCode, String bizCode) {
        if (rptCalLogDyp == null) {
            return;
        }
        rptCalLogDyp.set("scenecode", sceneCode);
        rptCalLogDyp.set("bizcode", bizCode);
    }

    public static void setConcurrentId(DynamicObject rptCalLogDyp,String concurrentId) {
        if (rptCalLogDyp == null) {
            return;
        }
        rptCalLogDyp.set("concurrentid", concurrentId);
    }

    /***
     * 异步入库计算日志
     * @param rptCalLogDyp
     */
    public static void asynSaveRptCalLog(DynamicObject rptCalLogDyp, Date endCalTime, String queryResultDesc) {
        if (rptCalLogDyp == null) {
            return;
        }
        String traceId = RequestContext.get().getTraceId();
        LOGGER.info("asynSaveRptCalLog param:[queryResultDesc:{}, asynSaveRptCalLogTraceId:{}]", queryResultDesc, traceId);
        // The record is modified inside the task on the pool thread, so the caller should not
        // change it after this call. The trace id is captured beforehand because RequestContext is
        // read on the calling thread.
        ThreadPools.executeOnce("asynSaveRptCalLog", () -> {
            LOGGER.info("asynSaveRptCalLog trigger-asynSaveRptCalLogTraceId:{}", traceId);
            rptCalLogDyp.set("endtime", endCalTime);
            rptCalLogDyp.set("calresult", subMaxText(queryResultDesc, 500));
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(RPTCALLOG_ENTITYNUMBER);
            serviceHelper.saveOne(rptCalLogDyp);
        });
    }

    /**
     * 超长文本截取
     */
    private static String subMaxText(String text, int maxLength) {
        // The ellipsis is appended after truncation, so the returned text is two characters longer
        // than maxLength. Null or empty text is returned unchanged.
        if (HRStringUtils.isNotEmpty(text) && text.length() > maxLength) {
            return text.substring(0, maxLength) + "……";
        }
        return text;
    }


    private static class QFilterValClearFunction implements Function<QFilter, QFilter>{
        @Override
        public QFilter apply(QFilter qFilter) {
            // Overwrites the filter's value with "...", so the logged filter keeps its field and
            // operator but not the compared data.
            qFilter.__setValue("...");
            return qFilter;
        }
    }

    /**
     * Null entries stay null in the array at the same index.
     */
    private static QFilter[] copyQFilters(List<QFilter> qFilterList) {
        QFilter[] filterArrayCopy = new QFilter[qFilterList.size()];
        for (int i = 0; i < qFilterList.size(); i++) {
            QFilter qFilter = qFilterList.get(i);
            if (qFilter != null) {
                filterArrayCopy[i] = qFilter.copy();
            }
        }
        return filterArrayCopy;
    }

    public static String qfiltersTransString(List<QFilter> qfilterList) {
        if (qfilterList == null || qfilterList.size() == 0) {
            return  "";
        }

        // The value clearing runs on the results of copy() rather than on the list's own filters,
        // which remain in the calculation context.
        QFilter[] copyFilter = copyQFilters(qfilterList);
        QFilterValClearFunction qvcf = new QFilterValClearFunction();
        int n = copyFilter.length;

        for(int i = 0; i < n; ++i) {
            if (copyFilter[i] != null) {
                copyFilter[i] = copyFilter[i].trans(qvcf);
            }
        }
         // Null filters are rendered by Arrays.toString as "null", e.g. "[f1, null]". An empty or
         // null list returns "" from the check above, not "[]".
         return qfilterArrSerializedString(copyFilter);
    }

    private static String qfilterArrSerializedString(QFilter[] qFilters) {
        if (qFilters == null) {
            return "[]";
        } else {
            String[] strArr = new String[qFilters.length];

            for(int i = 0; i < qFilters.length; ++i) {
                QFilter qFilter = qFilters[i];
                if (qFilter != null) {
                    strArr[i] = qFilter.toString();
                }
            }

            return Arrays.toString(strArr);
        }
    }
}
