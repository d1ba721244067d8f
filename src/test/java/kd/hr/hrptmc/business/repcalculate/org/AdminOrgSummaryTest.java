/*
 * Checks admin-org summary reports that RepCalculateService builds from
 * SampleCalculation.orgReport. The flag passed to orgReport decides whether an org shows only its
 * own salary or adds its sub-orgs' salaries. The second test builds the org tree result, reads it
 * back from the per-page cache cut to a summary level, and then clears it. Both tests need
 * SampleData to be loaded once beforehand.
 */
package kd.hr.hrptmc.business.repcalculate.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.example.SampleCalculation;
import kd.hr.hrptmc.example.SampleData;

public class AdminOrgSummaryTest {

    @BeforeClass
    public static void load() {
        SampleData.load();
        System.setProperty("diskcache.path", System.getProperty("java.io.tmpdir"));
    }

    /**
     * Iterating consumes the DataSet, so it can be read only once. Salaries print through
     * BigDecimal, which keeps their scale, hence "3000.00".
     */
    private static List<String> orgSalaries(DataSet dataSet) {
        List<String> rows = new ArrayList<>();
        for (Row row : dataSet) {
            rows.add(row.getString("sample_staff.org.name") + " " + row.getBigDecimal("sample_staff.salary"));
        }
        return rows;
    }

    @Test
    public void orgsShowTheirOwnFiguresOrRollUpTheirSubOrgs() {
        assertEquals(Arrays.asList("Head office 3000.00", "East 9000.00", "West 6000.00", "West lab 7000.00"),
            orgSalaries(new RepCalculateService(SampleCalculation.orgReport(false)).calculate(0, 100)));
        // With roll-up each org adds its descendants: West is 6000 + 7000 = 13000, and Head office
        // is 3000 + 9000 + 13000 = 25000.
        assertEquals(Arrays.asList("Head office 25000.00", "East 9000.00", "West 13000.00", "West lab 7000.00"),
            orgSalaries(new RepCalculateService(SampleCalculation.orgReport(true)).calculate(0, 100)));
    }

    @Test
    public void calculatedTreeIsCachedCutToTheSummaryLevelAndCleaned() throws InterruptedException {
        ReportCalculateInfo report = SampleCalculation.orgReport(true);
        report.setPageId("org-test-page");
        DataSet tree = new RepCalculateService(report).calculate(0, 100);
        AdminOrgCalHelper.buildReportResult(report, report.getPageId(), tree);
        // The summary level is set only after the build call, and the info carrying it is passed
        // to the cache read.
        report.getAdminOrgSummaryInfo().setSummaryLevel(1);
        ReportResult cached = null;
        // The cached result is polled every 100 ms, at most 50 times, which is about five seconds;
        // if it never appears, cached stays null and the next line throws NullPointerException.
        for (int wait = 0; wait < 50 && cached == null; wait++) {
            Thread.sleep(100);
            cached = AdminOrgCalHelper.getCacheCalResult(report.getPageId(), report.getAdminOrgSummaryInfo());
        }
        CalResult root = cached.getCalResultList().get(0);
        assertEquals(10L, root.getOrgId());
        assertEquals(Arrays.asList("East", "West"), root.getChildResultList().stream().map(CalResult::getOrgName).collect(Collectors.toList()));
        // At summary level 1 the root keeps its children, but West's child list, which would hold
        // West lab, is expected to be null.
        assertNull(root.getChildResultList().get(1).getChildResultList());
        AdminOrgCalHelper.cleanCalResultCache(report.getPageId());
        assertNull(AdminOrgCalHelper.getCacheCalResult(report.getPageId(), report.getAdminOrgSummaryInfo()));
    }
}
