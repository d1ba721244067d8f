/*
 * Checks that FileExportUtil.getDownLoadUrl joins the domain.contextUrl property and the file path
 * with exactly one slash, whether or not the context ends in one, and that the URL contains the
 * second argument.
 */
package kd.hr.hrptmc.business.repdesign.util;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class FileExportUtilTest {
    /**
     * The property is cleared after each test so that later tests do not see it.
     */
    @After
    public void resetContext() {
        System.clearProperty("domain.contextUrl");
    }

    @Test
    public void downloadUrlJoinsContextAndFileWithOneSeparator() {
        for (String context : new String[]{"http://localhost:8080/ierp", "http://localhost:8080/ierp/"}) {
            System.setProperty("domain.contextUrl", context);
            String url = FileExportUtil.getDownLoadUrl("export/a.xlsx", "hrptmc_report", 42L);
            assertTrue(url, url.contains("http://localhost:8080/ierp/export/a.xlsx") && url.contains("hrptmc_report"));
        }
    }
}
