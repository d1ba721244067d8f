/*
 * Serializable payload that carries a report configuration along with an event key and a
 * timestamp. The key defaults to "updateRptCfg" and any setter can replace it. Subclasses reach
 * the configuration through the protected field.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

public class RptCfgCallBackInfo implements Serializable {
    private static final long serialVersionUID = -3541471239740623717L;

    private String eventKey = "updateRptCfg";


    protected ReportConfigInfo rptCfg;
    /**
     * Set once, when the object is built, to the current epoch milliseconds as decimal text. The
     * no-arg constructor and the config constructor both take this value, and only setTimeMillis
     * can change it.
     */
    private String timeMillis = String.valueOf(System.currentTimeMillis());

    public RptCfgCallBackInfo() {
    }

    public RptCfgCallBackInfo(ReportConfigInfo rptCfg) {
        this.rptCfg = rptCfg;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public ReportConfigInfo getRptCfg() {
        return rptCfg;
    }

    public void setRptCfg(ReportConfigInfo rptCfg) {
        this.rptCfg = rptCfg;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(String timeMillis) {
        this.timeMillis = timeMillis;
    }
}
