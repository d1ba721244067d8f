/*
 * Entity property field that also serves as an index field, holding its calculation function
 * (starting as "sum") and a vertical-proportion flag.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * 实体聚合字段
 */
public class EntityPrimitiveIndexField extends EntityPropField implements IndexField {

    private static final long serialVersionUID = 6229954341949282147L;

    /**
     * 计算方式，默认值为：sum即是-->求和
     */
    private String calcFunction = "sum";

    /**
     * False until set; it is only stored here and read back through getVerticalProportion.
     */
    private boolean verticalProportion;

    @Override
    public String getCalcFunction() {
        return calcFunction;
    }

    @Override
    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }

    @Override
    public void setVerticalProportion(boolean verticalProportion) {
        this.verticalProportion = verticalProportion;
    }

    @Override
    public boolean getVerticalProportion() {
        return this.verticalProportion;
    }

}
