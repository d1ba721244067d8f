/*
 * Stand-in for the platform's entity field of a query: the alias it is read under and its full
 * path.
 */
package kd.hr.hbp.business.service.complexobj.model;

public class EntityFieldInfo {
    private final String alias;
    private final String fullPath;

    public EntityFieldInfo(String alias, String fullPath) {
        this.alias = alias;
        this.fullPath = fullPath;
    }

    public String getAlias() {
        return alias;
    }

    public String getFullPath() {
        return fullPath;
    }
}
