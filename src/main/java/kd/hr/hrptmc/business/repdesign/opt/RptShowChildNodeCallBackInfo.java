/*
 * Payload that carries report body rows under the event key "getChildNodes", plus a build
 * timestamp. Unlike the config payloads, it does not extend RptCfgCallBackInfo and is not
 * Serializable.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;

public class RptShowChildNodeCallBackInfo {
    private String eventKey = "getChildNodes";
    private List<ReportBodyRowInfo> childNodes;
    /**
     * Current epoch milliseconds as decimal text, taken at construction; setTimeMillis can
     * overwrite it.
     */
    private String timeMillis = String.valueOf(System.currentTimeMillis());
    /**
     * Keeps the given list reference as is and does not check it for null.
     */
    public RptShowChildNodeCallBackInfo(List<ReportBodyRowInfo> childNodes) {
        this.childNodes = childNodes;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public List<ReportBodyRowInfo> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<ReportBodyRowInfo> childNodes) {
        this.childNodes = childNodes;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(String timeMillis) {
        this.timeMillis = timeMillis;
    }
}
