package kd.hr.hrptmc.business.center.servicehelper;

/**
 * @description 报表中心检索数据的字段名处理
 */
public class ReportEsServiceHelper {

    private static final String SPEC_CHARS = ".!\u03c5\u03b4";

    /**
     * 检索数据的字段名不能含"."等特殊字符：每个特殊字符换成"_u"加四位十六进制码加"_"，如 "dept.name" 为 "dept_u002e_name"
     */
    public static String replaceSpecChar(String alias) {
        StringBuilder name = new StringBuilder(alias.length() + 8);
        for (char c : alias.toCharArray()) {
            if (SPEC_CHARS.indexOf(c) >= 0) {
                name.append(String.format("_u%04x_", (int) c));
            } else {
                name.append(c);
            }
        }
        return name.toString();
    }
}
