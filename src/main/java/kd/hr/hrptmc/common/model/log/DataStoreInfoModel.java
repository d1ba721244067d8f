/*
 * Records where the data of one report or one analysis object is kept. It holds ids for both kinds
 * of owner and a data type telling which one the entry is about. It also holds a business type and
 * a cycle, and a store mode together with the key under which the data is stored. No field depends
 * on another, either id may be null, and no setter checks its argument. toString prints every
 * field by name for logging; string concatenation turns unset fields into the text null, so it
 * never fails on a partly filled model.
 */
package kd.hr.hrptmc.common.model.log;

import java.io.Serializable;

/**
 * 数据存储信息：报表或分析对象的数据存放在哪里
 */
public class DataStoreInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long reportId;

    private Long anObjId;

    /**
     * "report" for a report's data, otherwise an analysis object's
     */
    private String dataType;

    private String bizType;

    private String cycle;

    private String storeMode;

    private String storeKey;

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getStoreMode() {
        return storeMode;
    }

    public void setStoreMode(String storeMode) {
        this.storeMode = storeMode;
    }

    public String getStoreKey() {
        return storeKey;
    }

    public void setStoreKey(String storeKey) {
        this.storeKey = storeKey;
    }

    @Override
    public String toString() {
        return "DataStoreInfoModel{reportId=" + reportId + ", anObjId=" + anObjId + ", dataType=" + dataType
            + ", bizType=" + bizType + ", cycle=" + cycle + ", storeMode=" + storeMode + ", storeKey=" + storeKey + "}";
    }
}
