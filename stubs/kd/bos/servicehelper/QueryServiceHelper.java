// Stand-in for the platform's kd.bos.servicehelper: queries the stand-in store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(BusinessDataServiceHelper.select(entityName, selectFields, filters, true));
        return rows;
    }
}
