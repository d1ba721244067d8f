/*
 * Stand-in for the platform's search-index sort: a field, its direction, and the nested path it
 * lies under, if any.
 */
package kd.hr.hbp.business.service.query.es.storage;

import java.io.Serializable;

public class SortField implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final boolean asc;
    private String path;

    public SortField(String name, boolean asc) {
        this.name = name;
        this.asc = asc;
    }

    public String getName() {
        return name;
    }

    public boolean isAsc() {
        return asc;
    }

    public String getPath() {
        return path;
    }
}
