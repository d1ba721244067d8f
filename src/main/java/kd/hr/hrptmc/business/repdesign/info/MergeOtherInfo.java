/*
 * Serializable pair of a LocaleString and an int, filled either through the two-argument
 * constructor or through the setters.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 其他自由组合
 */
public class MergeOtherInfo implements Serializable {
    private static final long serialVersionUID = 1941805732240071275L;
    // 名称
    private LocaleString n;

    // 数量
    private int c;

    /**
     * Declaring the two-argument constructor removes the implicit no-argument one, so this
     * restores it; with it, n starts null and c starts at 0.
     */
    public MergeOtherInfo() {
    }

    public MergeOtherInfo(LocaleString n, int c) {
        this.n = n;
        this.c = c;
    }

    public LocaleString getN() {
        return n;
    }

    public void setN(LocaleString n) {
        this.n = n;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
