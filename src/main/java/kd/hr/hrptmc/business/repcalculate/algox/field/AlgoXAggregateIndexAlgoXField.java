/*
 * Pairs an aggregate index field from the report design with the AlgoX field info produced at
 * query time, so calculation code can reach both through one object.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;

/**
 * @description 聚合指标字段的AlgoX字段，别名与类型取自取数时生成的algox字段信息
 */
public class AlgoXAggregateIndexAlgoXField extends AlgoXCalculateAlgoXField {

    private static final long serialVersionUID = 1L;

    public AlgoXAggregateIndexAlgoXField(AggregateIndexField aggregateIndexField, AlgoXFieldInfo algoxFieldInfo) {
        super(algoxFieldInfo, aggregateIndexField);
    }

    /**
     * Returns the report field given to the constructor, cast back to its own type.
     */
    public AggregateIndexField getAggregateIndexField() {
        return (AggregateIndexField) reportField;
    }
}
