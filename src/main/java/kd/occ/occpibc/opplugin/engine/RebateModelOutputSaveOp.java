/*
 * Operation plug-in for saving rebate model output rules. It loads the rebate model and enable
 * status fields and registers the same uniqueness validator, so a save cannot leave two enabled
 * output rules on one rebate model.
 */
package kd.occ.occpibc.opplugin.engine;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class RebateModelOutputSaveOp extends AbstractOperationServicePlugIn {
    public RebateModelOutputSaveOp() {
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        cols.add("rebatemodel");
        cols.add("enable");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RebateModelOutputUniqeValidator());
    }
}
