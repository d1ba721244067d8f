package kd.hr.hrptmc.common.model.anobj;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * 分析对象查询字段
 */
public class QueryFieldBo extends QueryFieldCommonBo implements Serializable {

	private static final long serialVersionUID = 1L;
}
