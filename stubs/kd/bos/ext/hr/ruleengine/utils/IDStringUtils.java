/*
 * Stand-in for the platform's id text check: an id is given when it is neither blank nor "0".
 */
package kd.bos.ext.hr.ruleengine.utils;

import org.apache.commons.lang3.StringUtils;

public class IDStringUtils {
    public static boolean idNotEmpty(String id) {
        return StringUtils.isNotBlank(id) && !"0".equals(id.trim());
    }
}
