/*
 * Describes one node of a report's column header tree: each node carries a field code, alias, key,
 * display name, alignment and several flags, plus an optional list of child nodes that makes it a
 * grouped header. Children are added one at a time through addChildren or replaced as a whole with
 * setChildren, and whether a node has children is always computed from that list. The same list
 * drives getAlign, which forces centered alignment on any parent, and clone, which copies the
 * subtree recursively so the copy can be edited apart from the original.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.util.CollectionUtils;

public class ReportHeadRowInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = -4024100527782361158L;
    /**
     * 字段编码*
     */
    private String code;

    /**
     * 字段别名*
     */
    private String codeAlias;
    /**
     * 字段Key*
     */
    private String key;

    /**
     * 字段名称*
     */
    private String name;
    /**
     * 对齐方式 left center right*
     */
    private String align = "left";

    /**
     * column的v
     */
    private String avId;
    /**
     * 是否有子集*
     */
    private boolean hasChildren = false;

    /**
     * 是否锁住*
     */
    private boolean lock = false;

    /**
     * 超链接*
     */
    private boolean hyperLink = false;

    /**
     * 钻取*
     */
    private boolean drilling = false;

    /**
     * 钻取标识
     */
    private String drillingKey;

    /**
     * children*
     */
    private List<ReportHeadRowInfo> children;

    /**
     * 列样式
     **/
    private Map<String, ReportStyleInfo> rs;


    /**
     * 分割前缀*
     */
    private String separatorPrefix = "ε";

    /**
     * 自定义明细公式
     */
    private String ft;

    private String ev;

    private boolean sf;

    /**
     * 导出时的列宽
     */
    private int excelWidth;

    public ReportHeadRowInfo() {
    }

    /**
     * Leaves separatorPrefix at its default; align is stored as passed, so a null argument
     * replaces the "left" default with null.
     */
    public ReportHeadRowInfo(String code, String codeAlias, String name, String align) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
    }

    public ReportHeadRowInfo(String code, String codeAlias, String name, String align,
                             String separatorPrefix) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
        // A null, empty or whitespace-only prefix falls back to the default, so "  " yields the
        // default while "#" is kept; setSeparatorPrefix applies no such check.
        this.separatorPrefix = separatorPrefix != null && separatorPrefix.trim().length() != 0
                ? separatorPrefix : "ε";
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeAlias() {
        return codeAlias;
    }

    public void setCodeAlias(String codeAlias) {
        this.codeAlias = codeAlias;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Computed from the children list on every call: a null list and an empty list both give
     * false.
     */
    public boolean getHasChildren() {
        return !CollectionUtils.isEmpty(children);
    }

    /**
     * Returns the live list, or null if nothing was ever added or set; changes made through it
     * alter this node's tree.
     */
    public List<ReportHeadRowInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ReportHeadRowInfo> children) {
        this.children = children;
    }

    /**
     * Creates the list on first use, then appends in call order; there is no duplicate check, so
     * adding the same node twice lists it twice.
     */
    public void addChildren(ReportHeadRowInfo children) {
        if(this.children == null){
            this.children =  new ArrayList<>();
        }
        this.children.add( children);
    }

    /**
     * The stored align is never changed here, so once the children list is emptied, the value last
     * given to setAlign or a constructor is returned again.
     */
    public String getAlign() {
        // 只要存在子集，则对齐方式必然为center
        if (!CollectionUtils.isEmpty(children)) {
            return "center";
        }
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public Map<String, ReportStyleInfo> getRs() {
        return rs;
    }

    public void setRs(Map<String, ReportStyleInfo> rs) {
        this.rs = rs;
    }

    public boolean getHyperLink() {
        return hyperLink;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }

    public boolean getDrilling() {
        return drilling;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    public String getDrillingKey() {
        return drillingKey;
    }

    public void setDrillingKey(String drillingKey) {
        this.drillingKey = drillingKey;
    }

    public String getSeparatorPrefix() {
        return separatorPrefix;
    }

    public void setSeparatorPrefix(String separatorPrefix) {
        this.separatorPrefix = separatorPrefix;
    }

    public String getAvId() {
        return avId;
    }

    public void setAvId(String avId) {
        this.avId = avId;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public boolean isSf() {
        return sf;
    }

    public void setSf(boolean sf) {
        this.sf = sf;
    }

    public String getEv() {
        return ev;
    }

    public void setEv(String ev) {
        this.ev = ev;
    }

    public int getExcelWidth() {
        return excelWidth;
    }

    public void setExcelWidth(int excelWidth) {
        this.excelWidth = excelWidth;
    }

    @Override
    public ReportHeadRowInfo clone() {
        try {
            // super.clone copies every field by reference, so rs and the other reference fields
            // stay shared between original and copy.
            ReportHeadRowInfo clone = (ReportHeadRowInfo) super.clone();

            // Only a non-empty children list is rebuilt, with each child cloned recursively; a
            // null or empty list stays the same reference in both objects.
            if (getHasChildren()) {
                clone.setChildren(getChildren().stream().map(ReportHeadRowInfo::clone)
                        .collect(Collectors.toList()));
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not reached, because the class implements Cloneable.
            throw new AssertionError();
        }
    }
}
