package kd.hr.hrptmc.common.model.repdesign.jump;

import java.io.Serializable;

/**
 * 报表跳转配置
 */
public class ReportJumpConfigBo implements Serializable {

	private static final long serialVersionUID = 1L;
}
