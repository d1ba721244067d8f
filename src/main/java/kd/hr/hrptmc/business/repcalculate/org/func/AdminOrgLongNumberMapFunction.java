/*
 * Appends one string column, ROW_FIELD_ADMIN_ORG_LONG_NUMBER, to each row and fills it with the
 * struct long number of the row's org, looked up in the summary info's org map. The constructor
 * locates the org ID column once and builds the widened row meta. map then copies each row into an
 * array one slot longer and fills the last slot.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import java.util.Arrays;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * @description 加上行政组织结构长编码列 ROW_FIELD_ADMIN_ORG_LONG_NUMBER：按行上的行政组织id取汇总结构中该组织的长编码，
 * 组织不在结构中时为空。组织id列按原别名、AlgoX 别名、AlgoX 扩展别名依次查找
 */
public class AdminOrgLongNumberMapFunction extends MapFunction {

	private static final long serialVersionUID = 1L;

	private final Map<Long, AdminOrg> adminOrgIdMap;

	private final int orgIdIndex;

	private final RowMeta resultRowMeta;

	public AdminOrgLongNumberMapFunction(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta) {
		this.adminOrgIdMap = adminOrgSummaryInfo.getAdminOrgIdMap();
		String selectField = adminOrgSummaryInfo.getAdminOrgSelectField();
		String algoXAlias = AlgoXFieldInfo.replaceAlgoxAlias(selectField);
		// Lookup order is the selected field name, then its AlgoX alias, then the extended alias
		// built from that alias twice; the first index found is kept.
		int index = rowMeta.getFieldIndex(selectField, false);
		if (index < 0) {
			index = rowMeta.getFieldIndex(algoXAlias, false);
		}
		if (index < 0) {
			index = rowMeta.getFieldIndex(AlgoXField.buildAlgoXAliasExtend(algoXAlias, algoXAlias));
		}
		this.orgIdIndex = index;
		// copyOf pads with one null slot that the new Field fills, so existing columns keep their
		// positions.
		Field[] fields = Arrays.copyOf(rowMeta.getFields(), rowMeta.getFieldCount() + 1);
		fields[rowMeta.getFieldCount()] = new Field("ROW_FIELD_ADMIN_ORG_LONG_NUMBER", DataType.StringType);
		this.resultRowMeta = new RowMeta(fields);
	}

	@Override
	public Object[] map(Row row) {
		// Reads only the original columns (the result count minus one) and pads to full width,
		// leaving the last slot null until it is set.
		Object[] values = Arrays.copyOf(DataSetTransUtil.values(row, resultRowMeta.getFieldCount() - 1), resultRowMeta.getFieldCount());
		Object orgId = values[orgIdIndex];
		// A null org ID and an ID missing from the map both yield a null long number; the ID is
		// read as a Number and widened to long for the lookup.
		AdminOrg adminOrg = orgId == null ? null : adminOrgIdMap.get(((Number) orgId).longValue());
		values[values.length - 1] = adminOrg == null ? null : adminOrg.getStructLongNumber();
		return values;
	}

	@Override
	public RowMeta getResultRowMeta() {
		return resultRowMeta;
	}
}
