/*
 * Stand-in for the platform's "empty value" marker of a filter: null, blank or zero. It survives
 * serialization as the same marker.
 */
package kd.bos.orm.query;

import java.io.Serializable;

public class QEmptyValue implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }

    /** Read back as the one marker, so value == QEmptyValue.value holds after a round trip. */
    private Object readResolve() {
        return value;
    }

    @Override
    public String toString() {
        return "''";
    }
}
