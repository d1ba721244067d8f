/*
 * Wraps the head rows of a ReportInfo result; unlike ReportInfo's body, the hf list is null until
 * set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

/**
 * 报表表头
 */
public class ReportHeadInfo implements Serializable {

    private static final long serialVersionUID = -3312460437771020214L;

    /**
     * 表头字段
     */
    private List<ReportHeadRowInfo> hf;

    public List<ReportHeadRowInfo> getHf() {
        return hf;
    }

    public void setHf(List<ReportHeadRowInfo> hf) {
        this.hf = hf;
    }
}
