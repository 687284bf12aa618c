/*
 * Imitates the platform's operation pipeline so the rebate plug-ins can run outside it. run hands
 * the bills to the plug-in's validators and gathers the messages each validator records against
 * each bill. It then lets the plug-in act on the bills that passed, and saves those through
 * BusinessDataServiceHelper. bill and ref build bills and references as plain key-value objects.
 * main walks three scenarios whose printed outcomes depend on rows stored by earlier steps, since
 * nothing in the store is ever cleared during the run.
 */
package kd.occ.occpibc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occpibc.opplugin.engine.RebateModelOutputEnableOp;
import kd.occ.occpibc.opplugin.engine.RebateModelOutputSaveOp;
import kd.occ.occpibc.opplugin.rebatebasetab.RebateBaseTabSaveOp;
import kd.occ.ocbase.common.enums.Enable;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * Plays the platform's part: runs the plug-ins' operations on bills and saves what passes.
 */
public class PlatformExample {
    /**
     * Entity names under which output rules and rebate base table bills are saved; the tests
     * import them so their runs store into the same place as main.
     */
    public static final String OUTPUT = "occpibc_irebateoutput";
    public static final String BASETAB = "occpibc_rebatebasetab";

    /** Runs one operation as the platform does; returns the messages of each refused bill. */
    public static Map<DynamicObject, List<String>> run(AbstractOperationServicePlugIn plugIn, String operateKey,
                                                       String entityName, DynamicObject... bills) {
        // Events fire in the platform's order: prepare fields, add validators, validate, then the
        // transaction hook on the bills that passed.
        plugIn.onPreparePropertys(new PreparePropertysEventArgs(new ArrayList<>()));
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        Map<DynamicObject, List<String>> errors = new LinkedHashMap<>();
        // Every validator sees every bill, even one an earlier validator refused, and its messages
        // are appended under that bill; bills are keys by identity, since DynamicObject does not
        // override equals.
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            // Fresh wrappers for each validator, in the order of bills; addErrorMessage unwraps
            // them, so errors come back keyed by the bills themselves.
            validator.setDataEntities(Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.setOperateKey(operateKey);
            validator.validate();
            validator.getErrors().forEach((bill, messages) -> errors.computeIfAbsent(bill, k -> new ArrayList<>()).addAll(messages));
        }
        // A bill passes only if no validator recorded anything for it; with three bills of which
        // the first two are refused, only the third reaches the hook and the store.
        DynamicObject[] passed = Arrays.stream(bills).filter(bill -> !errors.containsKey(bill)).toArray(DynamicObject[]::new);
        // Called after all validation, so whatever the plug-in fills in here is never validated,
        // and before the enable state is set below, so the plug-in still sees the bills as sent.
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(passed));
        for (DynamicObject bill : passed) {
            // The enable operation's own effect comes after validation, so validators that look
            // only at disabled rules still see the batch as it was sent.
            if ("enable".equals(operateKey)) {
                bill.set("enable", Enable.ENABLE.toString());
            }
        }
        // With nothing passed this saves nothing; each new bill gets its id here, which callers
        // read back from the bill afterwards.
        BusinessDataServiceHelper.save(entityName, passed);
        // Bills absent from the map passed and were saved; the map keeps the order in which bills
        // were first refused.
        return errors;
    }

    /** A bill or row from pairs of key and value. */
    public static DynamicObject bill(Object... keyValues) {
        DynamicObject bill = new DynamicObject();
        // Keys sit at even positions with their values after them; an odd count throws
        // ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            bill.set((String) keyValues[i], keyValues[i + 1]);
        }
        return bill;
    }

    /** A reference to the row with this id. */
    public static DynamicObject ref(Object id) {
        // Reference fields hold such a row and filters compare only its id, so a string id works
        // where it is only compared, as with srcbillentity, while getPkValue would fail on it
        // because it reads the id as a number.
        return bill("id", id);
    }

    public static void main(String[] args) {
        // Seeds an enabled party with org 100 and representative org 200, and a channel for
        // customer 300, which section 3's full bill points at; every later step also sees each
        // rule saved before it.
        BusinessDataServiceHelper.save("ocdbd_contparties", bill("org", ref(100L), "frepresentativeorg", ref(200L), "enable", "1"));
        BusinessDataServiceHelper.save("ocdbd_channel", bill("customer", ref(300L)));

        System.out.println("1. Save output rules");
        // first is reused across steps, so once saved it carries its id, and re-saving it shows
        // that a rule is not compared with its own stored row.
        DynamicObject first = bill("rebatemodel", ref(1L), "enable", "1");
        // Both rules are enabled for model 1, so each is refused because of the other and neither
        // is stored, as the tests expect.
        showRules("two enabled rules of model 1 in one batch", new RebateModelOutputSaveOp(), "save",
                first, bill("rebatemodel", ref(1L), "enable", "1"));
        // With nothing stored for model 1, first passes and takes the store's next id.
        showRules("one enabled rule of model 1", new RebateModelOutputSaveOp(), "save", first);
        // Refused, because first is now stored as an enabled rule of model 1.
        showRules("another enabled rule of model 1", new RebateModelOutputSaveOp(), "save",
                bill("rebatemodel", ref(1L), "enable", "1"));
        // Passes, since the only stored rival is first's own row.
        showRules("the first rule re-saved", new RebateModelOutputSaveOp(), "save", first);

        System.out.println("2. Enable output rules");
        // The model 1 rule is refused because first is stored enabled; the model 2 rule passes and
        // run sets its enable to "1" before saving.
        showRules("disabled rules of model 1 and model 2", new RebateModelOutputEnableOp(), "enable",
                bill("rebatemodel", ref(1L), "enable", "0"), bill("rebatemodel", ref(2L), "enable", "0"));

        System.out.println("3. Save rebate base table bills");
        // saleorgid and settleorgid equal the seeded party's org and representative org and
        // settlecustomerid the channel's customer, so the save plug-in is expected to fill
        // signentity and channel; empty has nothing to match.
        DynamicObject full = bill("saleorgid", ref(100L), "settleorgid", ref(200L), "settlecustomerid", ref(300L),
                "srcbillentity", ref("ocbsoc_saleorder"));
        DynamicObject empty = bill();
        run(new RebateBaseTabSaveOp(), "save", BASETAB, full, empty);
        for (DynamicObject bill : new DynamicObject[]{full, empty}) {
            // getPkValue gives 0 for an empty reference, which is how a bill shows that nothing
            // was found for it.
            System.out.println("  bill " + bill.getLong("id") + ": signentity " + DynamicObjectUtils.getPkValue(bill, "signentity")
                    + ", channel " + DynamicObjectUtils.getPkValue(bill, "channel")
                    + ", bizdatatypeid " + DynamicObjectUtils.getPkValue(bill, "bizdatatypeid")
                    + ", enable " + bill.getString("enable"));
        }
    }

    /**
     * Runs one operation on the output rules and prints each rule's outcome in the order given,
     * not in the order of refusal.
     */
    private static void showRules(String title, AbstractOperationServicePlugIn plugIn, String operateKey, DynamicObject... rules) {
        System.out.println("  " + title + ":");
        Map<DynamicObject, List<String>> errors = run(plugIn, operateKey, OUTPUT, rules);
        for (DynamicObject rule : rules) {
            // A refused rule prints its messages joined by spaces; a passed one prints its
            // assigned id and its enable state after run, which for the enable operation is
            // already "1".
            String outcome = errors.containsKey(rule) ? "refused: " + String.join(" ", errors.get(rule))
                    : "passed, id " + rule.getLong("id") + ", enable " + rule.getString("enable");
            System.out.println("    rule of model " + DynamicObjectUtils.getPkValue(rule, "rebatemodel") + " " + outcome);
        }
    }
}
