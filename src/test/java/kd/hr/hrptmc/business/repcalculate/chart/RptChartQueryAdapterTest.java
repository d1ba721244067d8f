/*
 * Drives chart adapters, chosen by a chart type code, over a computed department report and checks
 * series, legends, reference lines, merging of pie slices and the size limit. Each test builds a
 * query with SampleReport, has the adapter assemble its fields from that query, then adapt the
 * computed report. The chart result is set on the same report object, and in the bar case its body
 * ends empty and its head null.
 */
package kd.hr.hrptmc.business.repcalculate.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeOtherInfo;
import kd.hr.hrptmc.business.repdesign.info.ReferenceLineInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.TopNInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptBarChartResult;
import kd.hr.hrptmc.business.repdesign.info.chart.RptPieChartResult;
import kd.hr.hrptmc.example.SampleData;
import kd.hr.hrptmc.example.SampleReport;

public class RptChartQueryAdapterTest {
    @BeforeClass
    public static void load() {
        SampleData.load();
    }

    /**
     * Computed lines leave the fixed value null; fixed lines leave the field and the rule null.
     */
    private static ReferenceLineInfo line(String method, String field, String rule, String fixValue) {
        ReferenceLineInfo line = new ReferenceLineInfo();
        line.setVm(method);
        line.setRf(field);
        line.setCr(rule);
        line.setFv(fixValue);
        return line;
    }

    /**
     * Fields are assembled from the query before the data is adapted, and the result is written
     * into the report passed in, which is returned.
     */
    private static ReportInfo chart(String type, ReportQueryParamInfo query, ReportInfo report) {
        AbstractRptChartQueryAdapter adapter = RptChartQueryAdapterFactory.getChartQueryAdapter(type);
        adapter.assembleReportField(query);
        adapter.adaptChartData(query, report);
        return report;
    }

    @Test
    public void barChartHasOneSeriesPerIndexOverTheTopDepartmentsAndItsReferenceLines() {
        FieldInfo headcount = SampleReport.field("headcount", "Headcount", "2");
        // Top 2 by headcount descending keeps R&D and Sales (2 each) and drops Finance (1).
        headcount.setTn(new TopNInfo("desc", 2));
        ReportQueryParamInfo query = SampleReport.headcountByDepartment(headcount);
        query.getReportManageConfigInfo().getReportConfig().setReferenceLine(Arrays.asList(
            line("cal", "salary", "avg", null), line("cal", "headcount", "me", null), line("fix", null, null, "3")));
        ReportInfo report = chart("2", query, SampleReport.compute());

        RptBarChartResult bar = (RptBarChartResult) report.getChartResult();
        // The first row is the category header, followed by one row per index.
        assertEquals(Arrays.asList(Arrays.asList("type", "R&D", "Sales"), Arrays.asList("Headcount", "2", "2"),
            Arrays.asList("Salary", "13500.00", "9000.00")), bar.getDataSet());
        assertEquals(Arrays.asList("Headcount", "Salary"), bar.getLegend());
        // The salary average covers only the two kept departments: (13500 + 9000) / 2 = 11250, not
        // 27000 / 3. Headcounts 2 and 2 give 2.0 under the "me" rule, and the fixed line gives
        // 3.0.
        assertEquals(Arrays.asList("11250.0", "2.0", "3.0"), bar.getRefLineValues());
        assertTrue(report.getBody().isEmpty());
        assertNull(report.getHead());
    }

    @Test
    public void computedReferenceLinesOverNoRowsOrAnUnknownSeriesHaveNoValue() {
        ReportQueryParamInfo query = SampleReport.headcountByDepartment(SampleReport.field("headcount", "Headcount", "2"));
        query.getReportManageConfigInfo().getReportConfig().setReferenceLine(Arrays.asList(
            line("cal", "salary", "avg", null), line("cal", "headcount", "me", null)));
        ReportInfo empty = SampleReport.compute();
        // With the body cleared, both computed lines have no rows, so each value is null rather
        // than zero.
        empty.getBody().clear();
        assertEquals(Arrays.asList(null, null), ((RptBarChartResult) chart("2", query, empty).getChartResult()).getRefLineValues());

        query = SampleReport.headcountByDepartment(SampleReport.field("headcount", "Headcount", "2"));
        // bonus is not a field of this query, so its line has no series to compute from and yields
        // null.
        query.getReportManageConfigInfo().getReportConfig().setReferenceLine(Arrays.asList(line("cal", "bonus", "avg", null)));
        assertEquals(Arrays.asList((String) null), ((RptBarChartResult) chart("2", query, SampleReport.compute()).getChartResult()).getRefLineValues());
    }

    @Test
    public void pieChartSortsByTheFirstIndexAndMergesTheRestIntoOther() {
        FieldInfo headcount = SampleReport.field("headcount", "Headcount", "2");
        headcount.setSort("asc");
        ReportQueryParamInfo query = SampleReport.headcountByDepartment(headcount);
        ReportInfo plain = chart("4", query, SampleReport.compute());
        // The ascending headcount sort puts Finance first, then R&D and Sales, which tie at 2.
        assertEquals("Finance=1, R&D=2, Sales=2", slices((RptPieChartResult) plain.getChartResult()));

        query = SampleReport.headcountByDepartment(headcount);
        // Merging with a limit of 2 keeps Finance and folds R&D and Sales into Other: 2 + 2 = 4.
        query.getReportManageConfigInfo().getReportConfig().setMo(new MergeOtherInfo(new LocaleString("Other"), 2));
        RptPieChartResult merged = (RptPieChartResult) chart("4", query, SampleReport.compute()).getChartResult();
        assertEquals("Finance=1, Other=4", slices(merged));
        assertEquals("Salary", merged.getIndexData().get(1).getData().get(1).getName());
        // The second index, salary, is merged the same way for the Other slice: 13500 + 9000 =
        // 22500.00.
        assertEquals("22500.00", merged.getIndexData().get(1).getData().get(1).getValue());
    }

    private static String slices(RptPieChartResult pie) {
        return pie.getData().stream().map(slice -> slice.getName() + "=" + slice.getValue()).collect(Collectors.joining(", "));
    }

    @Test(expected = ReportQueryBizException.class)
    public void chartIsRefusedPastTheThresholdOfCellsEvenWithFewerRows() {
        ReportQueryParamInfo query = SampleReport.headcountByDepartment(SampleReport.field("headcount", "Headcount", "2"));
        ReportInfo report = SampleReport.compute();
        // Repeating the first row until the body holds 334 rows is enough for a refusal; the test
        // name ties the limit to the number of cells, not rows.
        while (report.getBody().size() < 334) {
            report.getBody().add(report.getBody().get(0));
        }
        chart("4", query, report);
    }
}
