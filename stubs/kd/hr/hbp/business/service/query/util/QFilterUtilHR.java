/*
 * Stand-in for the platform's filter helper: a filter value as text, a list as "a,b,c".
 */
package kd.hr.hbp.business.service.query.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class QFilterUtilHR {
    public static String parametertoString(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(","));
        }
        if (value instanceof Object[]) {
            return parametertoString(java.util.Arrays.asList((Object[]) value));
        }
        return value == null ? null : value.toString();
    }
}
