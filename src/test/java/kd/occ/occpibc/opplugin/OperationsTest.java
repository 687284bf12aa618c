/*
 * Checks the rebate plug-ins through PlatformExample.run against the shared in-memory store. The
 * output rule save and enable operations must refuse a second enabled rule of the same model,
 * whether that rival is stored or in the same batch. The base table save must fill signentity,
 * channel, bizdatatypeid and enable only where they are empty. Tests that need stored rows seed
 * them with BusinessDataServiceHelper.save, or with a passing save, before running the operation
 * under test. They then assert both the returned messages and the fields left on the bills.
 */
package kd.occ.occpibc.opplugin;

import static kd.occ.occpibc.example.PlatformExample.BASETAB;
import static kd.occ.occpibc.example.PlatformExample.OUTPUT;
import static kd.occ.occpibc.example.PlatformExample.bill;
import static kd.occ.occpibc.example.PlatformExample.ref;
import static kd.occ.occpibc.example.PlatformExample.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occpibc.opplugin.engine.RebateModelOutputEnableOp;
import kd.occ.occpibc.opplugin.engine.RebateModelOutputSaveOp;
import kd.occ.occpibc.opplugin.rebatebasetab.RebateBaseTabSaveOp;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

// Each test uses its own model, org and customer ids, so no test reads rows another one stored.
class OperationsTest {
    /**
     * The exact messages the validators record; assertions compare them whole, so any change of
     * wording must be made here too.
     */
    private static final String SAVE_MESSAGE = "已存在相同返利计算模型 启用状态的输出规则，请修改。";
    private static final String ENABLE_MESSAGE = "已存在相同返利计算模型 启用状态的输出规则，不允许启用。";

    /**
     * A rule without an id, so its first successful save assigns one; enable is "1" or "0" as in
     * Enable.
     */
    private static DynamicObject rule(long model, String enable) {
        return bill("rebatemodel", ref(model), "enable", enable);
    }

    /**
     * A new plug-in on every call, saving into the OUTPUT entity.
     */
    private static Map<DynamicObject, List<String>> save(DynamicObject... rules) {
        return run(new RebateModelOutputSaveOp(), "save", OUTPUT, rules);
    }

    /**
     * 0 when the reference is empty, as getPkValue returns for a null field.
     */
    private static long pk(DynamicObject bill, String key) {
        return DynamicObjectUtils.getPkValue(bill, key);
    }

    @Test
    void saveOutputRuleIsUniquePerModelAgainstStoredRules() {
        DynamicObject first = rule(11, "1");
        assertTrue(save(first).isEmpty());
        // A successful save writes the new id into the rule object itself.
        assertTrue(first.getLong("id") > 0);
        assertTrue(save(first).isEmpty(), "its own stored row is skipped");
        DynamicObject second = rule(11, "1");
        // Same model but a different id: refused with exactly one message, and being refused it is
        // never stored.
        assertEquals(Arrays.asList(SAVE_MESSAGE), save(second).get(second));
    }

    @Test
    void saveRefusesEveryEnabledRuleOfOneModelInABatch() {
        // Nothing is stored for model 12, so a and b are refused only because of each other.
        DynamicObject a = rule(12, "1");
        DynamicObject b = rule(12, "1");
        Map<DynamicObject, List<String>> errors = save(a, b, rule(13, "1"));
        assertEquals(Arrays.asList(SAVE_MESSAGE), errors.get(a));
        assertEquals(Arrays.asList(SAVE_MESSAGE), errors.get(b));
        // Two entries show that the model 13 rule passed.
        assertEquals(2, errors.size());
    }

    @Test
    void saveDoesNotCheckDisabledRule() {
        assertTrue(save(rule(14, "1")).isEmpty());
        // A disabled rule of model 14 saves although an enabled one is stored, since the save
        // check skips disabled rules.
        assertTrue(save(rule(14, "0")).isEmpty());
    }

    @Test
    void enableOutputRule() {
        assertTrue(save(rule(21, "1")).isEmpty());
        // sameModel clashes with the stored enabled rule of model 21; otherModel has no rival.
        DynamicObject sameModel = rule(21, "0");
        DynamicObject otherModel = rule(22, "0");
        Map<DynamicObject, List<String>> errors = run(new RebateModelOutputEnableOp(), "enable", OUTPUT, sameModel, otherModel);
        assertEquals(Arrays.asList(ENABLE_MESSAGE), errors.get(sameModel));
        assertEquals(1, errors.size());
        // run sets enable only on bills that passed, so this also shows that otherModel passed.
        assertEquals("1", otherModel.getString("enable"));
    }

    @Test
    void enableChecksOnlyDisabledRulesAndTheBatch() {
        assertTrue(save(rule(23, "1")).isEmpty());
        DynamicObject a = rule(24, "0");
        DynamicObject b = rule(24, "0");
        // The enabled model 23 rule clashes with the stored one yet is not refused, because enable
        // checks only rules still disabled; a and b, both disabled for model 24, refuse each
        // other.
        Map<DynamicObject, List<String>> errors = run(new RebateModelOutputEnableOp(), "enable", OUTPUT, a, b, rule(23, "1"));
        assertEquals(Arrays.asList(ENABLE_MESSAGE), errors.get(a));
        assertEquals(Arrays.asList(ENABLE_MESSAGE), errors.get(b));
        assertEquals(2, errors.size());
    }

    @Test
    void saveRebateBaseTabFillsDefaults() {
        // Saved first so the plug-in can find them: an enabled party for org 31 with
        // representative org 32, and a channel for customer 33.
        DynamicObject party = bill("org", ref(31L), "frepresentativeorg", ref(32L), "enable", "1");
        DynamicObject channel = bill("customer", ref(33L));
        BusinessDataServiceHelper.save("ocdbd_contparties", party);
        BusinessDataServiceHelper.save("ocdbd_channel", channel);
        DynamicObject tab = bill("saleorgid", ref(31L), "settleorgid", ref(32L), "settlecustomerid", ref(33L),
                "srcbillentity", ref("ocbsoc_saleorder"));
        // Same sale org but settle org 34 and customer 35, so neither party nor channel matches;
        // that alone does not refuse the save.
        DynamicObject unmatched = bill("saleorgid", ref(31L), "settleorgid", ref(34L), "settlecustomerid", ref(35L));
        assertTrue(run(new RebateBaseTabSaveOp(), "save", BASETAB, tab, unmatched).isEmpty());
        assertEquals(party.getLong("id"), pk(tab, "signentity"));
        assertEquals(channel.getLong("id"), pk(tab, "channel"));
        assertEquals(1574645471434365952L, pk(tab, "bizdatatypeid"));
        // enable was not given and is filled with "1".
        assertEquals("1", tab.getString("enable"));
        assertEquals(0L, pk(unmatched, "signentity"), "nothing matches");
        assertEquals(0L, pk(unmatched, "channel"));
    }

    @Test
    void rebateBaseTabKeepsGivenValues() {
        BusinessDataServiceHelper.save("ocdbd_contparties", bill("org", ref(41L), "frepresentativeorg", ref(42L), "enable", "1"));
        BusinessDataServiceHelper.save("ocdbd_channel", bill("customer", ref(43L)));
        // Would match the seeded party and channel, but values already set are kept, including the
        // disabled state.
        DynamicObject given = bill("saleorgid", ref(41L), "settleorgid", ref(42L), "settlecustomerid", ref(43L),
                "signentity", ref(901L), "channel", ref(902L), "enable", "0");
        run(new RebateBaseTabSaveOp(), "save", BASETAB, given);
        assertEquals(901L, pk(given, "signentity"));
        assertEquals(902L, pk(given, "channel"));
        assertEquals("0", given.getString("enable"));
    }

    @Test
    void rebateBaseTabBizDataTypeFollowsSourceBill() {
        DynamicObject outBill = bill("srcbillentity", ref("im_saloutbill"));
        DynamicObject arBill = bill("srcbillentity", ref("ar_finarbill"));
        DynamicObject other = bill("srcbillentity", ref("ocbsoc_other"));
        DynamicObject none = bill();
        // One bill for each source case; errors are not checked, only the filled field.
        run(new RebateBaseTabSaveOp(), "save", BASETAB, outBill, arBill, other, none);
        assertEquals(1574645580972809216L, pk(outBill, "bizdatatypeid"));
        assertEquals(1574645689579994112L, pk(arBill, "bizdatatypeid"));
        // A source entity outside the mapped ones, or none at all, leaves bizdatatypeid empty.
        assertEquals(0L, pk(other, "bizdatatypeid"));
        assertEquals(0L, pk(none, "bizdatatypeid"));
    }
}
