/*
 * Declares no fields, so a serialized instance carries no state.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 冻结列设置，由前端保存和展示
 */
public class FreezeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
