/*
 * Declares no fields; serialization writes no state for it.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 表头筛选设置，由前端保存和展示
 */
public class HeadFilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
