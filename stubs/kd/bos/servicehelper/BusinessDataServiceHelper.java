// Stand-in for the platform's kd.bos.servicehelper: an in-memory store of rows by entity name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();
    private static long lastId;

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = select(entityName, selectFields, filters, false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Saves the rows under the entity name; a row whose id is 0 gets the next id. */
    public static void save(String entityName, DynamicObject... rows) {
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", ++lastId);
            }
            // Keeps the very object passed in, so changes made after saving show in later queries;
            // the platform writes the row to the database, which such changes don't reach until it
            // is saved again.
            STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>()).put(row.get("id"), row);
        }
    }

    /** The matching rows with just the selected fields, a reference flattened to its id if asked. */
    static List<DynamicObject> select(String entityName, String selectFields, QFilter[] filters, boolean flatten) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : STORE.getOrDefault(entityName, new HashMap<>()).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                DynamicObject selected = new DynamicObject();
                for (String field : selectFields.split(",")) {
                    Object value = row.get(field.trim());
                    boolean reference = flatten && value instanceof DynamicObject;
                    selected.set(field.trim(), reference ? ((DynamicObject) value).get("id") : value);
                }
                result.add(selected);
            }
        }
        return result;
    }
}
