/*
 * Stand-in for the platform's base-data entity type, whose name and number properties are
 * "name" and "number".
 */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name, String alias, String dbRouteKey) {
        super(name, alias, dbRouteKey);
    }

    public String getNameProperty() {
        return "name";
    }

    public String getNumberProperty() {
        return "number";
    }
}
