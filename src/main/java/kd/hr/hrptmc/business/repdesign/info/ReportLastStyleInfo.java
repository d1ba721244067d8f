/*
 * Declares no instance fields, so serialization writes no state for it.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 报表最后一行/列样式（表头、表体各一份）
 */
public class ReportLastStyleInfo implements Serializable {

    private static final long serialVersionUID = -2207546173360918645L;
}
