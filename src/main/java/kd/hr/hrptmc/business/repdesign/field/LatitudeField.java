/*
 * Dimension field that adds a list of transposition names to EntityPropField.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度字段：按其值分组的实体属性字段
 */
public class LatitudeField extends EntityPropField {

	/**
	 * Starts empty, so the getter returns null only after null is passed to the setter.
	 */
	private List<Object> transPositionNames = new ArrayList<>();

	public List<Object> getTransPositionNames() {
		return transPositionNames;
	}

	public void setTransPositionNames(List<Object> transPositionNames) {
		this.transPositionNames = transPositionNames;
	}
}
