/*
 * Describes the field tested by one query scheme condition: the path that names it, the kind of
 * control used to edit it, and a time zone for date values. QuerySchemeValueBo holds one of these
 * for each condition. Nothing here requires the time zone to be set, even for a date field, and
 * all three fields may be null.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;

/**
 * 查询方案字段
 */
public class QuerySchemeFieldBo implements Serializable {

    private static final long serialVersionUID = -6339032186419617740L;

    /**
     * 字段别名（查询路径）
     */
    private String fieldAlias;

    /**
     * 控件类型
     */
    private String controlType;

    /**
     * 日期字段时区
     */
    private TimeZoneInfo timeZoneInfo;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }
}
