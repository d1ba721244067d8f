/*
 * Loads hrptmc-param.properties from the classpath root once, when the class initializes. Each
 * getter then reads one key through getParam, where a system property of the same name wins over
 * the file. The lookup runs on every call, so a system property set at run time takes effect at
 * once. If the file is absent, the stream is null and load throws NullPointerException, which
 * stops the class from initializing. A missing chartQueryThreshold makes parseInt throw
 * NumberFormatException.
 */
package kd.hr.hrptmc.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * @Description 报表应用参数，取自 hrptmc-param.properties；同名的系统属性优先
 */
public class HRReportParamUtils {

    private static final Properties PARAMS = new Properties();

    static {
        try (InputStream in = HRReportParamUtils.class.getResourceAsStream("/hrptmc-param.properties")) {
            PARAMS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 图表查询数据量阈值
     */
    public static int getChartQueryThreshold() {
        return Integer.parseInt(getParam("chartQueryThreshold"));
    }

    /**
     * 行政组织汇总类型，20 为只汇总分组组织
     */
    public static String getAdminOrgSummaryTYpe() {
        return getParam("adminOrgSummaryType");
    }

    /**
     * 行政组织汇总结果的缓存方式：DISK 或 ES
     */
    public static String getAdminOrgCacheConfig() {
        return getParam("adminOrgCacheConfig");
    }

    private static String getParam(String name) {
        return System.getProperty(name, PARAMS.getProperty(name));
    }
}
