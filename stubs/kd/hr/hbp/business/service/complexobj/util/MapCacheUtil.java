/*
 * Stand-in for the platform's map helper: the filter list kept under a key, or a new one.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class MapCacheUtil {
    public static List<QFilter> getMapListQFilterVal(Map<String, List<QFilter>> map, String key) {
        List<QFilter> list = map.get(key);
        return list == null ? new ArrayList<>() : list;
    }
}
