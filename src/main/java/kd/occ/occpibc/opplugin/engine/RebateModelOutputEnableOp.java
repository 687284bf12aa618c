/*
 * Operation plug-in for enabling rebate model output rules. It adds the rebate model and enable
 * status fields to the fields the operation loads. It then registers the uniqueness validator,
 * which reads both fields to stop a rule from being enabled while its model already has another
 * enabled rule.
 */
package kd.occ.occpibc.opplugin.engine;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class RebateModelOutputEnableOp extends AbstractOperationServicePlugIn {
    public RebateModelOutputEnableOp() {
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        cols.add("rebatemodel");
        cols.add("enable");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 启用校验器
        e.addValidator(new RebateModelOutputUniqeValidator());
    }
}
