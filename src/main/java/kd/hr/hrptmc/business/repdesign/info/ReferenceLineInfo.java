/*
 * Serializable group of reference line settings: one LocaleString, four plain strings and two
 * string arrays. Each has a getter and setter with no checks and no defaults.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 参考线
 */
public class ReferenceLineInfo implements Serializable {
    private static final long serialVersionUID = -7260536911776681126L;

    // 显示名称
    private LocaleString dn;

    // fixed,calc
    private String vm;

    private String rf;

    private String cr;

    private String[] ls;

    // 格式化
    private String fv;

    // 应用位置
    private String[] dc;

    public LocaleString getDn() {
        return dn;
    }

    public void setDn(LocaleString dn) {
        this.dn = dn;
    }

    public String getVm() {
        return vm;
    }

    public void setVm(String vm) {
        this.vm = vm;
    }

    public String getRf() {
        return rf;
    }

    public void setRf(String rf) {
        this.rf = rf;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this object; setLs
     * likewise keeps the caller's array rather than a copy.
     */
    public String[] getLs() {
        return ls;
    }

    public void setLs(String[] ls) {
        this.ls = ls;
    }

    public String getFv() {
        return fv;
    }

    public void setFv(String fv) {
        this.fv = fv;
    }

    /**
     * Same as getLs: the array reference is shared, not copied.
     */
    public String[] getDc() {
        return dc;
    }

    public void setDc(String[] dc) {
        this.dc = dc;
    }
}
