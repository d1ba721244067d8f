/*
 * Common contract that lets callers read and write the calculation function and
 * vertical-proportion flag without knowing the concrete field class.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * 指标字段，提供计算方式及纵向占比的读写
 */
public interface IndexField {

	void setCalcFunction(String calcFunction);

	String getCalcFunction();

	void setVerticalProportion(boolean verticalProportion);

	boolean getVerticalProportion();
}
