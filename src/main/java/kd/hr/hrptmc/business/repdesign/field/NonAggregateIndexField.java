/*
 * Formula-based field holding the formula text and the names of the fields it reads, both null
 * until set; its declaration implements no IndexField, so ReportField.isIndexField returns false
 * for it.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

/**
 * 非聚合指标字段：分组汇总后，按公式由同一行的其他指标计算得出，如人均薪资。
 */
public class NonAggregateIndexField extends ReportField {

	private String calcFormulaInfo;

	private Set<String> dependentFieldSet;

	public String getCalcFormulaInfo() {
		return calcFormulaInfo;
	}

	public void setCalcFormulaInfo(String calcFormulaInfo) {
		this.calcFormulaInfo = calcFormulaInfo;
	}

	public Set<String> getDependentFieldSet() {
		return dependentFieldSet;
	}

	public void setDependentFieldSet(Set<String> dependentFieldSet) {
		this.dependentFieldSet = dependentFieldSet;
	}
}
