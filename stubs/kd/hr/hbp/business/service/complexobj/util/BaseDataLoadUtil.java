/*
 * Stand-in for the platform's base-data loader, which turns stored reference ids and enum values
 * into what is shown. The search documents of this stand-in already hold shown values, so the rows
 * are left as they are.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.complexobj.model.EntityFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public class BaseDataLoadUtil {
    public static void dataTransfer(List<Map<String, Object>> dataList, List<EntityFieldInfo> fieldInfoList,
                                    List<HRComplexObjFieldInfo> complexObjFieldInfoList, HRComplexObjContext context) {
    }
}
