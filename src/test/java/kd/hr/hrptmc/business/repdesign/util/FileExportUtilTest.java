package kd.hr.hrptmc.business.repdesign.util;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class FileExportUtilTest {
    @After
    public void resetContext() {
        System.clearProperty("domain.contextUrl");
    }

    @Test
    public void downloadUrlJoinsContextAndFileWithOneSeparator() {
        System.setProperty("domain.contextUrl", "http://localhost:8080/ierp");
        String url = FileExportUtil.getDownLoadUrl("export/a.xlsx", "hrptmc_report", 42L);
        assertTrue(url, url.startsWith("http://localhost:8080/ierp/export/a.xlsx?"));
        assertTrue(url, url.contains("entityNum=hrptmc_report&pkId=42"));

        System.setProperty("domain.contextUrl", "http://localhost:8080/ierp/");
        url = FileExportUtil.getDownLoadUrl("export/a.xlsx", "hrptmc_report", 42L);
        assertTrue(url, url.startsWith("http://localhost:8080/ierp/export/a.xlsx?"));
    }
}
