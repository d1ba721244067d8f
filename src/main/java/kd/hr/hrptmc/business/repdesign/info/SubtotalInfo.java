/*
 * Declares no fields, so a serialized instance carries no state.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 小计设置，由前端保存和展示
 */
public class SubtotalInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
