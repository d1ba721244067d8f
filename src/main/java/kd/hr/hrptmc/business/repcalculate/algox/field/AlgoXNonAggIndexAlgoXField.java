/*
 * Wraps a non-aggregate index field as an AlgoX column. Its alias is the field alias passed
 * through replaceAlgoxAlias, and its type comes from DataTypeEnum.of on the field type.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 非聚合指标字段
 */
@ExcludeFromJacocoGeneratedReport
public class AlgoXNonAggIndexAlgoXField extends AlgoXField {

    private static final long serialVersionUID = -7882965948238126143L;

    /**
     * 非聚合指标AlgoX字段
     * @param reportField 非聚合指标字段
     */
    public AlgoXNonAggIndexAlgoXField(ReportField reportField) {
        super(AlgoXFieldInfo.replaceAlgoxAlias(reportField.getFieldAlias()), reportField, DataTypeEnum.of(reportField.getFieldType()));
    }

    public NonAggregateIndexField getNonAggregateIndexField() {
        // The constructor accepts any ReportField, so this cast succeeds only when a
        // NonAggregateIndexField was passed in.
        return (NonAggregateIndexField)reportField;
    }
}
