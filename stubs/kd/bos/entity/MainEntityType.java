/*
 * Stand-in for the platform's main entity type: its table, its "id" key, its database route and
 * its entries.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class MainEntityType extends EntityType {
    private final String dbRouteKey;

    public MainEntityType(String name, String alias, String dbRouteKey) {
        super(name, alias);
        this.dbRouteKey = dbRouteKey;
        addProperty(new FieldProp("id", "id", Long.class));
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public DynamicProperty getPrimaryKey() {
        return getProperty("id");
    }

    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        getProperties().values().stream().filter(EntryProp.class::isInstance)
            .forEach(entry -> entities.put(entry.getName(), ((EntryProp) entry).getItemType()));
        return entities;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(entity -> entity.getProperties().forEach((name, property) -> {
            if (!(property instanceof EntryProp)) {
                fields.putIfAbsent(name, property);
            }
        }));
        return fields;
    }
}
