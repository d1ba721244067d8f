/*
 * Turns a grouped report query into pie-chart data. assembleReportField prepares the query by
 * moving every column field into the rows and capping the row count. After the query,
 * doAdaptChartData trims the body rows and sorts them by the first type "2" row field. It can then
 * fold the tail rows into one named extra row. Each remaining row becomes a pie slice plus a list
 * of all its values, and the result is stored on the ReportInfo as an RptPieChartResult.
 */
package kd.hr.hrptmc.business.repcalculate.chart.adapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeOtherInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptPieChartResult;

/**
 * @description 饼图报表查询适配器
 */
public class RptPieChartQueryAdapter extends AbstractRptChartQueryAdapter {

    @Override
    public void assembleReportField(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        reportQueryParamInfo.setLimit(queryThreshold+1);
        reportQueryParamInfo.setStart(0);

        // Unlike the bar chart, no legend columns are added back, so after the query every field
        // is a row field.
        List<RowFieldInfo> rowIndexes = reportManageConfigInfo.getColumns().stream().map(RowFieldInfo::new).collect(Collectors.toList());
        reportManageConfigInfo.getRows().addAll(rowIndexes);
        reportManageConfigInfo.getColumns().clear();

        //前端展示将列转成行
        reportManageConfigInfo.getReportConfig().setType("0");
    }

    @Override
    protected void doAdaptChartData(ReportQueryParamInfo reportQueryParamInfo, ReportInfo reportInfo) {
        ReportManageConfigInfo rptManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        ReportHeadInfo head = reportInfo.getHead();
        List<ReportBodyRowInfo> body = reportInfo.getBody();

        List<String> numberAliasList = getNumberAliasList(head.getHf());
        // 限制返回N条数据
        topN(body, reportQueryParamInfo.getReportManageConfigInfo().getRows(), numberAliasList);

        // 获取饼图主要下钻维度
        FieldInfo firstIndex = getFirstIndex(rptManageConfigInfo);
        // 按第一列指标排序下钻维度
        sortBody(body, numberAliasList.indexOf(firstIndex.getNumberAlias()), firstIndex.getSort());
        mergeOther(head, body,reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getMo());

        // 组装图表对象
        Map<String, String> headMap = reportInfo.getHead().getHf().stream().collect(Collectors.toMap(ReportHeadRowInfo::getCodeAlias, ReportHeadRowInfo::getName));
        RptPieChartResult chartResult = new RptPieChartResult();
        List<String> rowDims = getRowDims(head, rptManageConfigInfo, chartResult);// 分类轴
        // 1.analysisData
        collectTypes(body, rowDims, chartResult, numberAliasList);

        //下钻数据, 注意这里应该用外层list
        List<RptPieChartResult.IndexData> indexDataList = Lists.newArrayListWithCapacity(16);
        //图形饼图数据
        List<RptPieChartResult.Data> dataList = Lists.newArrayListWithCapacity(16);

        if (!body.isEmpty()) {
            for (ReportBodyRowInfo reportBodyRowInfo : body) {
                RptPieChartResult.IndexData indexData = new RptPieChartResult.IndexData();
                List<RptPieChartResult.Data> indexList = Lists.newArrayListWithCapacity(16);
                RptPieChartResult.Data pieData = new RptPieChartResult.Data();
                // Cell 0 is the dimension value and names both the slice and the row's entry. Cell
                // 1 alone gives the slice size, and cells 1 onward are all listed with their
                // header names.
                for (int i = 0; i < reportBodyRowInfo.getNr().size(); i++) {
                    Object[] dimCell = reportBodyRowInfo.getNr().get(i);
                    if (i == 0) {
                        indexData.setName((String) dimCell[0]);
                        pieData.setName((String) dimCell[0]);
                    } else {
                        if (i == 1) {
                            pieData.setValue(dimCell[0]);
                        }
                        indexList.add(new RptPieChartResult.Data(headMap.get(numberAliasList.get(i)), dimCell[0]));
                    }
                }
                dataList.add(pieData);
                indexData.setData(indexList);
                indexDataList.add(indexData);
            }
        }
        // The legend is the slice names in body order, including the merged row when one was
        // added.
        chartResult.setLegend(dataList.stream().map(RptPieChartResult.Data::getName).collect(Collectors.toList()));
        chartResult.setData(dataList);
        chartResult.setIndexData(indexDataList);
        reportInfo.setChartResult(chartResult);
    }

    /**
     * When mo is set, this keeps the first c - 1 rows and sums each value column over the rest
     * into one extra row named by mo's n. For c = 3 and five rows, rows 2 to 4 are summed and
     * three slices remain. With no more than c - 1 rows nothing is merged and no row is added.
     */
    private void mergeOther(ReportHeadInfo head, List<ReportBodyRowInfo> body,
            MergeOtherInfo mergeOtherInfo) {
        if (mergeOtherInfo != null) {
            int count = mergeOtherInfo.getC() - 1;
            // 需要合并的数据行[count ,size-1]
            int size = body.size();
            // 新增一行"其他" body
            ReportBodyRowInfo reportBodyRowInfo = new ReportBodyRowInfo();
            Map<Integer, BigDecimal> sumMap = new HashMap<>(16);
            if (count < size) {
                for (int i = count; i < body.size(); i++) {
                    List<Object[]> rows = body.get(i).getNr();
                    for (int j = 1; j < rows.size(); j++) {
                        Object[] cellInfo = rows.get(j);
                        // A null cell adds nothing but still gives its column a zero entry; any
                        // other cell must be a numeric String.
                        BigDecimal sum = sumMap.getOrDefault(j, BigDecimal.ZERO);
                        if (null == cellInfo[0]) {
                            sumMap.put(j, sum);
                        } else {
                            sumMap.put(j, sum.add(new BigDecimal((String) cellInfo[0])));
                        }
                    }
                }
                // Summing finishes before the tail sublist is handed to clearList, so the loop
                // above sees every row.
                clearList(body.subList(count, size));
                addOtherRow(head, mergeOtherInfo.getN(), reportBodyRowInfo, sumMap);
                body.add(reportBodyRowInfo);
            }
        }

    }

    /**
     * Builds one cell per head field. Column 0 holds the localized name, and every other column
     * holds the summed value as text, or "0" when no row contributed to it.
     */
    private void addOtherRow(ReportHeadInfo head, LocaleString name, ReportBodyRowInfo reportBodyRowInfo, Map<Integer, BigDecimal> sumMap) {
        for (int i = 0; i < head.getHf().size(); i++) {
            Object[] cellInfo = new Object[5];
            if (i == 0) {
                cellInfo[0] = name.getLocaleValue();
            } else {
                cellInfo[0] = sumMap.getOrDefault(i, BigDecimal.ZERO) + "";

            }
            reportBodyRowInfo.addCell(cellInfo);
        }
    }

    /**
     * Returns the first row field whose group type is "2", whose alias and sort direction drive
     * sortBody, or an empty FieldInfo when none exists.
     */
    private FieldInfo getFirstIndex(ReportManageConfigInfo rptManageConfigInfo) {
        for (RowFieldInfo rowFieldInfo : rptManageConfigInfo.getRows()) {
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                return rowFieldInfo.getGroupName();
            }
        }
        return new FieldInfo();
    }

}
