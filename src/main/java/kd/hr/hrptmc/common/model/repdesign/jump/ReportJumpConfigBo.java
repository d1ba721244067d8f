/*
 * Holds one jump setting of a report as a serializable tree. The outer bean names the source
 * report, the rule group, its position and the target report. It owns two lists of nested entries:
 * the jump rules and the field mappings. Both nested classes are plain beans with string ids of
 * their own. The outer bean also carries target-side fields, once as a flat list and once grouped
 * in a map under string keys. Every id here is a String, report ids included, and the lists and
 * the map read null until set.
 */
package kd.hr.hrptmc.common.model.repdesign.jump;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 报表跳转配置：点击规则组中的字段时跳转到目标报表，跳转规则把源字段值或默认值带到目标字段，字段映射把过滤条件映射到目标报表
 */
public class ReportJumpConfigBo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * String id of this setting; the nested rule and mapping entries keep separate ids.
	 */
	private String id;

	/**
	 * Id of the report this setting belongs to, held as a String rather than a Long.
	 */
	private String reportId;

	private String ruleGroup;

	/**
	 * Position of this setting; an int, so it reads 0 when never set.
	 */
	private int index;

	/**
	 * String id of the report the jump leads to; nothing in this bean stops it from equalling
	 * reportId.
	 */
	private String jumpReportId;

	private boolean jumpSameAnObj;

	private boolean carryFilter;

	/**
	 * Rules in list order; each fills one target field, either from a source field's value or from
	 * a default, as described on ReportJumpRuleEntryBo.
	 */
	private List<ReportJumpRuleEntryBo> jumpRuleEntry;

	/**
	 * Filter mappings from source fields to target report fields; null until set, so callers must
	 * check it before iterating.
	 */
	private List<ReportJumpFieldMapEntryBo> jumpFieldMapEntry;

	/**
	 * Target fields grouped under string keys; the getter returns this same map, so changes made
	 * through it reach the bean.
	 */
	private Map<String, List<QueryFieldBo>> jumpRuleTargetRange;

	/**
	 * Flat list of target fields; each is a QueryFieldBo, whose group flag marks analysis-object
	 * groups.
	 */
	private List<QueryFieldBo> allTargetFields;

	/**
	 * 跳转规则：type 为 field 时取源字段的值，否则源字段即默认值
	 */
	public static class ReportJumpRuleEntryBo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		/**
		 * Under the rule in the class comment, any type other than field turns sourceField into a
		 * literal default, so a misspelt type is taken as a default rather than rejected.
		 */
		private String type;

		private String sourceField;

		private String sourceFieldDisplayName;

		/**
		 * Target report field that receives the value or the default.
		 */
		private String targetField;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getSourceField() {
			return sourceField;
		}

		public void setSourceField(String sourceField) {
			this.sourceField = sourceField;
		}

		public String getSourceFieldDisplayName() {
			return sourceFieldDisplayName;
		}

		public void setSourceFieldDisplayName(String sourceFieldDisplayName) {
			this.sourceFieldDisplayName = sourceFieldDisplayName;
		}

		public String getTargetField() {
			return targetField;
		}

		public void setTargetField(String targetField) {
			this.targetField = targetField;
		}
	}

	/**
	 * 字段映射：源报表过滤字段对应的目标报表字段
	 */
	public static class ReportJumpFieldMapEntryBo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String sourceField;

		private String sourceFieldDisplayName;

		private String targetField;

		private String targetFieldDisplayName;

		/**
		 * Choices offered for the target field, each a string-to-string map; this bean does not
		 * fix which keys they hold.
		 */
		private List<Map<String, String>> targetFieldSelectRange;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSourceField() {
			return sourceField;
		}

		public void setSourceField(String sourceField) {
			this.sourceField = sourceField;
		}

		public String getSourceFieldDisplayName() {
			return sourceFieldDisplayName;
		}

		public void setSourceFieldDisplayName(String sourceFieldDisplayName) {
			this.sourceFieldDisplayName = sourceFieldDisplayName;
		}

		public String getTargetField() {
			return targetField;
		}

		public void setTargetField(String targetField) {
			this.targetField = targetField;
		}

		public String getTargetFieldDisplayName() {
			return targetFieldDisplayName;
		}

		public void setTargetFieldDisplayName(String targetFieldDisplayName) {
			this.targetFieldDisplayName = targetFieldDisplayName;
		}

		public List<Map<String, String>> getTargetFieldSelectRange() {
			return targetFieldSelectRange;
		}

		public void setTargetFieldSelectRange(List<Map<String, String>> targetFieldSelectRange) {
			this.targetFieldSelectRange = targetFieldSelectRange;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getRuleGroup() {
		return ruleGroup;
	}

	public void setRuleGroup(String ruleGroup) {
		this.ruleGroup = ruleGroup;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getJumpReportId() {
		return jumpReportId;
	}

	public void setJumpReportId(String jumpReportId) {
		this.jumpReportId = jumpReportId;
	}

	public boolean getJumpSameAnObj() {
		return jumpSameAnObj;
	}

	public void setJumpSameAnObj(boolean jumpSameAnObj) {
		this.jumpSameAnObj = jumpSameAnObj;
	}

	public boolean getCarryFilter() {
		return carryFilter;
	}

	public void setCarryFilter(boolean carryFilter) {
		this.carryFilter = carryFilter;
	}

	public List<ReportJumpRuleEntryBo> getJumpRuleEntry() {
		return jumpRuleEntry;
	}

	public void setJumpRuleEntry(List<ReportJumpRuleEntryBo> jumpRuleEntry) {
		this.jumpRuleEntry = jumpRuleEntry;
	}

	public List<ReportJumpFieldMapEntryBo> getJumpFieldMapEntry() {
		return jumpFieldMapEntry;
	}

	public void setJumpFieldMapEntry(List<ReportJumpFieldMapEntryBo> jumpFieldMapEntry) {
		this.jumpFieldMapEntry = jumpFieldMapEntry;
	}

	public Map<String, List<QueryFieldBo>> getJumpRuleTargetRange() {
		return jumpRuleTargetRange;
	}

	public void setJumpRuleTargetRange(Map<String, List<QueryFieldBo>> jumpRuleTargetRange) {
		this.jumpRuleTargetRange = jumpRuleTargetRange;
	}

	public List<QueryFieldBo> getAllTargetFields() {
		return allTargetFields;
	}

	public void setAllTargetFields(List<QueryFieldBo> allTargetFields) {
		this.allTargetFields = allTargetFields;
	}
}
