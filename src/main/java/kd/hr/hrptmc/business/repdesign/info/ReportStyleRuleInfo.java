/*
 * Holds one custom cell style rule as six string fields, filled by constructor or setters and
 * copied by clone.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

/**
 * 报表单元格样式自定义规则描述对象
 */
public class ReportStyleRuleInfo implements Serializable, Cloneable{

    private static final long serialVersionUID = 5576937946833605187L;

    /**
     * <pre>
     * 运算符
     * </pre>
     */
    private String o;

    /**
     * <pre>
     * 度量值id
     * </pre>
     */
    private String dv;

    /**
     * <pre>
     * 度量值
     * </pre>
     */
    private String v;

    /**
     * <pre>
     * 待渲染目标对象
     * </pre>
     */
    private String t = "0";

    /**
     * <pre>
     * 渲染具体值
     * </pre>
     */
    private String pt;

    /**
     * <pre>
     * 渲染值类型
     * </pre>
     */
    private String vt;

    /**
     * Leaves every field null except t, which keeps its "0" default.
     */
    public ReportStyleRuleInfo() {
    }

    public ReportStyleRuleInfo(String o, String dv, String v, String pt, String vt) {
        this.o = o;
        this.dv = dv;
        this.v = v;
        this.pt = pt;
        this.vt = vt;
    }

    /**
     * The five-argument constructor keeps t at "0", while this one overwrites it, with null if
     * null is passed.
     */
    public ReportStyleRuleInfo(String o, String dv, String v, String pt, String vt, String t) {
        this.o = o;
        this.dv = dv;
        this.v = v;
        this.pt = pt;
        this.vt = vt;
        this.t = t;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getDv() {
        return dv;
    }

    public void setDv(String dv) {
        this.dv = dv;
    }

    /**
     * Only the read side is normalized: the stored vt keeps LONG or INTEGER keys, this getter
     * reports either as the BIGDECIMAL key, and any other value, null included, is returned
     * unchanged.
     */
    public String getVt() {
        /** LONG、INTEGER类型统一按BIGDECIMAL返回 **/
        if (DataTypeEnum.LONG.getDataTypeKey().equals(vt) || DataTypeEnum.INTEGER.getDataTypeKey().equals(vt)) {
            return DataTypeEnum.BIGDECIMAL.getDataTypeKey();
        }
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    @Override
    public ReportStyleRuleInfo clone() {
        try{
            // A shallow copy is enough here because every field is an immutable String, so the
            // clone shares nothing that can change.
            return (ReportStyleRuleInfo) super.clone();
        }catch(CloneNotSupportedException e){
            throw new AssertionError();
        }
    }
}
