/*
 * Declares no instance fields, so a serialized instance carries no state.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 报表样式（表头样式、列样式），由设计器序列化保存
 */
public class ReportStyleInfo implements Serializable {

    private static final long serialVersionUID = 4127781326521183706L;
}
