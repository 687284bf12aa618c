/*
 * Checks that each rebate model has at most one enabled output rule when output rules are saved or
 * enabled. The validator first groups the submitted bills by rebate model, keeping only the bills
 * that matter for the current operation. Every bill in a group of two or more is rejected
 * outright. Each bill that is alone in its group is then compared with the enabled rules already
 * stored for its model. The fields it reads, rebatemodel and enable, are the ones the save and
 * enable plug-ins ask the operation to load.
 */
package kd.occ.occpibc.opplugin.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.Enable;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;

public class RebateModelOutputUniqeValidator extends AbstractValidator {
    public RebateModelOutputUniqeValidator() {
    }

    /**
     * The platform supplies the data packages and operate key for this run, and all checking is
     * delegated to checkUniqe.
     */
    public void validate() {
        // 操作的单据数据包
        ExtendedDataEntity[] extendedDataEntityArray = this.getDataEntities();
        // 操作
        String operateKey = this.getOperateKey();
        checkUniqe(extendedDataEntityArray, operateKey);
    }

    /**
     * 同一返利模型下启用状态的输出规则唯一性校验
     * @param extendedDataEntityArray
     * @param operateKey
     */
    private void checkUniqe(ExtendedDataEntity[] extendedDataEntityArray, String operateKey) {
        // 操作的单据数据包为空或者长度为0，则不处理
        if (extendedDataEntityArray != null && extendedDataEntityArray.length > 0) {
            // 根据返利模型分组
            Map<Long, List<ExtendedDataEntity>> extendedDataEntityListMap = groupByEnableRebateModel(extendedDataEntityArray, operateKey);
            // 分组之后 为空不处理
            if (!CollectionUtils.isEmpty(extendedDataEntityListMap)) {
                //返利模型+输出规则
                Map<Long, ExtendedDataEntity> rebateModel2OutputMap = new HashMap<>();

                // Each list in the grouping holds at least one bill, because buildMap creates a
                // list only when it adds a bill to it.
                for (List<ExtendedDataEntity> extendedDataEntityList : extendedDataEntityListMap.values()) {
                    // 如果返利模型有多张单子
                    if (extendedDataEntityList.size() > 1) {
                        // Two bills in the same batch on one model conflict with each other, so
                        // both are flagged and neither goes on to the database check.
                        for (ExtendedDataEntity extendedDataEntity : extendedDataEntityList) {
                            // 添加错误
                            super.addErrorMessage(extendedDataEntity, this.buildErrorMessage(operateKey));
                        }
                    } else {
                        // A list of exactly one bill is kept by model id so that stored rules can
                        // be matched back to the bill that may clash with them.
                        for (ExtendedDataEntity extendedDataEntity : extendedDataEntityList) {
                            // 返利模型对应的唯一单据，待与数据库中的数据比对
                            rebateModel2OutputMap.put(
                                    DynamicObjectUtils.getDynamicObjectLPkValue(extendedDataEntity.getDataEntity(), "rebatemodel"),
                                    extendedDataEntity);
                        }
                    }
                }
                // 有待校验的单据才需要查询数据库
                if (!CollectionUtils.isEmpty(rebateModel2OutputMap)) {
                    // The enable filter from F7Utils is narrowed to the models of the single
                    // bills, so the query returns only enabled rules that could clash with them.
                    QFilter qFilter = F7Utils.getEnableFilter();
                    qFilter.and("rebatemodel", "in", rebateModel2OutputMap.keySet());
                    // 根据返利模型去数据库查询启用状态的输出规则
                    DynamicObjectCollection rebateModelOutputCol = QueryServiceHelper.query("occpibc_irebateoutput", F7Utils.getSelectCols("id", "rebatemodel"), qFilter.toArray());
                    for (DynamicObject rebateModelOutput : rebateModelOutputCol) {
                        long rebatemodelId = rebateModelOutput.getLong("rebatemodel");
                        long id = rebateModelOutput.getLong("id");
                        // 获取前端操作返利模型对应的单据
                        ExtendedDataEntity extendedDataEntity = rebateModel2OutputMap.get(rebatemodelId);

                        // A stored enabled rule with the bill's own id is the bill itself and is
                        // allowed. For example, bill 5 on model 100 fails if rule 7 is already
                        // enabled on model 100, but passes if the only match is rule 5.
                        if (id != extendedDataEntity.getDataEntity().getLong("id")) {
                            super.addErrorMessage(extendedDataEntity, this.buildErrorMessage(operateKey));
                        }
                    }
                }
            }
        }
    }

    /**
     * 单据按照返利模型分组（启用操作取禁用状态的单据，其他操作取启用状态的单据）
     * @param extendedDataEntityArray
     * @param operateKey
     * @return
     */
    private Map<Long, List<ExtendedDataEntity>> groupByEnableRebateModel(ExtendedDataEntity[] extendedDataEntityArray, String operateKey) {
        // 一个返利模型对应多个输出规则
        Map<Long, List<ExtendedDataEntity>> rebateModel2OutputsMap = new HashMap<>(extendedDataEntityArray.length);

        // During enable the bills still carry the disabled status they are leaving, so disabled
        // bills are the candidates. For save and other operations, only bills that are already
        // enabled can clash.
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntityArray) {
            DynamicObject rebateOutput = extendedDataEntity.getDataEntity();
            String enable = rebateOutput.getString("enable");
            // 启用操作或者其他操作
            if ("enable".equals(this.getOperateKey())) {
                // 启用操作：取禁用状态的单据
                if (Enable.DISABLE.toString().equals(enable)) {
                    buildMap(rebateModel2OutputsMap, extendedDataEntity, rebateOutput);
                }
            } else {
                // 其他操作：取启用状态的单据
                if (Enable.ENABLE.toString().equals(enable)) {
                    buildMap(rebateModel2OutputsMap, extendedDataEntity, rebateOutput);
                }
            }
        }
        return rebateModel2OutputsMap;
    }

    /**
     * Appends the bill to its model's list, creating the list on the first bill for that model.
     * The key is the model's long primary key read from the rebatemodel reference.
     */
    private void buildMap(Map<Long, List<ExtendedDataEntity>> rebateModel2OutputsMap, ExtendedDataEntity extendedDataEntity, DynamicObject rebateOutput) {
        long rebatemodelId = DynamicObjectUtils.getDynamicObjectLPkValue(rebateOutput, "rebatemodel");
        List<ExtendedDataEntity> rebateOutputs = rebateModel2OutputsMap.get(rebatemodelId);
        if (rebateOutputs == null) {
            rebateOutputs = new ArrayList<>();
            rebateOutputs.add(extendedDataEntity);
            rebateModel2OutputsMap.put(rebatemodelId, rebateOutputs);
        } else {
            rebateOutputs.add(extendedDataEntity);
        }
    }

    /**
     * The same base text is used for both cases. Only the enable operation gets the "not allowed
     * to enable" ending, and every other operation asks the user to make a change.
     */
    private String buildErrorMessage(String operateKey) {
        String message = "已存在相同返利计算模型 启用状态的输出规则";
        if ("enable".equals(operateKey)) {
            message = message + "，不允许启用。";
        } else {
            message = message + "，请修改。";

        }
        return message;
    }

}
