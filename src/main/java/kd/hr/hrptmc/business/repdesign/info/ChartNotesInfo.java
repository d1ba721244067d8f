/*
 * Serializable holder for a chart note: sn says whether the note is shown and nt holds its
 * localized text.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class ChartNotesInfo implements Serializable {
	private static final long serialVersionUID = -7023316130756783235L;
	
	/**
	 * 是否展示备注
	 */
	private boolean sn;
	
	/**
	 * 备注内容
	 */
	private LocaleString nt;
	
	/**
	 * Leaves sn false and nt null until the setters are called.
	 */
	public ChartNotesInfo() {
		super();
	}

	public ChartNotesInfo(boolean sn, LocaleString nt) {
		super();
		this.sn = sn;
		this.nt = nt;
	}

	public boolean getSn() {
		return sn;
	}
	
	public void setSn(boolean sn) {
		this.sn = sn;
	}
	
	public LocaleString getNt() {
		return nt;
	}
	
	public void setNt(LocaleString nt) {
		this.nt = nt;
	}
	
}
