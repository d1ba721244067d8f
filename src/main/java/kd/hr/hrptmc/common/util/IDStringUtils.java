/*
 * Splits a comma-separated id string into Long ids. getIds trims each piece, skips blank ones and
 * parses the rest, and getId takes the first. For " 12, ,7 ", getIds gives [12, 7] and getId gives
 * 12. A non-numeric piece makes Long.valueOf throw NumberFormatException.
 */
package kd.hr.hrptmc.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 逗号分隔的id串工具
 */
public class IDStringUtils {

    /**
     * 第一个id，串为空时返回null
     */
    public static Object getId(String idString) {
        List<Object> ids = getIds(idString);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * 全部id，跳过空段
     */
    public static List<Object> getIds(String idString) {
        List<Object> ids = new ArrayList<>();
        if (HRStringUtils.isEmpty(idString)) {
            return ids;
        }
        for (String id : idString.split(",")) {
            if (HRStringUtils.isNotEmpty(id.trim())) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }
}
