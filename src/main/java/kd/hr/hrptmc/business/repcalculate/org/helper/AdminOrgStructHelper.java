/*
 * Asks the haos structure service which org structure schemes are configured for one property of
 * an entity that points at a given base-data type, and returns their ids. If any input is empty,
 * or if no returned row matches all three inputs, it returns only 1010L.
 */
package kd.hr.hrptmc.business.repcalculate.org.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * haos行政组织接口请求
 */
@ExcludeFromJacocoGeneratedReport
public class AdminOrgStructHelper {
    /**
     * 获取字段属性关联的组织结构（若未配置，则返回标准行政组织ID）
     */
    public static Set<Long> getAdminOrgStructIds(String entityNumber, String fieldEntityBDNumber, String fieldNumber) {
        // 标准行政组织的ID
        if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(fieldEntityBDNumber) || HRStringUtils.isEmpty(fieldNumber)) {
            return Sets.newHashSet(1010L);
        }
        // Request shape is entity number -> {propkey: [field], baseDataType: [type],
        // needToAllAreasStructProject: true}; the maps are new, so each putIfAbsent inserts and
        // each list holds exactly one value.
        Map<String, Map<String, Object>> structConfigParam = Maps.newHashMapWithExpectedSize(1);
        structConfigParam.putIfAbsent(entityNumber, Maps.newHashMapWithExpectedSize(1));
        Map<String, Object> propMap = structConfigParam.get(entityNumber);
        propMap.putIfAbsent("propkey", Lists.newArrayListWithExpectedSize(1));
        List<Object> propKeyList = (List<Object>) propMap.get("propkey");
        propKeyList.add(fieldNumber);
        propMap.putIfAbsent("baseDataType", Lists.newArrayListWithExpectedSize(1));
        List<Object> baseDataTypeList = (List<Object>) propMap.get("baseDataType");
        baseDataTypeList.add(fieldEntityBDNumber);
        propMap.put("needToAllAreasStructProject", true);
        List<Map<String, Object>> viewUseConfig = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStructProjectService",
                "batchQueryStructProConfig", new Object[]{structConfigParam});

        // 收集与实体、基础资料类型、属性均匹配的结构方案
        Set<Long> structureIds = Sets.newHashSetWithExpectedSize(16);
        for (Map<String, Object> dataMap : viewUseConfig) {
            // String.valueOf turns a missing key into "null", which never equals the non-empty
            // inputs, so such rows are skipped.
            String entityType = String.valueOf(dataMap.get("entitytype"));
            String baseDataType = String.valueOf(dataMap.get("baseDataType"));
            String propKey = String.valueOf(dataMap.get("propkey"));
            // A returned row contributes its scheme ids only when its entity type, base-data type
            // and property all equal the inputs.
            if (entityNumber.equals(entityType) && fieldEntityBDNumber.equals(baseDataType) && fieldNumber.equals(propKey)) {
                List<Map<String, Object>> structProjects = (List<Map<String, Object>>) dataMap.get("structproject");
                for (Map<String, Object> structProject : structProjects) {
                    // Ids are parsed from their string form, so numeric and text ids are both
                    // accepted; a non-numeric id throws NumberFormatException.
                    structureIds.add(Long.parseLong(String.valueOf(structProject.get("id"))));
                }
            }
        }
        // 未配置时默认标准行政组织
        if (structureIds.isEmpty()) {
            structureIds.add(1010L);
        }
        return structureIds;
    }
}
