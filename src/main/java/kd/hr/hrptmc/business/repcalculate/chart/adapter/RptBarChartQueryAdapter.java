/*
 * Turns a grouped report query into bar-chart data. assembleReportField prepares the query
 * parameters: it moves every column field into the rows, makes the legend fields the only columns,
 * and caps the number of rows. After the query, doAdaptChartData reads the resulting head and body
 * and builds a dataset. The first list in the dataset holds the category values, and each
 * following list holds one series per legend. Reference-line values are then computed from those
 * series. The result is stored on the ReportInfo as an RptBarChartResult.
 */
package kd.hr.hrptmc.business.repcalculate.chart.adapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.RptReferenceLineService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReferenceLineInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptBarChartResult;

/**
 * @description 柱状图报表查询适配器
 */
public class RptBarChartQueryAdapter extends AbstractRptChartQueryAdapter {

    private final DecimalFormat decimalFormat = new DecimalFormat("0.00000");

    @Override
    public void assembleReportField(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        // The query always starts at the first row and asks for one row more than queryThreshold,
        // so the fetched count can exceed the threshold by exactly one.
        reportQueryParamInfo.setLimit(queryThreshold+1);
        reportQueryParamInfo.setStart(0);

        // 柱状图所有维度均按照行显示
        List<FieldInfo> indexes = reportManageConfigInfo.getColumns();
        // Every configured column becomes a row field, so each field is grouped per row. Columns
        // are then emptied so that only legend fields, if any, are added back as columns below.
        List<RowFieldInfo> rowIndexes = indexes.stream().map(RowFieldInfo::new).collect(Collectors.toList());
        reportManageConfigInfo.getRows().addAll(rowIndexes);
        reportManageConfigInfo.getColumns().clear();

        // 柱状图按照类型维度为列字段统计
        List<FieldInfo> legend = reportManageConfigInfo.getReportConfig().getLegend();
        if (legend != null && !legend.isEmpty()) {
            reportManageConfigInfo.getColumns().addAll(legend);
        }

        // 前端展示将列转成行
        reportManageConfigInfo.getReportConfig().setType("0");
    }

    @Override
    protected void doAdaptChartData(ReportQueryParamInfo reportQueryParamInfo, ReportInfo reportInfo) {
        ReportManageConfigInfo rptManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        ReportHeadInfo head = reportInfo.getHead();
        List<ReportBodyRowInfo> body = reportInfo.getBody();
        List<String> numberAliasList = getNumberAliasList(head.getHf());
        // The body is trimmed before any list is built, so categories, bar values and reference
        // lines all see the same rows.
        topN(body, reportQueryParamInfo.getReportManageConfigInfo().getRows(), numberAliasList);
        // 组装图表对象
        RptBarChartResult chartResult = new RptBarChartResult();

        // 存放 dataset
        List<List<Object>> dataset = Lists.newArrayListWithCapacity(16);

        List<String> rowDims = getRowDims(head, rptManageConfigInfo, chartResult);// 分类轴
        // 1.analysisData
        List<Object> typeList = collectTypes(body, rowDims, chartResult, numberAliasList);
        // Element 0 of the dataset is the category list, and each legend series is appended after
        // it. Series i therefore sits at dataset index i + 1, which calculateRefLineValue relies
        // on.
        dataset.add(typeList);

        List<String> legendList = getLegendList(head, rptManageConfigInfo);

        // 图例名列表
        List<String> legendNameList = Lists.newArrayListWithExpectedSize(legendList.size());
        List<ReferenceLineInfo> referenceLineInfoList = rptManageConfigInfo.getReportConfig().getReferenceLine();
        // With no reference lines configured, the list stays empty and the chart gets an empty
        // refLineValues list.
        if (referenceLineInfoList == null) {
            referenceLineInfoList = Lists.newArrayListWithCapacity(10);
        }
        // 参考线值列表
        List<String> refLineValueList = Lists.newArrayListWithCapacity(referenceLineInfoList.size());

        // 封装柱子实际数据
        for (String legend : legendList) {
            List<Object> dataList = Lists.newArrayListWithCapacity(16);
            String legendName = getLegendName(legend, rptManageConfigInfo);
            // Each series list starts with its display name, then holds one value per body row in
            // body order, so it lines up with the category list.
            dataList.add(legendName);
            // 图例名放入list
            legendNameList.add(legendName);

            if (body.size() > 0) {
                // The column index is resolved once per legend and reused for every row.
                int cellIndex = getCellIndex(numberAliasList, legend);
                for (ReportBodyRowInfo reportBodyRowInfo : body) {
                    // 解析Body
                    Object[] cellInfo = reportBodyRowInfo.getNr().get(cellIndex);
                    dataList.add(cellInfo[0]);
                }
            }
            dataset.add(dataList);
        }
        FieldInfo legend = null;

        boolean hasLegend = hasLegendField(rptManageConfigInfo);
        // Only the first legend field is passed on; its presence changes how a reference line's
        // field name is resolved.
        if (hasLegend) {
            legend = rptManageConfigInfo.getReportConfig().getLegend().get(0);
        }
        // body计算参考线
        for (ReferenceLineInfo referenceLineInfo : referenceLineInfoList) {
            String refLineValue = calculateRefLineValue(legendList, dataset, referenceLineInfo, legend, rptManageConfigInfo);
            refLineValueList.add(refLineValue);
        }

        chartResult.setLegend(legendNameList);
        chartResult.setDataSet(dataset);
        chartResult.setRefLineValues(refLineValueList);
        reportInfo.setChartResult(chartResult);
    }

    /**
     * Returns the position of legend among the value columns. An exact alias match is tried first,
     * then the first alias that starts with legend plus the β separator. If neither matches, it
     * falls back to column 0.
     */
    private int getCellIndex(List<String> numberAliasList, String legend) {
        int cellIndex = numberAliasList.indexOf(legend);
        if (cellIndex != -1) {
            return cellIndex;
        }
        // 针对树形下钻情况
        for (int i = 0; i < numberAliasList.size(); i++) {
            String numberAlias = numberAliasList.get(i);
            if (numberAlias.startsWith(legend + "\u03b2")) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the reference-line value as a string. Mode "cal" computes it from the series whose
     * name matches the reference field, and any other mode parses the fixed value fv. Computed
     * mode supports "avg" and "me" and returns null for any other rule, for a reference field
     * that matches no series and for a report without rows.
     */
    private String calculateRefLineValue(List<String> legendList, List<List<Object>> dataset,
                                         ReferenceLineInfo referenceLineInfo, FieldInfo legendField, ReportManageConfigInfo rptManageConfigInfo) {
        if (HRStringUtils.equals(referenceLineInfo.getVm(), "cal")) {
            int legendIndex = 0;
            String refField = referenceLineInfo.getRf();
            if (legendField != null) {
                // 参考线配置参考字段
                int spIndex = referenceLineInfo.getRf().lastIndexOf("-");
                refField = referenceLineInfo.getRf().substring(0, spIndex);
                refField = RptReferenceLineService.getInstance().getRefFieldDisplayName(legendField, rptManageConfigInfo, refField);
            }

            // legendIndex stops at the first series whose name equals refField.
            for (String legend : legendList) {
                if (HRStringUtils.equals(legend, refField)) {
                    break;
                }
                legendIndex++;
            }
            // No series of that name, so the line has no value.
            if (legendIndex == legendList.size()) {
                return null;
            }
            // 确定指标，确定计算列
            List<Object> dataList = dataset.get(legendIndex + 1);
            // The copy lets the series name at index 0 be removed without touching the dataset.
            // Every remaining cell must be a numeric String, or the parse fails.
            List<Object> dataCopyList = new ArrayList<>(dataList);
            dataCopyList.remove(0);
            List<Double> doubleList = dataCopyList.stream().map(data -> Double.parseDouble((String) data)).collect(Collectors.toList());
            // With no body rows there is nothing to average, so the line has no value.
            if (doubleList.isEmpty()) {
                return null;
            }

            // 确定计算逻辑，计算结果
            if (HRStringUtils.equals(referenceLineInfo.getCr(), "avg")) {
                double sum = 0;
                for (Double data : doubleList) {
                    sum += data;
                }
                // Example: values 2, 3 and 7 give 12 / 3 = 4.0.
                return setScale(sum / dataCopyList.size());
            } else if (HRStringUtils.equals(referenceLineInfo.getCr(), "me")) {
                doubleList = doubleList.stream().sorted(Comparator.comparingDouble(data -> data)).collect(Collectors.toList());
                // Median of the sorted values: for 1, 2, 3, 4 the index is 2 and the result is (2
                // + 3) / 2 = 2.5; for 1, 3, 5 it is the middle value, 3.
                int index = doubleList.size() / 2;
                if (doubleList.size() % 2 == 0) {
                    double sum = (doubleList.get(index - 1) + doubleList.get(index));
                    return setScale(sum / 2);
                }
                return setScale(doubleList.get(index));
            } else {
                return null;
            }

        } else {
            double fixVal = Double.parseDouble(referenceLineInfo.getFv());
            return setScale(fixVal);
        }
    }

    /**
     * Limits a double to at most five decimals. Text with no point, or with five or fewer digits
     * after it, is returned exactly as String.valueOf gives it. Longer fractions are rounded
     * half-up, so 1.0 / 3 becomes 0.33333 while 2.5 stays 2.5.
     */
    private String setScale(double sum) {
        String sumStr = String.valueOf(sum);
        if (!sumStr.contains(".")) {
            return sumStr;
        }
        if (sumStr.split("\\.")[1].length() <= 5) {
            return sumStr;
        }
        BigDecimal bigDecimal = new BigDecimal(sumStr);
        bigDecimal = bigDecimal.setScale(5, RoundingMode.HALF_UP);
        return bigDecimal.toString();
    }

    /**
     * 获取图例
     *
     * @return List
     */
    private List<String> getLegendList(ReportHeadInfo head, ReportManageConfigInfo reportManageConfigInfo) {
        // With a legend field, the series are the aliases of the head columns that have children.
        // Otherwise they are the head aliases that match a type "2" row field of the current work
        // report, kept in head order.
        if (hasLegendField(reportManageConfigInfo)) {
            return head.getHf().stream().filter(ReportHeadRowInfo::getHasChildren).map(ReportHeadRowInfo::getCodeAlias).collect(Collectors.toList());
        } else {
            List<String> indexes = reportManageConfigInfo.getCurWorkRpt().getRows().stream()
                    .filter(rowField -> HRStringUtils.equals(rowField.getGroupName().getType(), "2")).map(rowField -> rowField.getGroupName().getNumberAlias()).collect(Collectors.toList());
            return head.getHf().stream().map(ReportHeadRowInfo::getCodeAlias).filter(indexes::contains).collect(Collectors.toList());
        }
    }

    private boolean hasLegendField(ReportManageConfigInfo reportManageConfigInfo) {
        List<FieldInfo> legend = reportManageConfigInfo.getReportConfig().getLegend();
        return legend != null && !legend.isEmpty();
    }

    /**
     * Without a legend, the series alias is replaced by the localized display name of the matching
     * row field in the current work report, or kept as is if none matches. With a legend, the
     * alias itself is the name.
     */
    private String getLegendName(String legend, ReportManageConfigInfo reportManageConfigInfo) {
        List<FieldInfo> legendList = reportManageConfigInfo.getReportConfig().getLegend();
        if (legendList == null || legendList.isEmpty()) {
            Optional<String> nameOp = reportManageConfigInfo.getCurWorkRpt().getRows().stream().filter(rowField -> HRStringUtils.equals(rowField.getGroupName().getNumberAlias(), legend)).map(rowFieldInfo -> rowFieldInfo.getGroupName().getDisplayName().getLocaleValue()).findFirst();
            return nameOp.orElse(legend);
        }
        return legend;
    }

}
