/*
 * Stand-in for the platform's entity property: its name, its column (alias), the entity type that
 * holds it, its split-table group and its Java type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    String getAlias();

    IDataEntityType getParent();

    String getTableGroup();

    Class<?> getPropertyType();
}
