package kd.hr.hrptmc.common.model.repdesign.filter;

import java.io.Serializable;

/**
 * 报表过滤条件
 */
public class FilterBo implements Serializable {

	private static final long serialVersionUID = 1L;
}
