// Stand-in for the platform's kd.bos.orm.query: conditions "=" and "in" that a row must all meet.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row meets every condition; used by the stand-in store. */
    public boolean test(DynamicObject row) {
        for (Object[] condition : conditions) {
            Object actual = key(row.get((String) condition[0]));
            // Any operator other than "in" is tested as equality in this stub, unlike the
            // platform's QFilter, which also handles comparisons such as ">" and "like".
            Collection<?> values = "in".equals(condition[1])
                    ? (Collection<?>) condition[2] : Collections.singleton(condition[2]);
            if (values.stream().noneMatch(value -> Objects.equals(actual, key(value)))) {
                return false;
            }
        }
        return true;
    }

    // A reference compares by its id, numbers as long values.
    private static Object key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }
}
