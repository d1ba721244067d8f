/*
 * Stand-in for the platform's field property: one column of the entity's table.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements ISimpleProperty {
    public FieldProp(String name, String alias, Class<?> propertyType) {
        super(name, alias, propertyType);
    }
}
