/*
 * Drag-field variant of the config payload that adds only the cancelAllVp flag. It inherits the
 * "updateRptCfg" key and the build timestamp.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

public class RptDragFieldCallBackInfo extends RptCfgCallBackInfo implements Serializable {

    private static final long serialVersionUID = 3951646590781835381L;

    private boolean cancelAllVp = false;

    public RptDragFieldCallBackInfo() {
    }

    /**
     * Writes the inherited protected field directly. The implicit super() call has already set the
     * event key and the timestamp.
     */
    public RptDragFieldCallBackInfo(ReportConfigInfo rptCfg, boolean cancelAllVp) {
        this.rptCfg = rptCfg;
        this.cancelAllVp = cancelAllVp;
    }

    public boolean isCancelAllVp() {
        return cancelAllVp;
    }

    public void setCancelAllVp(boolean cancelAllVp) {
        this.cancelAllVp = cancelAllVp;
    }
}
