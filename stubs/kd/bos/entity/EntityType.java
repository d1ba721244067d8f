/*
 * Stand-in for the platform's entity type: a table (alias) and its properties by name.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType implements IDataEntityType {
    private final String name;
    private final String alias;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public EntityType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public EntityType addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }
}
