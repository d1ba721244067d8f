/*
 * Loads the virtual entity bound to an analysis object from hrptmc_virtualentity and returns its
 * id, number and batch-summary flag as a VirtualEntityInfo. The query service path is not part of
 * the returned object; it is appended to the caller's StringBuilder, so a builder that already
 * holds text ends up with the path added after that text.
 */
package kd.hr.hrptmc.business.anobj.virtualentity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityInfo;

/**
 * @description: 虚拟实体服务：分析对象的虚拟实体存于 hrptmc_virtualentity，其数据由查询服务提供
 */
public class VirtualEntityService {

	private static final VirtualEntityService INSTANCE = new VirtualEntityService();

	public static VirtualEntityService getInstance() {
		return INSTANCE;
	}

	/**
	 * 分析对象的虚拟实体，并把其查询服务写入 servicePath
	 *
	 * @param anObjId     分析对象id
	 * @param servicePath 查询服务
	 * @return 虚拟实体
	 */
	public VirtualEntityInfo queryAndAssembleVirtualEntityByAnObj(Long anObjId, StringBuilder servicePath) {
		// queryOriginalOne fetches the single row whose anobj is the given analysis object,
		// reading only the four listed columns.
		DynamicObject entity = new HRBaseServiceHelper("hrptmc_virtualentity").queryOriginalOne("id,number,queryservice,summarybybatch",
				new QFilter[] { new QFilter("anobj", "=", anObjId) });
		VirtualEntityInfo info = new VirtualEntityInfo();
		info.setId(entity.getLong("id"));
		info.setNumber(entity.getString("number"));
		info.setSummaryQueryByBatch(entity.getBoolean("summarybybatch"));
		// The path is appended rather than assigned, so the caller reads it from its own builder
		// after the call returns.
		servicePath.append(entity.getString("queryservice"));
		return info;
	}
}
