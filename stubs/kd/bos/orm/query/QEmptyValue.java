/*
 * Stand-in for the platform's "empty value" marker of a filter: null, blank or zero.
 */
package kd.bos.orm.query;

public class QEmptyValue {
    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }

    @Override
    public String toString() {
        return "''";
    }
}
