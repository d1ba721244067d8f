/*
 * Holds one worksheet of a report: an identifier, an integer key, a visibility flag, its
 * configuration, row and column fields, dimension mappings and a column-size string. Every field
 * except columnSize starts with a usable default, so a new instance has empty lists and a fresh
 * ReportConfigInfo. getName derives the display name from key, and clear empties the three lists
 * in place.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * <pre>
 * 一个工作表的信息
 * </pre>
 */
public class WorkRptInfo implements Serializable {

    private static final long serialVersionUID = -4585997342371640380L;
    /**
     * 工作表ID
     */
    private String workRptId = "0";
    /**
     * 工作表key
     */
    private int key = 1;
    /**
     * 当前表隐藏、显示
     */
    private boolean show = false;
    /**
     * 工作表配置
     */
    private ReportConfigInfo reportConfig = new ReportConfigInfo();
    /**
     * 行字段信息
     */
    private List<RowFieldInfo> rows = Lists.newArrayListWithCapacity(10);
    /**
     * 列字段信息
     */
    private List<FieldInfo> columns = Lists.newArrayListWithCapacity(10);
    /**
     * 维度映射信息
     */
    private List<DimMapBo> dimMaps = Lists.newArrayListWithCapacity(10);
    /**
     * 列宽
     */
    private String columnSize;

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(ReportConfigInfo reportConfig) {
        this.reportConfig = reportConfig;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Loads the text under WorkRptInfo_1 with key filled into %s, so key 3 gives 工作表3 in the
     * default text; the name is never stored, so changing key changes it.
     */
    public String getName() {
        return ResManager.loadKDString("工作表%s", "WorkRptInfo_1", "hrmp-hrptmc-business",
                new Object[]{key});
    }

    public List<DimMapBo> getDimMaps() {
        return dimMaps;
    }

    public void setDimMaps(List<DimMapBo> dimMaps) {
        this.dimMaps = dimMaps;
    }

    public String getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(String columnSize) {
        this.columnSize = columnSize;
    }

    /**
     * Empties the lists in place, so anyone holding a reference from the getters sees them empty
     * too. All three lists must be non-null, and id, key, show, the configuration and the column
     * size are left untouched.
     */
    public void clear() {
        this.rows.clear();
        this.columns.clear();
        this.dimMaps.clear();
    }
}
