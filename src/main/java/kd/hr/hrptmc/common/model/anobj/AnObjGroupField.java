/*
 * A serializable bean for one grouping field of an analysis object: a Long id, a number and a
 * localized name. Each is set and read through plain accessors that check nothing, so any of them
 * may be null.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象分组字段
 */
public class AnObjGroupField implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String number;

	private LocaleString name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
