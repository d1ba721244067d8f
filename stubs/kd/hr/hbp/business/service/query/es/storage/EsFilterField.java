/*
 * Stand-in for the platform's search-index filter: a field, a compare type and a value, with the
 * and/or filters chained onto it, applied left to right.
 */
package kd.hr.hbp.business.service.query.es.storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EsFilterField implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private final String compareType;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public EsFilterField(String fieldName, String compareType, Object value) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value;
    }

    public EsFilterField and(EsFilterField filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public EsFilterField or(EsFilterField filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public Object getValue() {
        return value;
    }

    /** Each nest as {"and" or "or", EsFilterField}. */
    public List<Object[]> getNests() {
        return nests;
    }
}
