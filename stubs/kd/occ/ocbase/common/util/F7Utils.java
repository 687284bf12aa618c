// Stand-in for the channel base module's kd.occ.ocbase.common.util: filters and columns of lookups.
package kd.occ.ocbase.common.util;

import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.enums.Enable;

public class F7Utils {
    /** A new filter on enabled rows, which the caller may add to. */
    public static QFilter getEnableFilter() {
        return new QFilter("enable", "=", Enable.ENABLE.toString());
    }

    public static String getSelectCols(String... cols) {
        return StringUtils.join(",", (Object[]) cols);
    }
}
