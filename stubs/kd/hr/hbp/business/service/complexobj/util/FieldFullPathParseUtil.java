/*
 * Stand-in for the platform's field path helper. A field path starts with the alias of its
 * entity, "alias.prop[.prop]"; this gives that alias when it names a joined entity, else null.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.Map;

public class FieldFullPathParseUtil {
    public static String getFieldEntityAlias(Map<String, String> relEntityMap, String property) {
        int dot = property.indexOf('.');
        String alias = dot < 0 ? property : property.substring(0, dot);
        return relEntityMap.containsKey(alias) ? alias : null;
    }
}
