/*
 * Handler in the calculation chain that adds a computed column for each preset index row field the
 * incoming DataSet does not already carry, then passes the data on.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 预置指标处理器：查询不取预置指标列，按预置指标信息（参数字段上的计算表达式）为每行加上该列
 */
public class PresetIndexHandler extends ReportCalculateHandler {

    /**
     * Exposed through isAlgoX; doHandler does not read it.
     */
    private final boolean isAlgoX;

    public PresetIndexHandler(ReportCalculateInfo calculateInfo, boolean isAlgoX) {
        super(calculateInfo);
        this.isAlgoX = isAlgoX;
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        for (ReportField reportField : calculateInfo.getRowFieldList()) {
            // A negative index means the column is absent; a column that is already present is
            // kept as it is, so a field is never added twice.
            if (reportField instanceof PresetIndexField
                    && dataSet.getRowMeta().getFieldIndex(reportField.getFieldAlias(), false) < 0) {
                // addField returns a new DataSet, so the variable is reassigned and each later
                // check sees the columns added before it.
                dataSet = dataSet.addField(((PresetIndexField) reportField).getPresetIndexInfo(), reportField.getFieldAlias());
            }
        }
        return doNext(dataSet);
    }

    public boolean isAlgoX() {
        return isAlgoX;
    }
}
