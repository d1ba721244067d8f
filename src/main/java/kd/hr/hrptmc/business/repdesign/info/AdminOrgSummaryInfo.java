/*
 * Carries one report summary's admin-org settings and working state: selected org IDs, field paths
 * for a person's admin org, tree and level options, query date, maps of loaded orgs, and flags for
 * caching and flattening. The alias and full-path setters also derive the matching ".id" select
 * paths, so set those before reading the select fields. addAndClearOldAdminOrgId narrows
 * adminOrgIds to one org, and resetAdminOrgIds restores it from originalSelectAdminOrgIds.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;

import org.apache.commons.collections.CollectionUtils;

/**
 * 行政组织汇总信息
 */
public class AdminOrgSummaryInfo implements Serializable {
	
	public static final long DEFAULT_ARCHITECTURE_ID = 1010L;

	private static final long serialVersionUID = 4097126635853953119L;

	/**
	 * 在行政组织设置中勾选的行政组织的ID。 <p> 值可能是分页的id。<p> 行政组织分页后，可能是无序的。
	 */
	private List<Long> adminOrgIds;

	/**
	 * 行政组织架构ID
	 */
	private Long admOrgArchitectureId;

	private AuthorityInfo authorityInfo;

	/**
	 * 人员的行政组织字段
	 */
	private String adminOrgSelectField;

	/**
	 * 人员行政组织字段全路径
	 */
	private String adminOrgSelectFieldFullPath;

	/**
	 * 行政组织字段别名
	 */
	private String adminOrgFieldAlias;

	/**
	 * 人员行政组织字段全路径
	 */
	private String adminOrgFieldFullPath;

	/**
	 * 行政组织显示字段
	 */
	private String adminOrgShowField;
	/**
	 * adminOrgFieldAlias去掉最后一段后的前缀
	 */
	private String adminOrgFieldPrefix;

	/**
	 * treeShow and includeSubOrg are plain flags that stay false until set.
	 */
	private boolean treeShow;

	private boolean includeSubOrg;

	/**
	 * 行政组织粒度，决定着返回行政组织的层级
	 */
	private Integer summaryLevel;

	/**
	 * 行政组织层级
	 */
	private Integer currentLevel;

	/**
	 * 查询的子级
	 */
	private Integer querySubLevel;

	/**
	 * 查询日期
	 */
	private Date date;

	/**
	 * Keyed by org id. While null, the getter hands out a new empty map that is not stored, so
	 * entries put into it are not kept.
	 */
	private Map<Long, AdminOrg> adminOrgIdMap;

	/**
	 * Keyed by long-number string, with the same null handling as adminOrgIdMap.
	 */
	private Map<String, AdminOrg> adminLongNumberMap;

	/**
	 * 查询权限过的组织id集合
	 */
	private Set<Long> authorityOrgIds;

	/**
	 * 是否已经扩展树形平面化，决定着是否已经将子组织扩展到了当前组织查询范围内
	 */
	private boolean hasDoneFlatMap;

	/**
	 * 是否显示所有粒度（及所有粒度的查询条件)
	 */
	private boolean showAllSummaryLevel = false;

	/**
	 * 是否写入缓存
	 */
	private boolean insertCache = true;

	/**
	 * 是否未选择行政组织
	 */
	private boolean selectEmpty = false;
	
	/**
	 * 只显示集团行政组织,默认false
	 */
	private boolean onlyGroupOrg = false;
	
	/**
	 * Saved selection used by resetAdminOrgIds to restore adminOrgIds after it has been narrowed.
	 */
	private List<Long> originalSelectAdminOrgIds;

	/**
	 * Treats the first element of adminOrgIds as the root, so list order matters. A null or empty
	 * list throws KDBizException.
	 */
	public long _getRootOrgId() {
		if (CollectionUtils.isEmpty(adminOrgIds)) {
			throw new KDBizException("root_org_id_is_null");
		}
		return adminOrgIds.get(0);
	}

	public AuthorityInfo getAuthorityInfo() {
		return this.authorityInfo;
	}

	public void setAuthorityInfo(AuthorityInfo authorityInfo) {
		this.authorityInfo = authorityInfo;
	}

	public String getAdminOrgSelectField() {
		return adminOrgSelectField;
	}

	public void setAdminOrgSelectField(String adminOrgSelectField) {
		this.adminOrgSelectField = adminOrgSelectField;
	}

	public String getAdminOrgSelectFieldFullPath() {
		return adminOrgSelectFieldFullPath;
	}

	public void setAdminOrgSelectFieldFullPath(String adminOrgSelectFieldFullPath) {
		this.adminOrgSelectFieldFullPath = adminOrgSelectFieldFullPath;
	}

	public String getAdminOrgFieldAlias() {
		return this.adminOrgFieldAlias;
	}

	public void setAdminOrgFieldAlias(String adminOrgFieldAlias) {
		// 比如是a.adminorg.name，会得到adminOrgSelectField：a.adminorg.id，adminOrgFieldPrefix：a.adminorg
		this.adminOrgFieldAlias = adminOrgFieldAlias;
		// A null or empty alias is stored without touching the derived fields, so earlier select
		// field and prefix values remain. An alias without a '.' makes lastIndexOf return -1, and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		if (HRStringUtils.isNotEmpty(adminOrgFieldAlias)) {
			int lastDocIndex = this.getAdminOrgFieldAlias().lastIndexOf('.');
			String adminOrgFieldAliasPrefix = this.getAdminOrgFieldAlias().substring(0, lastDocIndex);
			this.setAdminOrgSelectField(adminOrgFieldAliasPrefix + ".id");
			this.setAdminOrgFieldPrefix(adminOrgFieldAliasPrefix);
		}
	}

	public String getAdminOrgFieldFullPath() {
		return this.adminOrgFieldFullPath;
	}

	public void setAdminOrgFieldFullPath(String adminOrgFieldFullPath) {
		this.adminOrgFieldFullPath = adminOrgFieldFullPath;
		// Derives the select full path the same way as the alias setter: "p.org.name" gives
		// "p.org.id". It sets no prefix. A path without a '.' throws
		// StringIndexOutOfBoundsException, and an empty path leaves the earlier select full path
		// unchanged.
		if (HRStringUtils.isNotEmpty(adminOrgFieldFullPath)) {
			int lastDocIndex = adminOrgFieldFullPath.lastIndexOf('.');
			String adminOrgFieldFullPathPrefix = adminOrgFieldFullPath.substring(0, lastDocIndex);
			this.setAdminOrgSelectFieldFullPath(adminOrgFieldFullPathPrefix + ".id");
		}
	}

	public String getAdminOrgFieldPrefix() {
		return adminOrgFieldPrefix;
	}

	public void setAdminOrgFieldPrefix(String adminOrgFieldPrefix) {
		this.adminOrgFieldPrefix = adminOrgFieldPrefix;
	}

	@Deprecated
	public String getAdminOrgShowField() {
		return adminOrgShowField;
	}

	@Deprecated
	public void setAdminOrgShowField(String adminOrgShowField) {
		this.adminOrgShowField = adminOrgShowField;
	}

	public boolean getTreeShow() {
		return treeShow;
	}

	public void setTreeShow(boolean treeShow) {
		this.treeShow = treeShow;
	}

	public boolean getIncludeSubOrg() {
		return includeSubOrg;
	}

	public void setIncludeSubOrg(boolean includeSubOrg) {
		this.includeSubOrg = includeSubOrg;
	}

	public Integer getSummaryLevel() {
		return summaryLevel;
	}

	public void setSummaryLevel(Integer summaryLevel) {
		this.summaryLevel = summaryLevel;
	}

	public Integer getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(Integer currentLevel) {
		this.currentLevel = currentLevel;
	}

	public Integer getQuerySubLevel() {
		return querySubLevel;
	}

	public void setQuerySubLevel(Integer querySubLevel) {
		this.querySubLevel = querySubLevel;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Map<Long, AdminOrg> getAdminOrgIdMap() {
		if (adminOrgIdMap == null) {
			return Maps.newHashMapWithExpectedSize(0);
		}
		return adminOrgIdMap;
	}

	public void setAdminOrgIdMap(Map<Long, AdminOrg> adminOrgIdMap) {
		this.adminOrgIdMap = adminOrgIdMap;
	}

	public Map<String, AdminOrg> getAdminLongNumberMap() {
		if (adminLongNumberMap == null) {
			return Maps.newHashMapWithExpectedSize(0);
		}
		return adminLongNumberMap;
	}

	public void setAdminLongNumberMap(Map<String, AdminOrg> adminLongNumberMap) {
		this.adminLongNumberMap = adminLongNumberMap;
	}

	public Set<Long> getAuthorityOrgIds() {
		return authorityOrgIds;
	}

	public void setAuthorityOrgIds(Set<Long> authorityOrgIds) {
		this.authorityOrgIds = authorityOrgIds;
	}

	public boolean getHasDoneFlatMap() {
		return hasDoneFlatMap;
	}

	public void setHasDoneFlatMap(boolean hasDoneFlatMap) {
		this.hasDoneFlatMap = hasDoneFlatMap;
	}

	public boolean getShowAllSummaryLevel() {
		return showAllSummaryLevel;
	}

	public void setShowAllSummaryLevel(boolean showAllSummaryLevel) {
		this.showAllSummaryLevel = showAllSummaryLevel;
	}

	public boolean getInsertCache() {
		return insertCache;
	}

	public void setInsertCache(boolean insertCache) {
		this.insertCache = insertCache;
	}

	public boolean getSelectEmpty() {
		return selectEmpty;
	}

	public void setSelectEmpty(boolean selectEmpty) {
		this.selectEmpty = selectEmpty;
	}

	/**
	 * 获取查询的组织id集合
	 */
	public Set<Long> _getQueryOrgIds() {
		// Copies the map's keys into a new set, so changing the result leaves the map unchanged.
		// It reads the field directly, not through the null-safe getter, so a null map throws
		// NullPointerException.
		return Sets.newHashSet(this.adminOrgIdMap.keySet());
	}

	public List<Long> getAdminOrgIds() {
		return adminOrgIds;
	}

	public void setAdminOrgIds(List<Long> adminOrgIds) {
		this.adminOrgIds = adminOrgIds;
	}

	/**
	 * Leaves exactly one id in the selection. When the list exists it is cleared in place, so any
	 * reference already obtained from getAdminOrgIds or passed to setAdminOrgIds is emptied too.
	 */
	public void addAndClearOldAdminOrgId(long adminOrgId) {
		if (this.adminOrgIds == null) {
			this.adminOrgIds = Lists.newArrayListWithExpectedSize(10);
		} else {
			this.adminOrgIds.clear();
		}
		this.adminOrgIds.add(adminOrgId);
	}

	public boolean isOnlyGroupOrg() {
		return onlyGroupOrg;
	}

	public void setOnlyGroupOrg(boolean onlyGroupOrg) {
		this.onlyGroupOrg = onlyGroupOrg;
	}

	public Long getAdmOrgArchitectureId() {
		return admOrgArchitectureId;
	}

	public void setAdmOrgArchitectureId(Long admOrgArchitectureId) {
		this.admOrgArchitectureId = admOrgArchitectureId;
	}

	public List<Long> getOriginalSelectAdminOrgIds() {
		return originalSelectAdminOrgIds;
	}

	public void setOriginalSelectAdminOrgIds(List<Long> originalSelectAdminOrgIds) {
		// Null is stored as an empty list, so a later resetAdminOrgIds sets adminOrgIds to an
		// empty list instead of leaving it alone.
		if (originalSelectAdminOrgIds == null) {
			originalSelectAdminOrgIds = Lists.newArrayListWithExpectedSize(0);
		}
		this.originalSelectAdminOrgIds = originalSelectAdminOrgIds;
	}
	
	public void resetAdminOrgIds() {
		// Copies into a new list, so a later addAndClearOldAdminOrgId clears only the copy and not
		// the saved selection. Does nothing if the original was never set.
		if (this.originalSelectAdminOrgIds != null) {
			this.adminOrgIds = Lists.newArrayList(this.originalSelectAdminOrgIds);
		}
	}

	/**
	 * adminOrgIdMap and adminLongNumberMap are left out of this string.
	 */
	@Override
	public String toString() {
		return "AdminOrgSummaryInfo{" +
				"adminOrgIds=" + adminOrgIds +
				", admOrgArchitectureId=" + admOrgArchitectureId +
				", authorityInfo=" + authorityInfo +
				", adminOrgSelectField='" + adminOrgSelectField + '\'' +
				", adminOrgSelectFieldFullPath='" + adminOrgSelectFieldFullPath + '\'' +
				", adminOrgFieldAlias='" + adminOrgFieldAlias + '\'' +
				", adminOrgFieldFullPath='" + adminOrgFieldFullPath + '\'' +
				", adminOrgShowField='" + adminOrgShowField + '\'' +
				", adminOrgFieldPrefix='" + adminOrgFieldPrefix + '\'' +
				", treeShow=" + treeShow +
				", includeSubOrg=" + includeSubOrg +
				", summaryLevel=" + summaryLevel +
				", currentLevel=" + currentLevel +
				", querySubLevel=" + querySubLevel +
				", date=" + date +
				", authorityOrgIds=" + authorityOrgIds +
				", hasDoneFlatMap=" + hasDoneFlatMap +
				", showAllSummaryLevel=" + showAllSummaryLevel +
				", insertCache=" + insertCache +
				", selectEmpty=" + selectEmpty +
				", originalSelectAdminOrgIds=" + originalSelectAdminOrgIds +
				", onlyGroupOrg=" + onlyGroupOrg +
				'}';
	}
}
