package kd.hr.hrptmc.business.center.servicehelper;

/**
 * @description 报表中心检索数据的字段名处理
 */
public class ReportEsServiceHelper {

    /**
     * 检索数据的字段名中"."会被当作对象路径，写入与查询时换成"υ"，如 "dept.name" 为 "deptυname"
     */
    public static String replaceSpecChar(String alias) {
        return alias.replace(".", "\u03c5");
    }
}
