/*
 * Stand-in for the platform's query filter: a condition (property, compare, value) or a plain
 * expression, with the and/or nests chained onto it. toSql turns it into SQL whose values are
 * bound as parameters; a property maps to a column by dropping a trailing ".id" and writing the
 * other dots as "_".
 */
package kd.bos.orm.query;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String property;
    private final String cp;
    private Object value;
    private final String expression;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, String expression) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
        this.expression = expression;
    }

    public static QFilter of(String expression, Object... params) {
        return new QFilter(null, null, params, expression);
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value, expression);
        nests.forEach(nest -> copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy())));
        return copy;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean deep) {
        if (!deep) {
            return nests;
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    /** A copy of this filter and its nests, each passed through the function. */
    public QFilter trans(Function<QFilter, QFilter> function) {
        QFilter copy = function.apply(new QFilter(property, cp, value, expression));
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().trans(function)));
        }
        return copy;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    /** The filter as text that fromSerializedString reads back: its serialized form in Base64. */
    public String toSerializedString() {
        return Base64.getEncoder().encodeToString(SerializationUtils.serialize(this));
    }

    public static QFilter fromSerializedString(String text) {
        return SerializationUtils.deserialize(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** This filter's SQL, left to right over its nests; its values are appended to params. */
    public String toSql(List<Object> params) {
        return toSql(params, QFilter::toColumn);
    }

    /** The same, with each property turned into SQL by columnOf. */
    public String toSql(List<Object> params, Function<String, String> columnOf) {
        String sql = "(" + selfSql(params, columnOf) + ")";
        for (QFilterNest nest : nests) {
            sql = "(" + sql + " " + nest.getOp() + " " + nest.getFilter().toSql(params, columnOf) + ")";
        }
        return sql;
    }

    public static String toColumn(String property) {
        String column = property.trim();
        if (column.endsWith(".id")) {
            column = column.substring(0, column.length() - 3);
        }
        return column.replace('.', '_');
    }

    private String selfSql(List<Object> params, Function<String, String> columnOf) {
        if (expression != null) {
            params.addAll(Arrays.asList((Object[]) value));
            return expression;
        }
        String column = columnOf.apply(property);
        switch (cp) {
            case "is null":
                return column + " is null";
            case "is not null":
                return column + " is not null";
            case "in":
            case "not in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1=0" : "1=1";
                }
                params.addAll(values);
                return column + " " + cp + " (" + values.stream().map(v -> "?").collect(Collectors.joining(",")) + ")";
            default:
                if (value == QEmptyValue.value) {
                    String empty = "(" + column + " is null or cast(" + column + " as varchar) in ('', ' ', '0'))";
                    return "=".equals(cp) ? empty : "not " + empty;
                }
                params.add(value);
                return column + " " + cp + " ?";
        }
    }

    @Override
    public String toString() {
        String text = expression != null ? expression : property + " " + cp + " " + (value instanceof Collection
            ? "(" + ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(",")) + ")" : value);
        for (QFilterNest nest : nests) {
            text = text + " " + nest.getOp() + " (" + nest.getFilter() + ")";
        }
        return text;
    }

    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
