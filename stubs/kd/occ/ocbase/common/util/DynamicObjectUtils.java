// Stand-in for the channel base module's kd.occ.ocbase.common.util: reads and writes the id of a
// reference field, which holds the referenced object.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }

    public static long getPkValue(DynamicObject obj, String key) {
        return getPkValue((DynamicObject) obj.get(key));
    }

    public static long getDynamicObjectLPkValue(DynamicObject obj, String key) {
        return getPkValue(obj, key);
    }

    /** Points the reference in key at the id; 0 leaves it empty. */
    public static void setDynamicObjectLPkValue(DynamicObject obj, String key, long id) {
        DynamicObject reference = null;
        if (id != 0) {
            reference = new DynamicObject();
            reference.set("id", id);
        }
        obj.set(key, reference);
    }

    public static String getStrPkValue(DynamicObject obj, String key) {
        DynamicObject reference = (DynamicObject) obj.get(key);
        return reference == null ? "" : reference.getString("id");
    }

    public static String getString(DynamicObject obj, String key) {
        return obj.getString(key);
    }
}
