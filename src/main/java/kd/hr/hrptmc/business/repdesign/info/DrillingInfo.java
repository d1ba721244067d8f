/*
 * Holds a text-to-text replacement map for drilling, null until set;
 * ReportManageConfigInfo.drillingDrl has the same map type.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.Map;

/**
 * 钻取设置：钻取字段替换关系
 */
public class DrillingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> replaceMap;

	public Map<String, String> getReplaceMap() {
		return replaceMap;
	}

	public void setReplaceMap(Map<String, String> replaceMap) {
		this.replaceMap = replaceMap;
	}
}
