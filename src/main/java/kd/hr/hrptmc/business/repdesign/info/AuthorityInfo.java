/*
 * Parameter bundle for a permission lookup: user, app, entity number, permission item, property
 * key and date, each null until set.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.Date;

/**
 * 权限信息：按用户、应用、实体、权限项和属性取有权的行政组织
 */
public class AuthorityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so an unset user is null rather than 0.
	 */
	private Long userId;

	private String appId;

	private String entityNumber;

	private String permItemId;

	private String propKey;

	/**
	 * setDate stores the given Date itself, not a copy, so later changes to that object show
	 * through getDate.
	 */
	private Date date;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getPermItemId() {
		return permItemId;
	}

	public void setPermItemId(String permItemId) {
		this.permItemId = permItemId;
	}

	public String getPropKey() {
		return propKey;
	}

	public void setPropKey(String propKey) {
		this.propKey = propKey;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
