/*
 * Names the operations that can be applied to a report row or column, each keyed by a string, and
 * resolves a string back to its constant.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.util.HRStringUtils;

public enum RowOrColOperateEnum {
    SETDISPLAYNAME("setDisplayName"),SETDISPLAYMODE("setDisplayMode"),DELETEFIELD("deleteField"),
    AGGREGATION("aggregation"),SETSORT("setSort"),SHOWEMPTYCOL("showEmptyCol"),
    SETDATAFORMAT("setDataFormat"),SPLITMERGEFIELD("splitMergeField"),DELETEPREIDX("deletePreIdx"),
	  SETDIMMAP("setDimMap"),SETROWALIGN("setRowAlign"),ADVANCESORT("advanceSort"),
    /**
     * Keys don't always match constant names: CONVERTIDX is keyed "transform", VSCALE "vScale" and
     * HIDECOL "hCol". Lookups must therefore go through getOperate or of, not name().
     */
    CONVERTIDX("transform"),VSCALE("vScale"), SETTOPN("setTopN"), HIDECOL("hCol");
    private String operate;
    RowOrColOperateEnum(String operate){
        this.operate = operate;
    }

    public String getOperate() {
        return operate;
    }

    /**
     * Compares keys without regard to case, so "setsort" resolves to SETSORT. Returns null when no
     * key matches.
     */
    public static RowOrColOperateEnum of(String operate) {
        for (RowOrColOperateEnum temp : RowOrColOperateEnum.values()) {
            if (HRStringUtils.equalsIgnoreCase(temp.getOperate(), operate)) {
                return temp;
            }
        }
        return null;
    }
}
