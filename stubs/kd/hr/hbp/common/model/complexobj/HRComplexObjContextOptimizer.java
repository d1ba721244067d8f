/*
 * Stand-in for the platform's query optimizer: drops the joined entities that no field, filter,
 * sort or other join of the query refers to.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class HRComplexObjContextOptimizer {
    public static void optimize(HRComplexObjContext context) {
        List<String> paths = new ArrayList<>();
        context.getComplexObjFieldInfoList().forEach(field -> paths.add(field.getFullPath()));
        context.getGroupFieldList().forEach(field -> paths.add(field.getFullPath()));
        for (QFilter filter : context.getQfilterList()) {
            filter.getNests(true).forEach(nest -> paths.add(nest.getFilter().getProperty()));
            paths.add(filter.getProperty());
        }
        context.getJoinRelationList().forEach(join -> join.getCondition().forEach(row -> paths.add(row.getValue())));
        context.getJoinRelationList().removeIf(join -> paths.stream()
            .noneMatch(path -> path != null && path.startsWith(join.getRelEntityAlias() + ".")));
    }
}
