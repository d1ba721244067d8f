/*
 * Runs the report search-index code against a sample index that is started once before the tests
 * and stopped after them. The tests check paging and counting in EsQueryService and
 * DimEsQueryService. They check caching of an administrative-organization result on the index when
 * a system property selects it, and a summary report computed over index data. They also check
 * display names, split-date filters, and direct counting and listing through RptCenterEsStorage.
 * Each test builds its own context from SampleSearchIndex with a filter and an asc or desc
 * direction.
 */
package kd.hr.hrptmc.business.center.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.center.es.RptCenterEsStorage;
import kd.hr.hrptmc.business.center.query.util.EsQueryUtil;
import kd.hr.hrptmc.business.center.servicehelper.ReportEsServiceHelper;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.example.SampleCalculation;
import kd.hr.hrptmc.example.SampleSearchIndex;

public class EsQueryServiceTest {

    @BeforeClass
    public static void startNode() {
        SampleSearchIndex.start();
    }

    @AfterClass
    public static void stopNode() {
        SampleSearchIndex.stop();
    }

    /**
     * Takes the value of FIELDS[0] from each row in order; in these tests it holds the employee
     * names.
     */
    private static List<Object> names(List<Map<String, Object>> rows) {
        return rows.stream().map(row -> row.get(SampleSearchIndex.FIELDS[0])).collect(Collectors.toList());
    }

    @Test
    public void pagesAfterThePageBeforeAndCountsTheFilteredRows() {
        HRComplexObjContext context = SampleSearchIndex.context(new QFilter("sample_employee.salary", ">=", 4500), "desc");
        EsQueryService search = new EsQueryService(context);
        // The filtered rows come as Cid, Ann, then Ann, Dan: the second page starts after the last
        // row of the first.
        assertEquals(Arrays.asList("Cid", "Ann"), names(search.query4ListMap(0, 2)));
        assertEquals(Arrays.asList("Ann", "Dan"), names(search.query4ListMap(2, 2)));
        // With -1 for both paging arguments, the count covers all 4 filtered rows.
        assertEquals(4, search.queryDataCount(-1, -1));
        // a second page asked through a context that never read the first gives no rows
        EsQueryService fresh = new EsQueryService(SampleSearchIndex.context(null, "desc"));
        // The fresh context has a null filter, so more rows exist; the empty page comes only from
        // the missing first read.
        assertEquals(0, fresh.query4ListMap(2, 2).size());
    }

    @Test
    public void dimensionValuesFollowTheSortAndPageTheirRows() {
        DimEsQueryService departments = new DimEsQueryService(SampleSearchIndex.context(null, "asc"));
        // Ascending order gives Sales, Finance, R&D, which is not alphabetical, so the sort is not
        // on the displayed names.
        assertEquals(Arrays.asList("Sales", "Finance", "R&D"), departments.queryDimensionData().stream()
            .map(row -> row.get(SampleSearchIndex.FIELDS[2]).getValue()).collect(Collectors.toList()));
        // The dimension service counts 3 department values, not employee rows.
        assertEquals(3, departments.queryDataCount(-1, -1));
        // Asked for 2 from 0, it returns three employees, so the page size counts department
        // values and every row of each value comes back.
        assertEquals(Arrays.asList("Bob", "Dan", "Ann"),
            names(new DimEsQueryService(SampleSearchIndex.context(null, "asc")).query4ListMap(0, 2)));
    }

    @Test
    public void orgResultIsCachedOnTheSearchIndexAndCleaned() throws InterruptedException {
        // A system property is read ahead of the properties file in HRReportParamUtils; the
        // finally block clears it so later tests fall back to the file.
        System.setProperty("adminOrgCacheConfig", "ES");
        try {
            ReportCalculateInfo report = SampleCalculation.orgReport(true);
            report.setPageId("es-org-test-page");
            AdminOrgCalHelper.buildReportResult(report, report.getPageId(), new RepCalculateService(report).calculate(0, 100));
            ReportResult cached = null;
            // Polls up to 50 times with 100 ms sleeps, about five seconds, because the cache may
            // not be readable right after buildReportResult returns. If it never appears, the next
            // line fails with NullPointerException.
            for (int wait = 0; wait < 50 && cached == null; wait++) {
                Thread.sleep(100);
                cached = AdminOrgCalHelper.getCacheCalResult(report.getPageId(), report.getAdminOrgSummaryInfo());
            }
            CalResult root = cached.getCalResultList().get(0);
            // Joining the root name and its child count checks both in one assertion: Head office
            // with 2 children.
            assertEquals("Head office 2", root.getOrgName() + " " + root.getChildResultList().size());
            AdminOrgCalHelper.cleanCalResultCache(report.getPageId());
            // After cleaning by page id, the same lookup finds nothing.
            assertNull(AdminOrgCalHelper.getCacheCalResult(report.getPageId(), report.getAdminOrgSummaryInfo()));
        } finally {
            System.clearProperty("adminOrgCacheConfig");
        }
    }

    @Test
    public void summaryReportComputesOnTheSearchData() {
        // Groups by department name and sums salary, using the sample employee field paths.
        ReportCalculateInfo onIndex = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
            SampleCalculation.index("sample_employee.salary", "sum", 1));
        // Running on the index needs the flag, the index name and a row limit; 100000 is far above
        // the sample's size.
        onIndex.setEsQuery(true);
        onIndex.setEsIndex(SampleSearchIndex.INDEX);
        onIndex.setEsLimit(100000);
        List<String> rows = new ArrayList<>();
        for (Row row : new RepCalculateService(onIndex).calculate(0, 100)) {
            rows.add(row.getString("sample_employee.dept.name") + " " + row.getBigDecimal("sample_employee.salary").intValue());
        }
        // Sums per department in the order the calculation returns them: Sales 9000, R&D 13500,
        // Finance 4500.
        assertEquals(Arrays.asList("Sales 9000", "R&D 13500", "Finance 4500"), rows);
        RepCalculateService paged = new RepCalculateService(onIndex);
        // count returns 3 though its arguments ask for 2, so it counts every group regardless of
        // paging.
        assertEquals(3, paged.count(0, 2));
        List<String> pages = new ArrayList<>();
        // Two pages of 2 together yield each group once; they are sorted before comparing, so only
        // membership is checked, not page order.
        for (int start : new int[]{0, 2}) {
            for (Row row : paged.calculate(start, 2)) {
                pages.add(row.getString("sample_employee.dept.name") + " " + row.getBigDecimal("sample_employee.salary").intValue());
            }
        }
        assertEquals(Arrays.asList("Finance 4500", "R&D 13500", "Sales 9000"), pages.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void storedValuesAreShownAsNamesAndASplitDateFilterSelectsItsPeriod() {
        QFilter firstQuarter = new QFilter(SampleSearchIndex.ENTRY_DATE + "!snyq", "=", "2024-Q1");
        // Gender and department come back as display text such as Male and Sales, while the stored
        // gender is a code such as 1, as the last test filters on. Only Bob and Cid fall in
        // 2024-Q1.
        assertEquals(Arrays.asList("Bob Male Sales", "Cid Male R&D"), new EsQueryService(SampleSearchIndex.context(firstQuarter, "asc"))
            .query4ListMap(0, 10).stream().map(row -> row.get(SampleSearchIndex.FIELDS[0]) + " " + row.get(SampleSearchIndex.FIELDS[1])
                + " " + row.get(SampleSearchIndex.FIELDS[2])).collect(Collectors.toList()));
        // The month filter keeps only Cid, so March 2024 holds one of the two first-quarter
        // entries.
        QFilter march = new QFilter(SampleSearchIndex.ENTRY_DATE + "!snym", "=", "2024-03");
        assertEquals(Arrays.asList("Cid"), names(new EsQueryService(SampleSearchIndex.context(march, "asc")).query4ListMap(0, 10)));
    }

    @Test
    public void storageCountsWithNestedOrFiltersAndListsInTheCallersOrder() {
        // Gender code 2 or department id 13 matches 3 rows; the OR is passed to the storage as one
        // converted filter.
        QFilter womenOrFinance = new QFilter("sample_employee.gender", "=", "2")
            .or(new QFilter("sample_employee.dept.name", "in", Arrays.asList(13L)));
        assertEquals(3, new RptCenterEsStorage().count(SampleSearchIndex.INDEX,
            Arrays.asList(EsQueryUtil.convertQFilter(womenOrFinance))));
        // Field names go through replaceSpecChar before reaching the storage, both for the
        // returned column and for the sort field.
        String name = ReportEsServiceHelper.replaceSpecChar(SampleSearchIndex.FIELDS[0]);
        SortField[] byDeptDesc = {new SortField(ReportEsServiceHelper.replaceSpecChar(SampleSearchIndex.FIELDS[2]), false)};
        // Filtering on gender code 1 and sorting by department with false returns Cid before Bob,
        // in the order the caller's sort asks for.
        assertEquals(Arrays.asList("Cid", "Bob"), new RptCenterEsStorage().queryListData(SampleSearchIndex.INDEX, new String[]{name},
            Arrays.asList(EsQueryUtil.convertQFilter(new QFilter("sample_employee.gender", "=", "1"))), byDeptDesc, 1, 2)
            .stream().map(row -> row.get(name)).collect(Collectors.toList()));
    }
}
