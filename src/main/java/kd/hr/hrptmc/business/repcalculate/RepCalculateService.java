/*
 * Runs a report calculation and shapes its result. It builds or reuses a CalculateContext, and may
 * switch the plain Algo strategy to an AlgoX strategy when a background row count is too large or
 * does not arrive in time. It then takes a concurrency slot, calculates the page and passes the
 * result through org-group, org-latitude-reduce and non-aggregate handlers. After that it drops
 * dependency-only columns, lets extension plugins replace the result and strips index suffixes.
 * Count and total calculations build their own context on a shallow copy of the
 * ReportCalculateInfo, so they never change the lists of the shared one.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.xdb.QueryTimeout;
import kd.hr.hbp.business.extpoint.report.cal.IReportCustomCalPlugin;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.log.ReportCalLogService;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.DetailCalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.ReportFieldDivideHelper;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoXFactory;
import kd.hr.hrptmc.business.repcalculate.func.algo.RemoveIndexSuffixFunction;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgGroupHandler;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgLatitudeReduceHandler;
import kd.hr.hrptmc.business.repcalculate.utils.ConcurrencyLimiterUtil;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldMethodInvokeUtil;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repcalculate.utils.RptAcquireFailedException;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;

public class RepCalculateService {

    //region properties
    private static final Log LOGGER = LogFactory.getLog(RepCalculateService.class);

    /**
     * Row-count threshold read by mayBeCalculateByAlgox. A pre-count above 1,000,000, or no count
     * at all, switches the context to an AlgoX strategy. Nothing in this class reassigns it.
     */
    private int algoMaxDataSize = 1000000;
    private final ReportCalculateInfo calculateInfo;
    /**
     * Context shared across calls. It stays null until the first calculate call or a setter or
     * constructor supplies one. After that, calculate reuses it, so state such as a strategy
     * chosen by routing carries over to later calls.
     */
    private CalculateContext globalContext = null;
    //endregion

    //region construct
    public RepCalculateService(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
    }

    public RepCalculateService(ReportCalculateInfo calculateInfo, CalculateContext globalContext) {
        this.calculateInfo = calculateInfo;
        this.globalContext = globalContext;
    }
    //endregion

    //region calculate
    public DataSet calculate(int start, int limit) {

        // Opens a timing scope; each logCost call below records one phase of this calculation
        // against it.
        calculateInfo.getCostTimeHelper().nestedStart(false);

        LOGGER.info("[repcalculate] calculate param[start:{}, limit:{}, calculateInfo:{}]",
                start, limit, calculateInfo);
        //build CalculateContext
        CalculateContext calculateContext;
        // Reusing the stored context means any fields it keeps from an earlier run are still
        // present, which is why the alterable fields are cleared right after.
        if (globalContext != null) {
            calculateContext = globalContext;
        } else {
            calculateContext = new CalculateContext(calculateInfo);
            globalContext = calculateContext;
        }
        LOGGER.info("[repcalculate] HRComplexObjContext:{}]", calculateContext.getComplexObjContext());
        // Cleared before the calculation and again after the handlers, so alterable fields from an
        // earlier run or from the pre-count do not leak into this one.
        calculateContext.getComplexObjContext().clearAlterAbleField();

        calculateInfo.getCostTimeHelper().logCost("buildCalculateContext", true, "buildCalculateContext");

        DynamicObject rptCalLogDyo = null;
        String queryResultDesc = "success";
        try {
            // The log object is needed whenever limiting is on, even if recording is off, because
            // acquireConCurrLimit writes the scene code and concurrent ID into it.
            if (calculateInfo.isRecordCalRecord() || calculateInfo.isConcurrencyLimit()) {
                rptCalLogDyo = ReportCalLogService.genRptCalLogDyo(calculateContext);
            }
            // Routing is tried only while the context still holds a CalculateAlgo; a context
            // already on AlgoX or another strategy is left as it is.
            if (calculateInfo.isRouteByBigData() && calculateContext.getCalculate() instanceof CalculateAlgo) {
                mayBeCalculateByAlgox(calculateContext);
            }

            // Must come after routing, because the scene code chosen inside depends on the
            // strategy class the context ends up with.
            acquireConCurrLimit(calculateContext, rptCalLogDyo);

            //calculate dataSet
            DataSet resultDataSet = calculateContext.calculate(start, limit);
            calculateInfo.getCostTimeHelper().logCost("RepCalculateCost", true, "RepCalculateCost");

            //rowfield dataset nonagg handle
            ReportCalculateHandler.Builder builder = new ReportCalculateHandler.Builder();
            // Handlers run in the order added: admin-org grouping, then latitude reduction using
            // the same start and limit as the page, then non-aggregate index computation with the
            // shared complex-object context.
            builder.addHandler(new AdminOrgGroupHandler(calculateInfo)).addHandler(new AdminOrgLatitudeReduceHandler(calculateInfo).setPagingConfig(start, limit)).addHandler(new NonAggregateIndexHandler(calculateInfo, calculateContext.getComplexObjContext()));
            resultDataSet = builder.build().doHandler(resultDataSet);

            //remove dependFields
            resultDataSet = removeDependFields(resultDataSet);

            // Clears alterable fields the handlers may have set, so a reused context starts clean
            // next time.
            calculateContext.getComplexObjContext().clearAlterAbleField();
            calculateInfo.getCostTimeHelper().logCost("nonAggAndOrgGroupCost", true, "nonAggAndOrgGroupCost");

            // Plugins see the result while index suffixes are still on the column names; suffixes
            // are removed only on the final line.
            resultDataSet = doAfterCalDataSet(resultDataSet, calculateContext.getComplexObjContext());
            calculateInfo.getCostTimeHelper().logCost("doAfterCalDataSet", "doAfterCalDataSet");

            // Returns a copy of the suffix-stripped set.
            return removeIndexSuffix(resultDataSet).copy();
        } catch (KDBizException kdBizException) {
            // Each catch sets the outcome text that the finally block writes into the calculation
            // log; a "fail:" prefix marks errors.
            queryResultDesc = "fail:" + kdBizException.getMessage();
            LOGGER.error("repcalculate service error:", kdBizException);
            throw kdBizException;
        } catch (NullPointerException npe) {
            queryResultDesc = "fail:NullPointerException";
            LOGGER.error("repcalculate service error:", npe);
            throw new KDBizException(String.format(ResManager.loadKDString("计算服务异常:%s。", "RepCalculateService_0", "hrmp-hrptmc-business", new Object[0]), RequestContext.get().getTraceId()));
        } catch (RptAcquireFailedException acquireFailedException) {
            queryResultDesc = "concurrencyLimit";
            LOGGER.warn("repcalculate service fail:{}", queryResultDesc);
            throw new KDBizException(ResManager.loadKDString("服务繁忙，请稍后重试。", "RepCalculateService_1", "hrmp-hrptmc-business", new Object[0]));
        }catch (Exception e) {
            queryResultDesc = "fail:" + e.getMessage();
            LOGGER.error("repcalculate service error:", e);
            throw new KDBizException(String.format(ResManager.loadKDString("计算服务异常:%s。", "RepCalculateService_0", "hrmp-hrptmc-business", new Object[0]), e.getMessage()));
        } finally {
            // Runs on success and on every failure path, so each attempt gets its end time and
            // outcome written; rptCalLogDyo is still null when neither recording nor limiting is
            // on.
            ReportCalLogService.asynSaveRptCalLog(rptCalLogDyo, new Date(), queryResultDesc);
            // The ID is cleared after release because acquireConCurrLimit only acquires when the
            // context has no ID, so the next call on a reused context gets a fresh slot.
            ConcurrencyLimiterUtil.release(calculateContext.getConcurrentID());
            calculateContext.setConcurrentID(null);
        }
    }

    private void acquireConCurrLimit(CalculateContext calculateContext, DynamicObject rptCalLogDyo) throws RptAcquireFailedException {
        // Acquires only when limiting is on and the context holds no ID yet.
        if (calculateInfo.isConcurrencyLimit() && HRStringUtils.isEmpty(calculateContext.getConcurrentID())) {
            CalculateStrategy calculate = calculateContext.getCalculate();

            String sceneCode;
            //导出查询
            if (calculateInfo.isExportOp()) {
                sceneCode = "LIMITS_REPORT_EXPORT_HRMP_HRREPORT";
            } else if (calculate instanceof CalculateAlgoX) {
                sceneCode = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGOX";
            } else if (calculate instanceof DetailCalculateAlgo) {
                sceneCode = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_DETAIL";
            } else {
                sceneCode = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_SUMM";
            }
            String bizCode = "RPT_CAL";
            // Scene and biz code are written into the log before acquiring, so the entry names the
            // scene even when acquisition throws.
            ReportCalLogService.setConcurrentParam(rptCalLogDyo, sceneCode, bizCode);
            String concurrentID = ConcurrencyLimiterUtil.getConcurrentID(sceneCode, "RPT_CAL");
            // Reached only if getConcurrentID returned; if it throws, the context keeps no ID.
            calculateContext.setConcurrentID(concurrentID);
            ReportCalLogService.setConcurrentId(rptCalLogDyo, concurrentID);
        }
    }

    private void mayBeCalculateByAlgox(CalculateContext calculateContext) {
        LOGGER.info("[repcalculate-route]:algo but need route by data size.");

        // When the export query scheme equals "1", routing returns without counting and the
        // current strategy is kept.
        String exportQueryScheme = calculateContext.getComplexObjContext().getExportQueryScheme();
        if("1".equals(exportQueryScheme)){
            return;
        }

        Long count = null;
        RptThreadTaskType taskType = new RptThreadTaskType(RptThreadTaskTypeEnum.REPORT_QUERY);
        // The pre-count runs on a report-query worker thread, with the current request and
        // operation contexts handed over.
        Future<Long> submit = HRThreadExecutorService.submit(this::preAlgoDataCount, taskType, RequestContext.get(), OperationContext.get());
        // Waits at most 2 seconds for the count under a 5-second DB timeout scope; a timeout,
        // interruption or failure in the task is logged, cancels the count and leaves count null.
        try (QueryTimeout timeout = DB.timeout(5)) {
            count = submit.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("CalculateAlgo getCalculate submit.get timeout!", e);
            submit.cancel(true);
        }


        calculateContext.getComplexObjContext().clearAlterAbleField();
        // A missing count is treated like oversize data. For example, 1,200,000 > 1,000,000 routes
        // to AlgoX, 800,000 stays on Algo, and a timed-out count also goes to AlgoX.
        if (count == null || count > algoMaxDataSize) {
            LOGGER.info("[repcalculate-route]:AlgoX because data size too big, copyComplexObjContext:{}",
                    calculateContext.getComplexObjContext());
            calculateContext.setCalculate(CalculateAlgoXFactory.getCalculate(calculateContext.getComplexObjContext(),calculateInfo));
        }
    }

    /**
     * Deep-copies a context through a JSON round trip. The filter list and the two date formats
     * are detached first, since the existing comment marks them as not serializable. Filters are
     * then copied one by one with QFilter.copy, while the formats are shared by reference, and all
     * three are put back on the source. The source filter list must be non-null.
     */
    private HRComplexObjContext copyComplexObjContext(HRComplexObjContext hrComplexObjCont) {
        List<QFilter> qfilterList = hrComplexObjCont.getQfilterList();
        DateFormat currentUserDateFormat = hrComplexObjCont.getCurrentUserDateFormat();
        DateFormat currentUserDateTimeFormat = hrComplexObjCont.getCurrentUserDateTimeFormat();

        hrComplexObjCont.setQfilterList(null);
        //未支持序列化
        hrComplexObjCont.setCurrentUserDateFormat(null);
        hrComplexObjCont.setCurrentUserDateTimeFormat(null);

        String jsonString = SerializationUtils.toJsonString(hrComplexObjCont);
        HRComplexObjContext copyCont = SerializationUtils.fromJsonString(jsonString, HRComplexObjContext.class);

        List<QFilter> qFilterCopy = new ArrayList<>(qfilterList.size());
        for (QFilter qFilter : qfilterList) {
            qFilterCopy.add(qFilter.copy());
        }
        copyCont.setCurrentUserDateFormat(currentUserDateFormat);
        copyCont.setCurrentUserDateTimeFormat(currentUserDateTimeFormat);
        copyCont.setQfilterList(qFilterCopy);

        hrComplexObjCont.setQfilterList(qfilterList);
        hrComplexObjCont.setCurrentUserDateFormat(currentUserDateFormat);
        hrComplexObjCont.setCurrentUserDateTimeFormat(currentUserDateTimeFormat);

        return copyCont;
    }

    private DataSet removeDependFields(DataSet resultDataSet) {
        // Dependency-only row fields keyed by unique key; if two share a key, the first is kept.
        Map<String, ReportField> depRowFieldMap = calculateInfo.getRowFieldList().stream()
                .filter(ReportField::isDependField)
                .collect(Collectors.toMap(ReportField::getUniqueKey, Function.identity(), (x, y) -> x));
        String[] fieldNames = resultDataSet.getRowMeta().getFieldNames();
        // The list from getRowFieldListWithoutDp(false), keyed the same way; a column whose field
        // appears here is kept.
        Map<String, ReportField> rowFieldMap = calculateInfo.getRowFieldListWithoutDp(false).stream()
                .collect(Collectors.toMap(ReportField::getUniqueKey, Function.identity(), (k1, k2) -> k1));

        List<String> removeField = new ArrayList<>(10);
        for (String fieldName : fieldNames) {
            String tmpFieldName = fieldName;
            // A column name may carry a suffix after "α", and the part before the first "α" is the
            // field key. For example, "ageαx" gives "age". The check is > 0, so a name starting
            // with "α" is matched whole.
            if (fieldName.indexOf("α") > 0) {
                tmpFieldName = fieldName.substring(0, fieldName.indexOf("α"));
            }
            if (depRowFieldMap.containsKey(tmpFieldName)) {
                ReportField depField = depRowFieldMap.get(tmpFieldName);
                String calcFunction = ReportFieldUtils.getIndexCalcFunction(depField);
                // Without a calc function, the dependency column is dropped unless the same key is
                // also in rowFieldMap.
                if (HRStringUtils.isEmpty(calcFunction)) {
                    if (!rowFieldMap.containsKey(tmpFieldName)) {
                        removeField.add(fieldName);
                    }
                } else {
                    // With a calc function, only the column named by the generated group-by alias
                    // is checked. It is removed unless a matching row field uses the same
                    // function: a sum dependency beside an avg row field loses its sum column.
                    String depFieldCal = ReportFieldUtils.genGroupByCalFieldAlias(tmpFieldName, calcFunction);
                    if (depFieldCal.equals(fieldName)) {
                        if (rowFieldMap.containsKey(tmpFieldName)) {
                            ReportField reportField = rowFieldMap.get(tmpFieldName);
                            String rowFieldCalFunc = ReportFieldUtils.getIndexCalcFunction(reportField);
                            if (!calcFunction.equals(rowFieldCalFunc)) {
                                removeField.add(fieldName);
                            }
                        } else {
                            removeField.add(fieldName);
                        }
                    }

                }
            }
        }

        if (!removeField.isEmpty()) {
            LOGGER.info("removeDependFields_{}", removeField);
            // Removes the collected columns in one call; with none collected, the data set is
            // returned as is.
            resultDataSet = resultDataSet.removeFields(removeField.toArray(new String[0]));
        }

        return resultDataSet;
    }

    /**
     * 预先计算数据量，需要复制CalculateInfo
     */
    private Long preAlgoDataCount() {
        calculateInfo.getCostTimeHelper().nestedStart();
        LOGGER.info("[repcalculate] preAlgoDataCount start calculateInfo:{}", calculateInfo);
        //若包含行列都为汇总层级或者转置层级，不做预测试查询
        Set<String> transLatitude = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
        }
        List<ReportField> rowLatitudeFields = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, transLatitude);
        // With no row latitude fields, 1 is returned without a query, which stays under
        // algoMaxDataSize, so routing keeps Algo.
        if (rowLatitudeFields.isEmpty()) {
            return 1L;
        }

        //复制CalculateInfo
        ReportCalculateInfo calculateInfoCopy = copyCalculateInfoProp(calculateInfo);
        CalculateContext context = new CalculateContext(calculateInfoCopy);
        Long count = context.dataCount();
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_preAlgoCount", "RepCalculateService_preAlgoCount");

        context.getComplexObjContext().clearAlterAbleField();
        LOGGER.info("[repcalculate] preAlgoDataCount:{}, calculateInfo:{}", count, calculateInfo);
        return count;
    }


    /**
     * Same early exit as the pre-count, but counts rows for the given start and limit on a copied
     * info.
     */
    public long count(int start, int limit) {
        calculateInfo.getCostTimeHelper().nestedStart();
        LOGGER.info("[repcalculate] count start");
        //若包含行列都为汇总层级或者转置层级，不做预测试查询
        Set<String> transLatitude = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
        }
        List<ReportField> rowLatitudeFields = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, transLatitude);
        if (rowLatitudeFields.isEmpty()) {
            return 1L;
        }

        ReportCalculateInfo calculateInfoCopy = copyCalculateInfoProp(calculateInfo);
        CalculateContext context = new CalculateContext(calculateInfoCopy);
        long count = context.count(start, limit);
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_count", "RepCalculateService_count");

        context.getComplexObjContext().clearAlterAbleField();
        LOGGER.info("[repcalculate] count : {}", count);
        return count;
    }

    public DataSet totalCalculate(int start, int limit) {

        // Totals use their own copy and context, so the main calculate context and its concurrency
        // ID are untouched.
        ReportCalculateInfo calculateInfoCopy = copyCalculateInfoProp(calculateInfo);
        calculateInfoCopy.getCostTimeHelper().nestedStart(false);
        LOGGER.info("[repcalculate] totalCalculate start");

        /**
         *  增加处理，如无指标，则不作总计字段
         * */
        if (calculateInfoCopy.getRowFieldList().isEmpty())   // 无指标及其依赖字段
        {
            // With no row fields there is nothing to total, so an empty data set with no columns
            // is returned and no context is built.
            DataSetBuilder dataSetBuilder = Algo.create("RepCalculateService.totalCalculate.emptydataset").createDataSetBuilder(new RowMeta(new Field[0]));
            return dataSetBuilder.build();
        }

        CalculateContext context = new CalculateContext(calculateInfoCopy);
        DataSet dataSet = context.totalCalculate(start, limit);
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_totalCalculate", true, "RepCalculateService_totalCalculate");
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_totalCalculate_NonAggTime", "RepCalculateService_totalCalculate_NonAggTime");

        dataSet = removeIndexSuffix(dataSet);
        // Rows are logged from a copy, so iterating here leaves the returned data set unread.
        DataSet copy = dataSet.copy();
        LOGGER.info("totalCalculate_head_{}", Arrays.toString(copy.getRowMeta().getFieldNames()));
        while (copy.hasNext()) {
            LOGGER.info("totalCalculate_data_{}", copy.next());
        }
        return dataSet;
    }
    //endregion

    //region getter
    public ReportCalculateInfo getCalculateInfo() {
        return calculateInfo;
    }
    //endregion

    //region private method
    @ExcludeFromJacocoGeneratedReport
    private void optimizeRowField(ReportCalculateInfo calculateInfo) {
        // Trims row fields only when there are no column fields and no transpose configs.
        if (CollectionUtils.isEmpty(calculateInfo.getColumnFieldList())
                && CollectionUtils.isEmpty(calculateInfo.getTransposeConfigInfoList())) {
            List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
            calculateInfo.setRowFieldList(removeAllIdleLatitude(rowFieldList));
        }
    }

    /**
     * 去除表格中的所有的空闲的维度字段
     * 维度字段准入规则 =>
     * 是指标需要的维度字段,非索引字段
     */
    @ExcludeFromJacocoGeneratedReport
    private List<ReportField> removeAllIdleLatitude(List<ReportField> rowFieldList) {
        // Collects the aliases that index fields need: the param set of preset indexes and the
        // dependent field set of aggregate and non-aggregate indexes, both read through reflective
        // getters.
        Set<String> allFieldAliasSet = new HashSet<>(16);
        for (ReportField reportField : rowFieldList) {
            if (reportField instanceof PresetIndexField) {
                //预制
                allFieldAliasSet.addAll(
                        (Set<String>) ReportFieldMethodInvokeUtil.invokeSetMethod(reportField, "getParamSet")
                );
            }
            if (reportField instanceof AggregateIndexField || reportField instanceof NonAggregateIndexField) {
                //非预制
                allFieldAliasSet.addAll(
                        (Set<String>) ReportFieldMethodInvokeUtil.invokeSetMethod(reportField, "getDependentFieldSet")
                );
            }
        }

        List<ReportField> rowFieldListNew = new ArrayList<>(rowFieldList.size());
        //得到指标需要的，非维度索引的字段
        for (ReportField reportField : rowFieldList) {
            // A field any index needs is kept. An unneeded LatitudeField is dropped. Every other
            // field is kept, and the order is preserved. For example, [region, salarySum(depends
            // on salary), salary] keeps salarySum and salary and drops region.
            if (allFieldAliasSet.contains(reportField.getFieldAlias())) {
                //是指标需要的所有字段（非索引）， 留下来
                rowFieldListNew.add(reportField);
                continue;
            }
            if (reportField instanceof LatitudeField) {
                //维度字段，每有在指标中被字段，不需要
                continue;
            }
            rowFieldListNew.add(reportField);
        }
        return rowFieldListNew;
    }

    /**
     * 复制CalculateInfo属性
     */
    private ReportCalculateInfo copyCalculateInfoProp(ReportCalculateInfo reportCalculateInfo) {
        // BeanUtils fills the copy property by property, and then the three lists are replaced
        // with new ArrayLists. Adding or removing fields on the copy leaves the original lists
        // alone, though both share the same field objects. On a reflection error the partly filled
        // copy is still returned.
        ReportCalculateInfo copyObj = new ReportCalculateInfo();
        try {
            BeanUtils.copyProperties(copyObj, reportCalculateInfo);
            copyObj.setRowFieldList(new ArrayList<>(reportCalculateInfo.getRowFieldList()));
            copyObj.setColumnFieldList(new ArrayList<>(reportCalculateInfo.getColumnFieldList()));
            copyObj.setTransposeConfigInfoList(new ArrayList<>(reportCalculateInfo.getTransposeConfigInfoList()));
        } catch (IllegalAccessException | InvocationTargetException e) {
            LOGGER.error("copy_reportCalculateInfo_error", e);
        }
        return copyObj;
    }

    private DataSet removeIndexSuffix(DataSet dataSet) {
        // Maps each row through RemoveIndexSuffixFunction, which is built from the row meta of the
        // data set being mapped.
        return dataSet.map(new RemoveIndexSuffixFunction(dataSet.getRowMeta()));
    }

    private DataSet doAfterCalDataSet(DataSet dataSet, HRComplexObjContext context) {

        DataSet resultDataSet = dataSet;
        // Each plugin receives the handler output, not an earlier plugin's result. The last
        // returned data set wins, and with no plugins the input comes back unchanged.
        HRPluginProxy<IReportCustomCalPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IReportCustomCalPlugin.class,
                "kd.hr.hrptmc.business.repcalculate.RepCalculateService#doAfterCalDataSet", null);
        List<DataSet> dataSets = hrPluginProxy.callReplace(plugin -> plugin.doAfterCalDataSet(dataSet, context, calculateInfo));
        for (DataSet result : dataSets) {
            resultDataSet = result;
        }
        return resultDataSet;
    }
    //endregion

    /*-------------------------get/set-------------------------*/
    public void setGlobalContext(CalculateContext globalContext) {
        this.globalContext = globalContext;
    }

    public CalculateContext getGlobalContext() {
        return globalContext;
    }
}
