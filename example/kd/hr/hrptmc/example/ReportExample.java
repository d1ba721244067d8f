/*
 * The start: plays the platform's part, calls each job of the module that builds so far and
 * prints what comes back.
 */
package kd.hr.hrptmc.example;

import kd.hr.hrptmc.business.repcalculate.utils.ConcurrencyLimiterUtil;
import kd.hr.hrptmc.business.repdesign.util.FileExportUtil;

public class ReportExample {
    public static void main(String[] args) {
        System.out.println("Download url: " + FileExportUtil.getDownLoadUrl("export/report.xlsx", "hrptmc_reportmanage", 1L));

        String concurrentID = ConcurrencyLimiterUtil.getConcurrentID("LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_DETAIL", "RPT_CAL");
        System.out.println("Concurrency permit: " + concurrentID + ", held: "
                + ConcurrencyLimiterUtil.isLockingUser("LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_DETAIL", "RPT_CAL"));
        ConcurrencyLimiterUtil.release(concurrentID);
    }
}
