/*
 * Runs report definitions over the sample employee data through RepCalculateService on the default
 * route and on the algoX route, checking rows, paging, counts and totals. The five employees are
 * Sales 4000 and 5000, R&D 7000 and 6500, Finance 4500, so salary sums to 27000. Column dimensions
 * and transposes turn gender into columns whose names are the gender value, "β" and the index key.
 * Tests that insert a sixth employee delete it in a finally block so the others see the original
 * five. Both routes give the same values, but algoX summary rows come back as Finance, R&D, Sales.
 */
package kd.hr.hrptmc.business.repcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ConcurrencyLimiterUtil;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.example.SampleCalculation;
import kd.hr.hrptmc.example.SampleData;
import kd.hr.hrptmc.example.SampleQueryCache;

public class RepCalculateServiceTest {

    private static final String DEPT = "sample_employee.dept.name";
    private static final String SALARY = "sample_employee.salary";

    @BeforeClass
    public static void load() {
        // Loads the sample data once for the whole class.
        SampleData.load();
    }

    /** Each row as its values joined by "|". */
    private static List<String> rows(DataSet dataSet) {
        List<String> rows = new ArrayList<>();
        for (Row row : dataSet) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < dataSet.getRowMeta().getFieldCount(); i++) {
                values.add(String.valueOf(row.get(i)));
            }
            rows.add(String.join("|", values));
        }
        return rows;
    }

    /**
     * Detail type "1" lists every employee as name, department and salary, sorted by salary
     * descending: Cid 7000, Ann 6500, Ann 5000, Dan 4500, Bob 4000.
     */
    private static ReportCalculateInfo detail() {
        EntityPrimitiveIndexField salary = SampleCalculation.index(SALARY, "sum", 2);
        salary.setSortord("desc");
        return SampleCalculation.report("1", SampleCalculation.dimension("sample_employee.name", 0),
            SampleCalculation.dimension(DEPT, 1), salary);
    }

    /**
     * The formula divides the salary sum by the employee count per group, so R&D gives 13500 / 2 =
     * 6750.
     */
    private static ReportCalculateInfo summary() {
        return SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0), SampleCalculation.index(SALARY, "sum", 1),
            SampleCalculation.countIndex("sample_employee.id", 2),
            SampleCalculation.formula("avgsalary", SALARY + " / sample_employee.id", 3));
    }

    /**
     * Gender as a column dimension splits the summed salary into one column per gender value,
     * keyed "1β" + SALARY and "2β" + SALARY.
     */
    private static ReportCalculateInfo pivot() {
        ReportCalculateInfo pivot = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0),
            SampleCalculation.index(SALARY, "sum", 1));
        pivot.setColumnFieldList(SampleCalculation.fields(SampleCalculation.dimension("sample_employee.gender", 0)));
        return pivot;
    }

    /**
     * Gender stays a row field here, but the transpose config turns it into the same per-gender
     * salary columns that pivot() produces.
     */
    private static ReportCalculateInfo transposed() {
        LatitudeField gender = SampleCalculation.dimension("sample_employee.gender", 1);
        EntityPrimitiveIndexField salary = SampleCalculation.index(SALARY, "sum", 2);
        ReportCalculateInfo transposed = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0), gender, salary);
        transposed.setTransposeConfigInfoList(SampleCalculation.transpose(gender, salary));
        return transposed;
    }

    @Test
    public void detailRowsAreSortedPagedAndCounted() {
        RepCalculateService service = new RepCalculateService(detail());
        // calculate takes a start offset and a row count: offset 1, count 2 skips Cid and returns
        // the next two rows, while count reports all five.
        assertEquals(Arrays.asList("Ann|R&D|6500.00", "Ann|Sales|5000.00"), rows(service.calculate(1, 2)));
        assertEquals(5, service.count(0, 100));
        ReportCalculateInfo filtered = detail();
        // The filter at 4500 drops only Bob (4000) and keeps Dan, because the comparison includes
        // the boundary.
        filtered.setqFilterList(new ArrayList<>(Arrays.asList(new QFilter(SALARY, ">=", 4500))));
        assertEquals(Arrays.asList("Cid|R&D|7000.00", "Ann|R&D|6500.00", "Ann|Sales|5000.00", "Dan|Finance|4500.00"),
            rows(new RepCalculateService(filtered).calculate(0, 100)));
    }

    @Test
    public void summaryGroupsByDimensionWithCalculatedIndexPagesByGroupAndTotals() {
        RepCalculateService service = new RepCalculateService(summary());
        assertEquals(Arrays.asList("Sales|9000.00|2|4500", "R&D|13500.00|2|6750", "Finance|4500.00|1|4500"),
            rows(service.calculate(0, 100)));
        // Paging counts groups, not employees: offset 1, count 1 is the second department.
        assertEquals(Arrays.asList("Sales|9000.00|2|4500"), rows(new RepCalculateService(summary()).calculate(0, 1)));
        assertEquals(Arrays.asList("R&D|13500.00|2|6750"), rows(new RepCalculateService(summary()).calculate(1, 1)));
        assertEquals(3, new RepCalculateService(summary()).count(0, 100));
        DataSet total = new RepCalculateService(summary()).totalCalculate(0, 100);
        Row totalRow = total.next();
        // avgsalary is recomputed from the totals as 27000 / 5 = 5400, not summed from the group
        // values (4500 + 6750 + 4500 = 15750).
        assertEquals("27000.00", totalRow.getBigDecimal(SALARY).toString());
        assertEquals("5400", totalRow.getBigDecimal("avgsalary").toPlainString());
    }

    @Test
    public void indexesAggregateByTheirFunctionAndPresetIndexesAverage() {
        ReportCalculateInfo functions = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0),
            SampleCalculation.index(SALARY, "avg", 1), SampleCalculation.index(SALARY, "max", 2), SampleCalculation.index(SALARY, "min", 3),
            SampleCalculation.preset("bonus", "\"" + SALARY + "\" * 0.1", "avg", 4));
        // Max and min read the same salary field as the average, so they get their own unique keys
        // to stay separate columns.
        functions.getRowFieldList().get(2).setUniqueKey("salarymax");
        functions.getRowFieldList().get(3).setUniqueKey("salarymin");
        // Sales: average (5000 + 4000) / 2 = 4500, max 5000, min 4000, and the preset salary × 0.1
        // averaged gives 450. Averages drop the two-decimal scale that sum, max and min keep.
        assertEquals(Arrays.asList("Sales|4500|5000.00|4000.00|450", "R&D|6750|7000.00|6500.00|675", "Finance|4500|4500.00|4500.00|450"),
            rows(new RepCalculateService(functions).calculate(0, 100)));
    }

    @Test
    public void columnDimensionAndTransposedDimensionBecomeColumns() {
        // Finance has no gender-2 employee, so that cell is null; the gender totals are 4000 +
        // 7000 + 4500 = 15500 and 5000 + 6500 = 11500.
        assertEquals(Arrays.asList("Sales|4000.00|5000.00", "R&D|7000.00|6500.00", "Finance|4500.00|null"),
            rows(new RepCalculateService(pivot()).calculate(0, 100)));
        Row total = new RepCalculateService(pivot()).totalCalculate(0, 100).next();
        assertEquals("15500.00|11500.00", total.getBigDecimal("1β" + SALARY) + "|" + total.getBigDecimal("2β" + SALARY));
        assertEquals(Arrays.asList("Sales|4000.00|5000.00", "R&D|7000.00|6500.00", "Finance|4500.00|null"),
            rows(new RepCalculateService(transposed()).calculate(0, 100)));
    }

    /** Gender turned into columns of salary under its own unique key, with a head count that is not transposed. */
    private static ReportCalculateInfo transposedWithHeadCount(boolean algoX) {
        ReportCalculateInfo transposed = transposed();
        // Index 2 is the salary after department and gender; naming it salary_sum makes the
        // transposed columns 1βsalary_sum and 2βsalary_sum.
        transposed.getRowFieldList().get(2).setUniqueKey("salary_sum");
        // The head count is not among the transpose's value fields, so it stays an ordinary column
        // counting both genders of a department together.
        transposed.getRowFieldList().add(SampleCalculation.countIndex("sample_employee.id", 3));
        transposed.setAlgoX(algoX);
        return transposed;
    }

    @Test
    public void transposedRowsMergeByTheRowDimensionsAndKeepAllColumnsOnEveryPage() {
        // Transposed rows merge per department, so Sales shows head count 2 with both gender
        // salaries on one row.
        assertEquals(Arrays.asList("Sales|2|4000.00|5000.00", "R&D|2|7000.00|6500.00", "Finance|1|4500.00|null"),
            rows(new RepCalculateService(transposedWithHeadCount(false)).calculate(0, 100)));
        assertEquals(Arrays.asList("Finance|1|4500.00|null", "R&D|2|7000.00|6500.00", "Sales|2|4000.00|5000.00"),
            rows(new RepCalculateService(transposedWithHeadCount(true)).calculate(0, 100)));
        DataSet secondPage = new RepCalculateService(transposedWithHeadCount(false)).calculate(1, 1);
        // A one-row page still lists both gender columns, after the department and the head count.
        assertEquals(Arrays.asList(DEPT, "sample_employee.id", "1βsalary_sum", "2βsalary_sum"),
            Arrays.asList(secondPage.getRowMeta().getFieldNames()));
        assertEquals(Arrays.asList("R&D|2|7000.00|6500.00"), rows(secondPage));
    }

    @Test
    public void summarySortedByAnIndexFollowsTheAggregatedValue() {
        EntityPrimitiveIndexField salary = SampleCalculation.index(SALARY, "sum", 1);
        salary.setSortord("asc");
        // The same ascending salary index serves both routes; each must sort by the group sum,
        // Finance 4500, Sales 9000, R&D 13500.
        for (boolean algoX : new boolean[]{false, true}) {
            ReportCalculateInfo sorted = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0), salary);
            sorted.setAlgoX(algoX);
            assertEquals(Arrays.asList("Finance|4500.00", "Sales|9000.00", "R&D|13500.00"), rows(new RepCalculateService(sorted).calculate(0, 100)));
        }
    }

    /** Average bonus by department; Bob (Sales) has no bonus. */
    private static ReportCalculateInfo averageBonus(boolean algoX) {
        ReportCalculateInfo averages = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0),
            SampleCalculation.index("sample_employee.bonus", "avg", 1));
        averages.setAlgoX(algoX);
        return averages;
    }

    @Test
    public void totalOfAnAverageWeightsByTheRowsThatHaveAValue() {
        // Sales averages only Ann's bonus, 500, since Bob has none. The total divides all bonuses
        // by the rows that have one: (500 + 1350 + 450) / 4 = 575, not the mean of the department
        // averages (about 541.67) nor a division by all five employees (460).
        assertEquals(Arrays.asList("Sales|500", "R&D|675", "Finance|450"), rows(new RepCalculateService(averageBonus(false)).calculate(0, 100)));
        assertEquals("575", new RepCalculateService(averageBonus(false)).totalCalculate(0, 100).next().getBigDecimal("sample_employee.bonus")
            .toPlainString());
    }

    @Test
    public void algoXTotalOfAnAverageWeightsLikeTheAlgoRoute() {
        assertEquals("575", new RepCalculateService(averageBonus(true)).totalCalculate(0, 100).next().getBigDecimal("sample_employee.bonus")
            .toPlainString());
    }

    /** Salary of each gender by department, summed and averaged, with a second man in Sales (Eli, 3000) for the check. */
    @Test
    public void algoXTotalsOfATransposedReportMatchTheAlgoRoute() {
        LatitudeField gender = SampleCalculation.dimension("sample_employee.gender", 1);
        EntityPrimitiveIndexField sum = SampleCalculation.index(SALARY, "sum", 2);
        sum.setUniqueKey("salary_sum");
        EntityPrimitiveIndexField average = SampleCalculation.index(SALARY, "avg", 3);
        average.setUniqueKey("salary_avg");
        // With Eli, gender-1 salaries are 4000, 3000, 7000 and 4500: sum 18500 and weighted
        // average 18500 / 4 = 4625, whereas the mean of the department averages would be (3500 +
        // 7000 + 4500) / 3 = 5000. Gender 2 keeps 5000 and 6500: 11500 / 2 = 5750.
        DB.execute(null, "insert into sample_employee (id, name, gender, dept, salary) values (9, 'Eli', '1', 11, 3000)", null);
        try {
            for (boolean algoX : new boolean[]{false, true}) {
                ReportCalculateInfo report = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0), gender, sum, average);
                report.setTransposeConfigInfoList(SampleCalculation.transpose(gender, sum));
                // Adds the average to the first transpose's value fields so it is split by gender
                // alongside the sum.
                report.getTransposeConfigInfoList().get(0).getTransposeValueFieldList().add(average);
                report.setAlgoX(algoX);
                Row total = new RepCalculateService(report).totalCalculate(0, 100).next();
                assertEquals("18500.00|11500.00|4625|5750", total.getBigDecimal("1βsalary_sum") + "|" + total.getBigDecimal("2βsalary_sum")
                    + "|" + total.getBigDecimal("1βsalary_avg").toPlainString() + "|" + total.getBigDecimal("2βsalary_avg").toPlainString());
            }
        } finally {
            // Deleting Eli in finally keeps the other tests on the original five employees even
            // when an assertion fails.
            DB.execute(null, "delete from sample_employee where id = 9", null);
        }
    }

    @Test
    public void algoXTotalOfAnAveragedPivotMatchesTheAlgoRoute() {
        DB.execute(null, "insert into sample_employee (id, name, gender, dept, salary) values (9, 'Eli', '1', 11, 3000)", null);
        try {
            // Both relation ids, each on both routes, must give the same weighted gender averages
            // as the transposed case above.
            for (long anObjRelId : new long[]{1L, 4L}) {
                for (boolean algoX : new boolean[]{false, true}) {
                    ReportCalculateInfo pivot = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0),
                        SampleCalculation.index(SALARY, "avg", 1));
                    pivot.setColumnFieldList(SampleCalculation.fields(SampleCalculation.dimension("sample_employee.gender", 0)));
                    pivot.setAnObjRelId(anObjRelId);
                    pivot.setAlgoX(algoX);
                    Row total = new RepCalculateService(pivot).totalCalculate(0, 100).next();
                    assertEquals("4625|5750", total.getBigDecimal("1β" + SALARY).toPlainString() + "|"
                        + total.getBigDecimal("2β" + SALARY).toPlainString());
                }
            }
        } finally {
            DB.execute(null, "delete from sample_employee where id = 9", null);
        }
    }

    @Test
    public void flatAdminOrgSummaryWithSubOrgsPagesOnce() {
        // Points the diskcache.path property at the JVM temp directory before either route runs.
        System.setProperty("diskcache.path", System.getProperty("java.io.tmpdir"));
        for (boolean algoX : new boolean[]{false, true}) {
            ReportCalculateInfo flat = SampleCalculation.orgReport(true);
            // With the tree display off and organisations 11 and 12 selected, offset 1 and count 1
            // must yield exactly one row on each route.
            flat.getAdminOrgSummaryInfo().setTreeShow(false);
            flat.getAdminOrgSummaryInfo().setOriginalSelectAdminOrgIds(new ArrayList<>(Arrays.asList(11L, 12L)));
            flat.setAlgoX(algoX);
            assertEquals(Arrays.asList("West|12|13000.00"), rows(new RepCalculateService(flat).calculate(1, 1)));
        }
    }

    @Test
    public void algoXRouteGivesTheSameRowsAndTotals() {
        ReportCalculateInfo summary = summary();
        summary.setAlgoX(true);
        RepCalculateService service = new RepCalculateService(summary);
        assertEquals(Arrays.asList("Finance|4500.00|1|4500", "R&D|13500.00|2|6750", "Sales|9000.00|2|4500"),
            rows(service.calculate(0, 100)));
        Row total = service.totalCalculate(0, 100).next();
        // The algoX total also carries the head count, 5, which gives 27000 / 5 = 5400 for
        // avgsalary.
        assertEquals("27000.00|5|5400", total.getBigDecimal(SALARY) + "|" + total.get("sample_employee.id") + "|"
            + total.getBigDecimal("avgsalary").toPlainString());
        ReportCalculateInfo detail = detail();
        detail.setAlgoX(true);
        // On the algoX route each detail row has one extra trailing column after name, department
        // and salary.
        assertEquals(Arrays.asList("Ann|R&D|6500.00|1", "Ann|Sales|5000.00|2"), rows(new RepCalculateService(detail).calculate(1, 2)));
    }

    @Test
    public void algoXColumnsAndTransposeMatchTheAlgoRoute() {
        ReportCalculateInfo pivot = pivot();
        pivot.setAlgoX(true);
        assertEquals(Arrays.asList("Finance|4500.00|null", "R&D|7000.00|6500.00", "Sales|4000.00|5000.00"),
            rows(new RepCalculateService(pivot).calculate(0, 100)));
        Row total = new RepCalculateService(pivot).totalCalculate(0, 100).next();
        assertEquals("15500.00|11500.00", total.getBigDecimal("1β" + SALARY) + "|" + total.getBigDecimal("2β" + SALARY));
        ReportCalculateInfo transposed = transposed();
        transposed.setAlgoX(true);
        assertEquals(Arrays.asList("Finance|4500.00|null", "R&D|7000.00|6500.00", "Sales|4000.00|5000.00"),
            rows(new RepCalculateService(transposed).calculate(0, 100)));
        ReportCalculateInfo detailTransposed = transposed();
        // Switching the transposed definition to detail type "1" on the algoX route still yields
        // one merged row per department.
        detailTransposed.setReportType("1");
        detailTransposed.setAlgoX(true);
        assertEquals(Arrays.asList("Finance|4500.00|null", "R&D|7000.00|6500.00", "Sales|4000.00|5000.00"),
            rows(new RepCalculateService(detailTransposed).calculate(0, 100)));
    }

    @Test
    public void virtualEntitySummaryRunsByBothRoutes() {
        ReportCalculateInfo virtual = SampleCalculation.report("0", SampleCalculation.dimension(DEPT, 0), SampleCalculation.index(SALARY, "sum", 1));
        virtual.setAnObjRelId(4L);
        virtual.setReportId(0L);
        // Relation id 4 with report id 0 gives the same sums on both routes; only the row order
        // differs.
        assertEquals(Arrays.asList("Sales|9000.00", "R&D|13500.00", "Finance|4500.00"), rows(new RepCalculateService(virtual).calculate(0, 100)));
        virtual.setAlgoX(true);
        assertEquals(Arrays.asList("Finance|4500.00", "R&D|13500.00", "Sales|9000.00"), rows(new RepCalculateService(virtual).calculate(0, 100)));
    }

    @Test
    public void definitionWithoutFieldsIsRefused() {
        try {
            // A report that has only a type and no fields must be refused with a KDBizException.
            new RepCalculateService(SampleCalculation.report("0")).calculate(0, 10);
            fail();
        } catch (KDBizException refused) {
            assertEquals("row and column param error", refused.getMessage());
        }
    }

    @Test
    public void concurrencyLimitRefusesWhileThePermitIsHeld() {
        String scene = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_DETAIL";
        // One permit for the scene, taken here, leaves none for the report, so the limited
        // calculation is refused as busy.
        System.setProperty("limiter." + scene + ".permits", "1");
        String held = ConcurrencyLimiterUtil.getConcurrentID(scene, "RPT_CAL");
        ReportCalculateInfo detail = detail();
        detail.setConcurrencyLimit(true);
        try {
            new RepCalculateService(detail).calculate(0, 1);
            fail();
        } catch (KDBizException busy) {
            assertEquals("服务繁忙，请稍后重试。", busy.getMessage());
        } finally {
            // Releasing the permit and clearing the property in finally restore the limiter for
            // other tests; afterwards the same definition calculates normally.
            ConcurrencyLimiterUtil.release(held);
            System.clearProperty("limiter." + scene + ".permits");
        }
        assertEquals(1, rows(new RepCalculateService(detail).calculate(0, 1)).size());
    }

    @Test
    public void secondPageIsReadFromTheCachedBatchUntilCleared() throws InterruptedException {
        PageCache pageCache = new PageCache("test-page-cache");
        SampleQueryCache report = new SampleQueryCache(detail(), pageCache);
        assertEquals(Arrays.asList("Cid|R&D|7000.00", "Ann|R&D|6500.00"), rows(report.page(0, 2)));
        // cachedBatches can still be empty when the first page returns, so the test polls up to 50
        // × 100 ms before checking it.
        for (int wait = 0; wait < 50 && report.cachedBatches().isEmpty(); wait++) {
            Thread.sleep(100);
        }
        assertEquals(1, report.cachedBatches().size());
        // Offset 2, count 2 is served from the cached batch: Ann in Sales at 5000 and Dan at 4500.
        assertEquals(Arrays.asList("Ann|Sales|5000.00", "Dan|Finance|4500.00"), rows(report.page(2, 2)));
        SampleQueryCache.clearCache(pageCache);
        assertEquals(0, report.cachedBatches().size());
    }

    /**
     * The 30-second timeout makes a load left waiting on the failed batch's claim fail the test
     * instead of hanging.
     */
    @Test(timeout = 30000)
    public void aFailedBatchFailsThePageAndFreesItsClaimForTheNextLoad() {
        String scene = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_DETAIL";
        System.setProperty("limiter." + scene + ".permits", "1");
        // Holding the single permit makes the batch load behind page(2, 1000) fail with the busy
        // message.
        String held = ConcurrencyLimiterUtil.getConcurrentID(scene, "RPT_CAL");
        ReportCalculateInfo detail = detail();
        detail.setConcurrencyLimit(true);
        SampleQueryCache report = new SampleQueryCache(detail, new PageCache("test-failed-batch"));
        try {
            report.page(2, 1000);
            fail();
        } catch (RuntimeException busy) {
            assertTrue(busy.getMessage().contains("服务繁忙"));
        } finally {
            ConcurrencyLimiterUtil.release(held);
            System.clearProperty("limiter." + scene + ".permits");
        }
        // A page of a whole batch that starts inside it leaves out the rows before its start.
        assertEquals(rows(new RepCalculateService(detail()).calculate(2, 1000)), rows(report.page(2, 1000)));
    }
}
