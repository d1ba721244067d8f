/*
 * Stand-in for the platform's field transfer: the entity fields that the parser's query reads, one
 * per field of the context.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.business.service.complexobj.ksql.KSqlParser;
import kd.hr.hbp.business.service.complexobj.model.EntityFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public class EntityFieldTransfer {
    private final HRComplexObjContext context;

    public EntityFieldTransfer(KSqlParser parser, HRComplexObjContext context) {
        this.context = context;
    }

    public List<EntityFieldInfo> transfer(Map<String, Object> fieldMap, Set<String> entitySet, Set<String> joinSet) {
        return context.getComplexObjFieldInfoList().stream()
                .map(field -> new EntityFieldInfo(field.getAlias(), field.getFullPath())).collect(Collectors.toList());
    }
}
