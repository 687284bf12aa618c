/*
 * Fills in missing values on rebate base table bills as they are saved. Inside the operation
 * transaction, each bill without a signing entity gets the enabled contract party that matches its
 * sale and settlement organizations. A bill without a channel gets the channel of its settlement
 * customer. A bill without a business data type gets a fixed type id chosen from its source bill
 * entity, and a bill with an empty enable status is set to enabled. Lookups are cached per batch
 * so that bills with the same keys share one query.
 */
package kd.occ.occpibc.opplugin.rebatebasetab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.business.b2b.ChannelHelper;
import kd.occ.ocbase.common.enums.EnableStatusEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.StringUtils;

/**
 * 返利基础表保存：填充默认值
 */
public class RebateBaseTabSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds the fields read by setDefaultValue to the fields the operation loads, so the
        // defaults can be computed from them.
        List<String> fieldKeys = e.getFieldKeys();
        // 来源单据
        fieldKeys.add("srcbillentity");
        fieldKeys.add("bizdatatypeid");
        fieldKeys.add("saleorgid");
        //结算组织
        fieldKeys.add("settleorgid");
        //签约主体
        fieldKeys.add("signentity");
        //渠道
        fieldKeys.add("channel");
        //结算方
        fieldKeys.add("settlecustomerid");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Defaults are set at the start of the transaction, before the bills are written, so the
        // saved rows already carry them.
        super.beginOperationTransaction(e);
        // 填单默认值
        setDefaultValue(e.getDataEntities());
    }

    private void setDefaultValue(DynamicObject[] billDynObjs) {
        // Caches lookup results for this batch. The key joins the target entity name and the
        // lookup ids, so contract party and channel entries cannot collide. Results are stored
        // even when empty, and containsKey then stops a lookup that returned nothing from being
        // repeated.
        Map<String,DynamicObject> billMap = new HashMap<>(billDynObjs.length);
        for (DynamicObject billDynObj : billDynObjs) {
            long saleOrgId = DynamicObjectUtils.getPkValue(billDynObj, "saleorgid");
            long settleOrgId = DynamicObjectUtils.getPkValue(billDynObj, "settleorgid");
            long signEntityId = DynamicObjectUtils.getPkValue(billDynObj, "signentity");
            // An id of 0 means the signing entity reference is unset. Only then is the contract
            // party looked up, so a value the user chose is never overwritten.
            if(signEntityId == 0){
                QFilter qFilter = new QFilter("org","=",saleOrgId);
                qFilter.and(new QFilter("frepresentativeorg","=",settleOrgId));
                qFilter.and(new QFilter("enable","=", EnableStatusEnum.ENABLE.getValue()));
                DynamicObject  signEntityDynObj = null;
                String keyStr = StringUtils.join("_","ocdbd_contparties",saleOrgId,settleOrgId);
                if(billMap.containsKey(keyStr)){
                    signEntityDynObj = billMap.get(keyStr);
                }else{
                    // Loads only the id, number and name of the contract party whose org is the
                    // sale organization, whose representative org is the settlement organization
                    // and which is enabled.
                    signEntityDynObj = BusinessDataServiceHelper.loadSingle("ocdbd_contparties", String.join(",","id","number","name"),qFilter.toArray());
                    billMap.put(keyStr,signEntityDynObj);
                }

                // Both the id and the loaded object are written to signentity, so the bill's
                // reference and its cached object agree.
                DynamicObjectUtils.setDynamicObjectLPkValue(billDynObj,"signentity",DynamicObjectUtils.getPkValue(signEntityDynObj));
                billDynObj.set("signentity",signEntityDynObj);
            }

            //渠道（根据结算客户获取渠道）
            long channelId = DynamicObjectUtils.getPkValue(billDynObj, "channel");
            long settleCustomerId = DynamicObjectUtils.getPkValue(billDynObj, "settlecustomerid");
            // A channel is derived only when a settlement customer is present and no channel is
            // set. For example, customer 42 with channel 0 gets the channel that ChannelHelper
            // returns for 42.
            if(settleCustomerId > 0 && channelId == 0 ){
                DynamicObject channelDynObj = null;
                String keyStr = StringUtils.join("_","ocdbd_channel",settleCustomerId);
                if(billMap.containsKey(keyStr)){
                    channelDynObj = billMap.get(keyStr);
                }else {
                    channelDynObj = ChannelHelper.getChannelByCustomerId(settleCustomerId);
                    billMap.put(keyStr,channelDynObj);
                }
                long rebateChannelId = DynamicObjectUtils.getPkValue(channelDynObj);

                DynamicObjectUtils.setDynamicObjectLPkValue(billDynObj,"channel",rebateChannelId);
            }

            //业务数据类型(根据来源单据，自动带出)
            long bizDataTypeId = DynamicObjectUtils.getPkValue(billDynObj, "bizdatatypeid");
            if(bizDataTypeId == 0){
                String srcBillEntity = DynamicObjectUtils.getStrPkValue(billDynObj,"srcbillentity");
                // Each of the three known source bill entities maps to one fixed business data
                // type id.
                switch (srcBillEntity){
                    case "ocbsoc_saleorder" :
                        bizDataTypeId = 1574645471434365952L;
                        break;
                    case "im_saloutbill" :
                        bizDataTypeId = 1574645580972809216L;
                        break;
                    case "ar_finarbill" :
                        bizDataTypeId = 1574645689579994112L;
                        break;
                    // Any other source entity leaves bizDataTypeId at 0, so 0 is written back and
                    // the field stays unset.
                    default: //什么都不做
                }
                DynamicObjectUtils.setDynamicObjectLPkValue(billDynObj,"bizdatatypeid",bizDataTypeId);
            }

            String enable = DynamicObjectUtils.getString(billDynObj, "enable");
            // Only an empty status is defaulted to the ENABLE value, so a bill saved as disabled
            // keeps its status.
            if(StringUtils.isEmpty(enable)) {
                billDynObj.set("enable", EnableStatusEnum.ENABLE.getValue());
            }
        }
    }



}
