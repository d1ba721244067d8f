/*
 * Maps the administrative-organization version ids chosen in a query scheme to their business ids
 * by looking them up in haos_adminorghr; values of other fields pass through as given.
 */
package kd.hr.hrptmc.business.center.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.util.IDStringUtils;

/**
 * 报表中心行政组织过滤工具：行政组织按业务id（boid）过滤
 */
public class ReportCenterAdminOrgFilterUtil {

    private static final String ADMIN_ORG_ENTITY = "haos_adminorghr";

    private static final String ADMIN_ORG_KEY = "adminorg";

    /**
     * 行政组织字段的所选组织版本id换为其boid（逗号分隔），其他字段原样返回
     */
    public static String getAdminOrgBoIdForQueryScheme(QuerySchemeValueBo querySchemeValueBo, String baseDataId) {
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        String[] paths = fieldAlias.split("\\.");
        List<Object> ids = IDStringUtils.getIds(baseDataId);
        // Applies only when the alias has at least two dot-separated segments and the next-to-last
        // one ends with "adminorg", ignoring case, as in "xadminorg.name". Otherwise, or when no
        // ids are parsed, the input string is returned unchanged.
        if (paths.length < 2 || !paths[paths.length - 2].toLowerCase().endsWith(ADMIN_ORG_KEY) || ids.isEmpty()) {
            return baseDataId;
        }
        Map<Object, Object> boIds = new LinkedHashMap<>();
        // Each id first maps to itself, so an id not found in haos_adminorghr stays in the output,
        // and the LinkedHashMap keeps the input order.
        ids.forEach(id -> boIds.put(id, id));
        for (DynamicObject org : new HRBaseServiceHelper(ADMIN_ORG_ENTITY).queryOriginalArray("id,boid",
            new QFilter[]{new QFilter("id", "in", ids)})) {
            // Each organization that is found replaces its entry with its boid.
            boIds.put(org.getLong("id"), org.getLong("boid"));
        }
        // Several versions can share one boid, so duplicates are removed; for example, ids 11 and
        // 12 that both have boid 10 give "10".
        return boIds.values().stream().distinct().map(String::valueOf).collect(Collectors.joining(","));
    }
}
