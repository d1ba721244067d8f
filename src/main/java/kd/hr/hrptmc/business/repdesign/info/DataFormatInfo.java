/*
 * Declares no fields, so serialization writes no state of its own.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 数据格式设置，由前端保存和展示
 */
public class DataFormatInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
