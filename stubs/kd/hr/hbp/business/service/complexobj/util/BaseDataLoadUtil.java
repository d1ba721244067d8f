/*
 * Stand-in for the platform's base-data loader, which turns stored values into what is shown: a
 * field whose path runs through a base-data property to one of its properties ("emp.dept.name")
 * holds the base-data id, which becomes that property of the base data read from the store; a
 * combo field holds the item value, which becomes the item's name. Other values stay as stored.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.model.EntityFieldInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public class BaseDataLoadUtil {
    public static void dataTransfer(List<Map<String, Object>> dataList, List<EntityFieldInfo> fieldInfoList,
                                    List<HRComplexObjFieldInfo> complexObjFieldInfoList, HRComplexObjContext context) {
        for (EntityFieldInfo field : fieldInfoList) {
            Function<Object, Object> shown = shown(field.getFullPath(), dataList.stream().map(row -> row.get(field.getAlias()))
                .filter(Objects::nonNull).collect(Collectors.toList()), context);
            if (shown != null) {
                dataList.stream().filter(row -> row.get(field.getAlias()) != null)
                    .forEach(row -> row.put(field.getAlias(), shown.apply(row.get(field.getAlias()))));
            }
        }
    }

    /** How the stored values of a path are shown; null when they are shown as stored. */
    private static Function<Object, Object> shown(String path, List<Object> stored, HRComplexObjContext context) {
        String[] segments = path.split("\\.");
        Map<String, String> entityOfAlias = new HashMap<>();
        entityOfAlias.put(context.getEntityNumber(), context.getEntityNumber());
        context.getJoinRelationList().forEach(join -> entityOfAlias.put(join.getRelEntityAlias(), join.getRelEntityNumber()));
        int i = entityOfAlias.containsKey(segments[0]) && segments.length > 1 ? 1 : 0;
        MainEntityType type = EntityMetadataCache.getDataEntityType(i == 1 ? entityOfAlias.get(segments[0]) : context.getEntityNumber());
        DynamicProperty property = type == null ? null : type.getProperty(segments[i]);
        if (property instanceof ComboProp && i + 1 == segments.length) {
            Map<String, String> names = ((ComboProp) property).getComboItems().stream()
                .collect(Collectors.toMap(ValueMapItem::getValue, item -> item.getName().getLocaleValue()));
            return value -> names.getOrDefault(String.valueOf(value), String.valueOf(value));
        }
        if (property instanceof BasedataProp && i + 2 == segments.length && !"id".equals(segments[i + 1])) {
            List<Long> ids = stored.stream().map(value -> Long.valueOf(value.toString())).distinct().collect(Collectors.toList());
            Map<Long, Object> names = new HashMap<>();
            for (DynamicObject baseData : new HRBaseServiceHelper(((BasedataProp) property).getBaseEntityId())
                .queryOriginalArray("id," + segments[i + 1], new QFilter[]{new QFilter("id", "in", ids)})) {
                names.put(baseData.getLong("id"), baseData.get(segments[i + 1]));
            }
            return value -> names.get(Long.valueOf(value.toString()));
        }
        return null;
    }
}
