/*
 * Serializable holder for a preset index's dimension mapping; as shown it declares no fields.
 */
package kd.hr.hrptmc.common.model.preindex;

import java.io.Serializable;

/**
 * 预置指标的维度映射
 */
public class DimMapBo implements Serializable {

	private static final long serialVersionUID = 1L;
}
