/*
 * Base class that turns an already computed tabular report result into chart data. adaptChartData
 * is the template method: it rejects results larger than the configured threshold, lets the
 * subclass fill the chart result, sets the drilling and jump flags from the management config, and
 * then empties the report body and head. The protected helpers give subclasses dimension
 * extraction from head columns, per-row category labels, numeric sorting and top-N trimming. They
 * share the head's leaf-alias list, which is indexed by cell position.
 */
package kd.hr.hrptmc.business.repcalculate.chart.adapter;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.TopNInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptChartResult;
import kd.hr.hrptmc.common.util.HRReportParamUtils;

/*******************************************************
 *
 * 抽象的图表数据转换通用类
 *
 *******************************************************/
public abstract class AbstractRptChartQueryAdapter {

    private static final Log log = LogFactory.getLog(AbstractRptChartQueryAdapter.class);

    /**
     * 图表查询数据量阈值
     */
    protected int queryThreshold;

    /**
    * 维度最大数据量
    **/
    protected static long dimensionMaxDataCount = 2000;

    /**
     * Returns a static value, so every adapter instance and subclass shares it.
     */
    public long getDimensionMaxDataCount() {
        return dimensionMaxDataCount;
    }

    /**
     * The threshold is read once, when the adapter is built, and is not refreshed afterwards.
     */
    public AbstractRptChartQueryAdapter() {
        this.queryThreshold = HRReportParamUtils.getChartQueryThreshold();
    }

    /**
     * 获取查询字段
     */
    public abstract void assembleReportField(ReportQueryParamInfo reportQueryParamInfo);

    /**
     * 转换模板为图表
     */
    public void adaptChartData(ReportQueryParamInfo reportQueryParamInfo, ReportInfo reportInfo) {
        // The size check runs before any conversion work, so oversized results fail with the
        // threshold in the message.
        if (isExceedThreshold(reportInfo)) {
            throw new ReportQueryBizException(String.format(
                    ResManager.loadKDString("当前运算结果数据超过%s，图表无法正常显示。", "AbstractRptChartQueryAdapter_1", "hrmp-hrptmc-formplugin"), queryThreshold));
        }

        // The order matters: the subclass sets the chart result and the drilling field first, the
        // jump and drilling flags are then read from it, and the tabular data is cleared only
        // after a successful conversion. Any exception in this block, including a subclass
        // failure, is logged and rethrown as a generic query-failure exception.
        try {
            doAdaptChartData(reportQueryParamInfo, reportInfo);

            handleJumpAndDrilling(reportQueryParamInfo.getReportManageConfigInfo(), reportInfo);
            clearOriginReportResult(reportInfo);
        } catch (Exception exception) {
            log.error(exception);
            throw new KDBizException(String.format(
                    ResManager.loadKDString("图表查询失败。", "AbstractRptChartQueryAdapter_2", "hrmp-hrptmc-formplugin"),
                    queryThreshold));
        }
    }

    protected abstract void doAdaptChartData(ReportQueryParamInfo reportQueryParamInfo, ReportInfo reportInfo);

    /**
     * 判断是否超过阈值
     */
    protected boolean isExceedThreshold(ReportInfo reportInfo) {
        // Two limits apply. The row count alone must not exceed the threshold, and neither may the
        // cell count. For example, with a threshold of 1000, 200 rows of 6 columns give 1200 cells
        // and are rejected.
        if (reportInfo.getBody().size() > queryThreshold) {
            return true;
        }
        // 获取数据库返回的数据list
        if (reportInfo.getBody().size() > 0) {
            // Only the first row's width is used, so the cell count assumes every row has the same
            // number of columns.
            int colSize = reportInfo.getBody().get(0).getNr().size();
            return reportInfo.getBody().size() * colSize > queryThreshold;
        }
        return false;
    }

    /**
     * 处理跳转与下钻
     */
    protected void handleJumpAndDrilling(ReportManageConfigInfo rptManageConfigInfo, ReportInfo reportInfo) {
        RptChartResult chartResult = reportInfo.getChartResult();
        if (chartResult == null) {
            return;
        }

        // The candidate drilling fields are the values of the drilling replace map when that map
        // is non-empty, and otherwise the numbers of the configured row groups.
        List<String> rowFields = getAllRowField(rptManageConfigInfo.getRows());
        DrillingInfo drillingInfo = rptManageConfigInfo.getReportConfig().getDrillingInfo();
        if (null != drillingInfo && !CollectionUtils.isEmpty(drillingInfo.getReplaceMap())) {
            chartResult.setDrilling(containDrillingField(rptManageConfigInfo, new ArrayList<>(drillingInfo.getReplaceMap().values())));
        } else {
            chartResult.setDrilling(containDrillingField(rptManageConfigInfo, rowFields));
        }
        // Jump is enabled only when no drilling field has been recorded, so it is set only if the
        // subclass's getRowDims found no drilling column. Otherwise the jump flag is left as it
        // was.
        if (HRStringUtils.isEmpty(chartResult.getDrillingField())) {
            chartResult.setJump(!CollectionUtils.isEmpty(rptManageConfigInfo.getReportConfig().getReportJumpConfigList()));
        }
    }

    /**
     * 清除原有的报表取数结果
     */
    private void clearOriginReportResult(ReportInfo reportInfo) {
        // Empties the body list in place, so anyone holding the same list also sees it empty.
        reportInfo.getBody().clear();
        reportInfo.setHead(null);
    }

    private boolean containDrillingField(ReportManageConfigInfo reportManageConfigInfo, List<String> fields) {
        // True as soon as any configured drilling field appears among the candidates. An empty
        // drilling config always gives false.
        return getDrillingField(reportManageConfigInfo).stream().anyMatch(fields::contains);
    }

    private List<String> getDrillingField(ReportManageConfigInfo reportManageConfigInfo) {
        List<String> drillingField = new ArrayList<>(10);
        Map<String, String> drillingDrl = reportManageConfigInfo.getDrillingDrl();
        if (null == drillingDrl || drillingDrl.isEmpty()) {
            return drillingField;
        }

        // Each value is split on commas and its last segment is removed, so "a,b,c" adds a and b.
        // A value with no comma adds nothing.
        for (String value : drillingDrl.values()) {
            if (StringUtils.isNotEmpty(value)) {
                drillingField.addAll(Arrays.asList(value.split(",")));
                drillingField.remove(drillingField.size() - 1);
            }
        }

        return drillingField;
    }

    private List<String> getAllRowField(List<RowFieldInfo> rowFieldInfoList) {
        // Uses the group number, not the number alias, which matches the form compared in
        // containDrillingField.
        return rowFieldInfoList.stream().map(row -> row.getGroupName().getNumber()).collect(Collectors.toList());
    }

    protected List<String> getRowDims(ReportHeadInfo head, ReportManageConfigInfo reportManageConfigInfo, RptChartResult chartResult) {
        // With a legend configured, every leaf head column becomes a dimension. Without one, only
        // head columns whose alias matches a row group of type "1" are kept.
        List<FieldInfo> legend = reportManageConfigInfo.getReportConfig().getLegend();
        if (legend != null && !legend.isEmpty()) {
            return head.getHf().stream()
                   .filter(headHf -> !headHf.getHasChildren())
                   .map(info -> {
                       // A column with a drilling key adds that key to the dimension list in place
                       // of its code alias. It also records the alias, cut at its first ζ, as the
                       // chart's drilling field.
                       if(!StringUtils.isEmpty(info.getDrillingKey())) {
                           // 下钻字段
                           chartResult.setDrillingField(getNumberAlias(info.getCodeAlias()));
                           return info.getDrillingKey();
                       }

                       return info.getCodeAlias();
                   } )
                   .collect(Collectors.toList());
        } else {
            List<String> dimList = reportManageConfigInfo.getCurWorkRpt().getRows().stream()
                                                        .filter(rowField -> HRStringUtils.equals(rowField.getGroupName().getType(), "1"))
                                                        .map(rowField -> rowField.getGroupName().getNumberAlias())
                                                        .collect(Collectors.toList());
            // The mapping runs before the filter, so the drilling field can be recorded even when
            // the drilling key is then dropped for not being in dimList.
            return head.getHf().stream()
                       .map(info -> {
                           if(!StringUtils.isEmpty(info.getDrillingKey())) {
                               // 下钻字段
                               chartResult.setDrillingField(getNumberAlias(info.getCodeAlias()));
                               return info.getDrillingKey();
                           }

                           return info.getCodeAlias();
                       } )
                       .filter(dimList::contains)
                       .collect(Collectors.toList());
        }
    }

    /**
     * 后台算子编码别名由前端编码别名拼接而成，无法获取原始的编码别名，此处通过截取的方式去掉前端编码别名
     */
    protected String getNumberAlias(String codeAlias) {
        // Keeps the text before the first ζ. For example, "deptζ12" gives "dept", and an alias
        // without ζ is returned unchanged.
        int index = codeAlias.indexOf("ζ");
        if (index != -1) {
            codeAlias = codeAlias.substring(0, index);
        }
        return codeAlias;
    }

    /**
     * Builds the category axis: a "type" header, then one label per body row made of its dimension
     * cell values joined by "-". With rowDims [dept, grade] and cells "HR" and "A", the label is
     * "HR-A". It also stores each row's dimension-to-value map on the chart result.
     * numberAliasList must line up with each row's cells by index.
     */
    protected List<Object> collectTypes(List<ReportBodyRowInfo> body, List<String> rowDims, RptChartResult chartResult, List<String> numberAliasList) {
        List<Object> typeList = Lists.newArrayListWithCapacity(10);
        typeList.add("type");
        List<Map<String, Object>> dimValues = Lists.newArrayListWithCapacity(10);
        for (ReportBodyRowInfo reportBodyRowInfo : body) {
            List<Object[]> cellInfoList = reportBodyRowInfo.getNr();
            StringBuilder typeSb = new StringBuilder();
            // The set is per row, so at most one drilling column contributes to a row even when
            // several column aliases contain the drilling field.
            Set<String> drillingFieldSet = Sets.newHashSetWithExpectedSize(cellInfoList.size());
            Map<String, Object> dimValueMap = Maps.newHashMapWithExpectedSize(rowDims.size());
            // The outer loop is over dimensions, so label segments follow the order of rowDims. A
            // drilling column is picked up on the first pass through the cells.
            for (String rowDim : rowDims) {
                for (int i = 0; i < cellInfoList.size(); i++) {
                    Object[] cellInfo = cellInfoList.get(i);
                    if (HRStringUtils.equals(numberAliasList.get(i), rowDim)) {
                        // 整体维度(包括宽单)
                        typeSb.append(cellInfo[0]).append("-");
                        dimValueMap.put(rowDim, cellInfo[0]);
                    } else if (!StringUtils.isEmpty(chartResult.getDrillingField()) && numberAliasList.get(i).contains(chartResult.getDrillingField()) && drillingFieldSet.add(chartResult.getDrillingField())) {
                        // 处理宽单的情况
                        typeSb.append(cellInfo[0]).append("-");
                        // Drilling values are stored under the drilling field name, not under the
                        // matched column alias.
                        dimValueMap.put(chartResult.getDrillingField(), cellInfo[0]);
                    }
                }
            }

            dimValues.add(dimValueMap);
            // Removes the trailing "-". A row that matched no dimension gets an empty label, so
            // typeList still has one entry per row after the header.
            if (typeSb.length() > 0) {
                typeList.add(typeSb.substring(0, typeSb.length() - 1));
            } else {
                typeList.add(typeSb.toString());
            }
        }

        chartResult.setDimValues(dimValues);
        return typeList;
    }

    protected void clearList(List list) {
        list.clear();
    }

    /**
     * Sorts in place by the numeric value in column i. Any sort value other than ASC or DESC
     * leaves the body unchanged.
     */
    protected void sortBody(List<ReportBodyRowInfo> body, int i, String sort) {
        if (SortEnum.ASC.getValue().equals(sort)) {
            //正序
            body.sort((o1, o2) -> Double.compare(getIndexValue(o1, i), getIndexValue(o2, i)));
        } else if (SortEnum.DESC.getValue().equals(sort)) {
            //逆序
            body.sort((o1, o2) -> Double.compare(getIndexValue(o2, i), getIndexValue(o1, i)));
        }
    }

    protected double getIndexValue(ReportBodyRowInfo row, int i) {
        // Reads the first element of the cell as a String and drops "%" before parsing, so "12.5%"
        // sorts as 12.5. A non-numeric string throws NumberFormatException.
        return Double.parseDouble(((String) row.getNr().get(i)[0]).replace("%", ""));
    }

    /**
     * Only the first row group that has top-N settings is applied, and the method then returns.
     * Its number alias must be in numberAliasList for the column index to be valid.
     */
    protected void topN(List<ReportBodyRowInfo> body, List<RowFieldInfo> rows, List<String> numberAliasList) {
        for (RowFieldInfo row : rows) {
            TopNInfo topNInfo = row.getGroupName().getTn();
            if (null != topNInfo) {
                sortBody(body, numberAliasList.indexOf(row.getGroupName().getNumberAlias()), topNInfo.getO());
                // Removes rows past the first N from the body in place through the subList view.
                // For example, N = 5 with 8 rows removes rows 5 to 7, and N at or above the size
                // removes nothing.
                if (topNInfo.getN() < body.size()) {
                    clearList(body.subList(topNInfo.getN(), body.size()));
                }

                return;
            }
        }
    }

    /**
     * Flattens the head into leaf code aliases, depth first and in order, so position k matches
     * the k-th cell of a body row. collectTypes and topN rely on that.
     */
    public List<String> getNumberAliasList(List<ReportHeadRowInfo> headList) {
        List<String> numberAliasList = new ArrayList<>(headList.size());
        handlerNumberAliasList(headList, numberAliasList);
        return numberAliasList;
    }

    private void handlerNumberAliasList(List<ReportHeadRowInfo> headList, List<String> numberAliasList) {
        for (ReportHeadRowInfo reportHeadRowInfo : headList) {
            // Group headers with children contribute only their leaves, never their own alias.
            if(kd.bos.util.CollectionUtils.isNotEmpty(reportHeadRowInfo.getChildren())) {
                handlerNumberAliasList(reportHeadRowInfo.getChildren(), numberAliasList);
                continue;
            }
            numberAliasList.add(reportHeadRowInfo.getCodeAlias());
        }
    }
}
