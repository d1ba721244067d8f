/*
 * Describes a sort column for AlgoX calculation. At construction it copies the order direction and
 * output-removal flag from the OrderField and the sort sequence from the report field. The reduce
 * functions read isCustom and isDependSortField to decide how a group's sort value is merged.
 * isDependSortField stays false until its setter is called.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 排序字段
 */
public class AlgoXOrderAlgoXField extends AlgoXField {

    private static final long serialVersionUID = -8416887118633521623L;

    /**
     * 顺序 正序（ASC） 逆序（DESC）
     */
    protected String order;

    /**
     * 是否自定义排序（非维度排序)
     */
    protected boolean isCustom;

    /**
     * 是否跟随排序的指标字段
     */
    private boolean isDependSortField;

    /**
     * 排序字段是否输出移除
     */
    protected boolean isOutputRemove;

    /**
     * 排序序号
     */
    private Integer orderSeq;

    /**
     * 排序AlgoX字段
     * @param orderField 排序字段
     * @param reportField 字段
     * @param isCustom 是否自定义排序（非维度排序)
     */
    public AlgoXOrderAlgoXField(OrderField orderField, ReportField reportField, boolean isCustom) {
        // The alias comes from the order alias rather than the report field's alias, so the
        // extended alias built in AlgoXField joins the order alias with the report field's unique
        // key.
        super(AlgoXFieldInfo.replaceAlgoxAlias(orderField.getOrderAlias()), reportField, orderField.getDataType());
        this.order = orderField.getOrder();
        this.isCustom = isCustom;
        this.isOutputRemove = orderField.isOutputRemove();
        this.orderSeq = reportField.getSortSeq();
    }

    public LatitudeField getLatitudeField() {
        // The reduce function reads the unique key of this cast result, so a reportField that is
        // not a LatitudeField fails here with ClassCastException.
        return (LatitudeField) reportField;
    }

    public String getOrder() {
        return order;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public boolean isOutputRemove() {
        return isOutputRemove;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setOrder(String order) {
        this.order = order;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public void setOutputRemove(boolean outputRemove) {
        isOutputRemove = outputRemove;
    }

    public boolean isDependSortField() {
        return isDependSortField;
    }

    /**
     * When isCustom is also true, the reduce function treats the field as custom sorting and this
     * flag is not consulted.
     */
    public void setDependSortField(boolean dependSortField) {
        isDependSortField = dependSortField;
    }

    public Integer getOrderSeq() {
        return orderSeq;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setOrderSeq(Integer orderSeq) {
        this.orderSeq = orderSeq;
    }
}
