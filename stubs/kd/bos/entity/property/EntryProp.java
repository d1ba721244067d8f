/*
 * Stand-in for the platform's entry property: the rows of a child entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicProperty {
    private final EntityType itemType;

    public EntryProp(String name, EntityType itemType) {
        super(name, null, null);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
