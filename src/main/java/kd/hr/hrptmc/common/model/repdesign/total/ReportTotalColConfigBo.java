/*
 * Serializable holder for the total column settings; as shown it declares no fields.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import java.io.Serializable;

/**
 * 合计列设置
 */
public class ReportTotalColConfigBo implements Serializable {

	private static final long serialVersionUID = 1L;
}
