/*
 * Checks WorkRptCacheService, which keeps a report's ReportInfo per report id and page id and
 * clears entries by a list of ids. A stored pie chart comes back as an RptPieChartResult with its
 * data.
 */
package kd.hr.hrptmc.business.repdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptPieChartResult;

public class WorkRptCacheServiceTest {

    @Test
    public void savedReportComesBackWithItsChartTypeAndIsGoneAfterClear() {
        RptPieChartResult pie = new RptPieChartResult();
        pie.setData(Arrays.asList(new RptPieChartResult.Data("Sales", 12), new RptPieChartResult.Data("R&D", 30)));
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setChartResult(pie);
        // Clearing first removes any entries an earlier run left for these ids on page-1.
        WorkRptCacheService.clearMulWorkDbCache(Arrays.asList("701", "702"), "page-1");
        WorkRptCacheService.saveMulWorkDbCache("701", reportInfo, "page-1");

        // Entries are kept per page, so page-2 finds nothing for the same id.
        assertNull(WorkRptCacheService.getMulWork4DbCache("701", "4", "page-2"));
        ReportInfo cached = WorkRptCacheService.getMulWork4DbCache("701", "4", "page-1");
        assertTrue(cached.getChartResult() instanceof RptPieChartResult);
        RptPieChartResult.Data second = ((RptPieChartResult) cached.getChartResult()).getData().get(1);
        assertEquals("R&D", second.getName());
        // The value is read through Number, so the check holds whatever numeric type it comes back
        // as.
        assertEquals(30, ((Number) second.getValue()).intValue());

        // The id is trimmed before it is parsed, so " 701 " clears 701.
        WorkRptCacheService.clearMulWorkDbCache(Collections.singletonList(" 701 "), "page-1");
        assertNull(WorkRptCacheService.getMulWork4DbCache("701", "4", "page-1"));
    }

    @Test
    public void clearRejectsANonNumericIdBeforeDeleting() {
        WorkRptCacheService.saveMulWorkDbCache("703", new ReportInfo(), "page-3");
        try {
            // Every id is parsed before anything is deleted, so "abc" throws NumberFormatException
            // and 703 stays cached.
            WorkRptCacheService.clearMulWorkDbCache(Arrays.asList("703", "abc"), "page-3");
            fail();
        } catch (NumberFormatException expected) {
            assertNotNull(WorkRptCacheService.getMulWork4DbCache("703", "2", "page-3"));
        }
        WorkRptCacheService.clearMulWorkDbCache(Collections.singletonList("703"), "page-3");
    }
}
