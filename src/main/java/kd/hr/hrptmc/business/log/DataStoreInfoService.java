/*
 * Writes one "hrptmc_datastoreinfo" record describing where a report's or analysis object's data
 * is stored, either on the caller's thread or as a one-off task on a thread pool. The record's
 * display name is not taken from the model. It is looked up from the report or analysis object
 * named by the model's data type.
 */
package kd.hr.hrptmc.business.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.log.DataStoreInfoModel;

/**
 * <p>数据存储信息日志服务</p>
 */
public class DataStoreInfoService {

    /**
     * Log
     */
    private static final Log LOGGER = LogFactory.getLog(DataStoreInfoService.class);
    /**
     * 实体
     */
    private static final String ENTITY_NUMBER = "hrptmc_datastoreinfo";

    /**
     * 生成数据存储日志并异步持久化到数据库
     */
    public static void asynSaveDataStoreInfo(DataStoreInfoModel dataStoreInfoModel) {
        // The trace id is read here on the calling thread and captured by the task, because the
        // pooled thread's RequestContext may carry a different trace. This lets the two log lines
        // be matched.
        String traceId = RequestContext.get().getTraceId();
        LOGGER.info("asynSaveDataStoreLog param:[dataStoreLogModel:{}, asynSaveDataStoreLogTraceId:{}]", dataStoreInfoModel, traceId);
        ThreadPools.executeOnce("asynSaveDataStoreLog", () -> {
            LOGGER.info("asynSaveDataStoreLog trigger-asynSaveDataStoreLogTraceId:{}", traceId);
            saveDataStoreInfo(dataStoreInfoModel);
        });
    }

    /**
     * Runs synchronously; in the asynchronous path the name lookup and the save both happen on the
     * pool thread, after asynSaveDataStoreInfo has returned.
     */
    public static void saveDataStoreInfo(DataStoreInfoModel dataStoreInfoModel) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        DynamicObject dyo = serviceHelper.generateEmptyDynamicObject();
        dyo.set("report", dataStoreInfoModel.getReportId());
        dyo.set("anobj", dataStoreInfoModel.getAnObjId());
        dyo.set("name", getInfoName(dataStoreInfoModel));
        dyo.set("datatype", dataStoreInfoModel.getDataType());
        dyo.set("biztype", dataStoreInfoModel.getBizType());
        dyo.set("cycle", dataStoreInfoModel.getCycle());
        dyo.set("storemode", dataStoreInfoModel.getStoreMode());
        dyo.set("storekey", dataStoreInfoModel.getStoreKey());
        serviceHelper.saveOne(dyo);
    }

    /**
     * Data type "report" resolves the name from "hrptmc_reportmanage" by the report id. Any other
     * value, including null, resolves it from "hrptmc_analyseobject" by the analysis-object id.
     */
    private static Object getInfoName(DataStoreInfoModel dataStoreInfoModel) {
        String entityNumber;
        Long pk;
        if ("report".equals(dataStoreInfoModel.getDataType())) {
            entityNumber = "hrptmc_reportmanage";
            pk = dataStoreInfoModel.getReportId();
        } else {
            entityNumber = "hrptmc_analyseobject";
            pk = dataStoreInfoModel.getAnObjId();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        DynamicObject dyo = serviceHelper.queryOne("name",pk);
        return dyo.get("name");
    }
}
