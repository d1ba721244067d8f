/*
 * Bundles the analysis object with its query fields and group fields for a report's design. Each
 * field is null until set, and the nested AnObj holds nothing but the object id.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 报表指定的分析对象：对象本身、查询字段和分组字段
 */
public class AssignObjInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private AnObj anObj;

	private List<QueryFieldBo> queryFields;

	private List<AnObjGroupField> anObjGroupFields;

	/**
	 * 分析对象
	 */
	public static class AnObj implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Kept as text, while ReportManageService reads and filters anobjid as a long, so the two
		 * must be converted before comparing.
		 */
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	public AnObj getAnObj() {
		return anObj;
	}

	public void setAnObj(AnObj anObj) {
		this.anObj = anObj;
	}

	public List<QueryFieldBo> getQueryFields() {
		return queryFields;
	}

	public void setQueryFields(List<QueryFieldBo> queryFields) {
		this.queryFields = queryFields;
	}

	public List<AnObjGroupField> getAnObjGroupFields() {
		return anObjGroupFields;
	}

	public void setAnObjGroupFields(List<AnObjGroupField> anObjGroupFields) {
		this.anObjGroupFields = anObjGroupFields;
	}
}
