/*
 * Declares no fields; a serialized instance carries no data of its own.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 展示方案设置，由前端保存和展示
 */
public class DisplaySchemeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
