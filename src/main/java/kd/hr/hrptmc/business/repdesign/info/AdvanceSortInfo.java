/*
 * Declares no fields, so a serialized instance carries no state of its own.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 高级排序设置，由前端保存和展示
 */
public class AdvanceSortInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
