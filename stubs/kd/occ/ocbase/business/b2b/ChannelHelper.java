// Stand-in for the channel base module's kd.occ.ocbase.business.b2b: channel lookups.
package kd.occ.ocbase.business.b2b;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ChannelHelper {
    /** The channel whose customer is the given id, or null. */
    public static DynamicObject getChannelByCustomerId(long customerId) {
        return BusinessDataServiceHelper.loadSingle("ocdbd_channel", "id",
                new QFilter("customer", "=", customerId).toArray());
    }
}
