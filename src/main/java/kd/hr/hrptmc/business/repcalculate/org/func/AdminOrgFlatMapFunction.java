/*
 * Expands each row into one copy per ancestor level of its administrative organization so that
 * grouping by long number can roll figures up the tree. init finds, once, the column indexes for
 * the org long number, org ID, and org number and name columns, resolving plain or AlgoX-style
 * aliases. flatMap then uses those indexes and the long-number-to-org map. Each row is split on
 * "!" into its chain of prefixes. A copy is emitted for every prefix that maps to a known org and
 * passes the selection filter. The copy's long number and org ID, number and name columns are
 * rewritten to that org.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.FlatMapFunction;
import kd.bos.algox.RowX;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

import org.apache.commons.collections.CollectionUtils;

/**
 * description: 行政组织值扁平化处理
 */

public class AdminOrgFlatMapFunction extends FlatMapFunction {

	private static final long serialVersionUID = 4568015498390258294L;

	// 字段名
	private RowMeta rowMeta;
	// 【行政组织】长编码index
	private int adminOrgLongNumberAliasIndex;
	// 【行政组织】组织编号index
	private int[] adminOrgNumberAliasIndexArray;
	// 【行政组织】组织名称index
    private int[] adminOrgNameAliasIndexArray;
	// 【行政组织】组织ID
	private int adminOrgIdAliasIndex;
	// 【行政组织】长编码与组织的映射
	private Map<String, AdminOrg> longNumberOrgMap;
	// 【行政组织】字段前缀
	private String adminOrgFieldPrefixAlias;
	// 【行政组织】展示所有下级组织
	private boolean isShowAllSubOrg;
	// 【行政组织】用户选择的组织ID
	private List<Long> selectOrgIds;
	/**
	 * Pairs stored field aliases with metadata field numbers; when non-empty, its first entry
	 * decides exact versus prefix alias matching, and adminOrgAlias searches it for the org number
	 * and name columns.
	 */
	private List<RptMetaFieldMap> storeFieldMapList;

	/**
	 * 临时字段传递，取通用唯一键
	 */
	private List<ReportField> allFieldList;

	/**
	 * With this constructor allFieldList and the store field list stay null, so number and name
	 * columns are found by prefix matching on the prefix-plus-separator form.
	 */
	public AdminOrgFlatMapFunction(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta) {
		init(adminOrgSummaryInfo, rowMeta, null);
	}

	public AdminOrgFlatMapFunction(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta,
		ReportCalculateInfo calculateInfo) {
		// allFieldList has to be filled before init runs, because init reads it to build the
		// alias-to-unique-key map.
		allFieldList = Lists.newArrayListWithExpectedSize(calculateInfo.getRowFieldList().size());
		allFieldList.addAll(calculateInfo.getRowFieldList());
		allFieldList.addAll(calculateInfo.getColumnFieldList());

		init(adminOrgSummaryInfo, rowMeta, calculateInfo.getStoreFieldMapList());
	}

	public final void init(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta,
		List<RptMetaFieldMap> storeFieldMapList) {
		this.storeFieldMapList = storeFieldMapList;
		this.rowMeta = rowMeta;
		this.adminOrgLongNumberAliasIndex =
			rowMeta.getFieldIndex("ROW_FIELD_ADMIN_ORG_LONG_NUMBER");
		String adminOrgSelectField = adminOrgSummaryInfo.getAdminOrgSelectField();
		// The plain lookup passes false, so a missing field yields -1 and triggers the AlgoX alias
		// retries below.
		int idFieldIndex = rowMeta.getFieldIndex(adminOrgSelectField, false);
		boolean isAlgoX = false;
		if (idFieldIndex == -1) {
			String orgIdAlgoXAlias = AlgoXFieldInfo.replaceAlgoxAlias(adminOrgSelectField);
			idFieldIndex = rowMeta.getFieldIndex(orgIdAlgoXAlias, false);
			// If neither the plain nor the AlgoX name is present, the extended AlgoX alias built
			// from the name twice is tried.
			if (idFieldIndex == -1) {
				idFieldIndex =
					rowMeta.getFieldIndex(AlgoXField.buildAlgoXAliasExtend(orgIdAlgoXAlias, orgIdAlgoXAlias));// 兼容扩展别名
			}
			adminOrgIdAliasIndex = idFieldIndex;
			// The prefix is converted the same way as the ID field, so number and name aliases
			// built later use the same alias style as the columns.
			adminOrgFieldPrefixAlias =
				AlgoXFieldInfo.replaceAlgoxAlias(adminOrgSummaryInfo.getAdminOrgFieldPrefix());
			isAlgoX = true;
		} else {
			adminOrgIdAliasIndex = idFieldIndex;
			adminOrgFieldPrefixAlias = adminOrgSummaryInfo.getAdminOrgFieldPrefix();
		}
		// For example, a prefix "org" yields "org.number" on plain columns and
		// "org_DOC_SPLIT_number" on AlgoX columns.
		String docSplit = isAlgoX ? "_DOC_SPLIT_" : ".";

		this.longNumberOrgMap = adminOrgSummaryInfo.getAdminLongNumberMap();

		boolean isRptDataExtract = false;
		if (!CollectionUtils.isEmpty(storeFieldMapList)) {
			// Extracted report data stores a number alias per field, and only then are columns
			// matched by exact name.
			isRptDataExtract = !HRStringUtils.isEmpty(storeFieldMapList.get(0).getFieldNumberAlias());
		}

		Map<String, String> aliasUniqueKeyMap = null;
		if (allFieldList != null) {
			// When several fields share an alias, the first field's unique key is kept.
			aliasUniqueKeyMap = allFieldList.stream().collect(
				Collectors.toMap(ReportField::getFieldAlias, ReportField::getUniqueKey, (k1, k2) -> k1));
		}

		this.adminOrgNumberAliasIndexArray =
			getAdminOrgAliasIndexArray(adminOrgSummaryInfo, docSplit, aliasUniqueKeyMap, isRptDataExtract, true);

		this.adminOrgNameAliasIndexArray =
			getAdminOrgAliasIndexArray(adminOrgSummaryInfo, docSplit, aliasUniqueKeyMap, isRptDataExtract, false);

		// Either tree display or an empty selection disables the selected-org filter in flatMap.
		this.isShowAllSubOrg = adminOrgSummaryInfo.getTreeShow() || adminOrgSummaryInfo.getSelectEmpty();

		this.selectOrgIds = adminOrgSummaryInfo.getAdminOrgIds();
	}

	private int[] getAdminOrgAliasIndexArray(AdminOrgSummaryInfo adminOrgSummaryInfo, String docSplit,
		Map<String, String> aliasUniqueKeyMap, boolean isRptDataExtract, boolean isNumber) {
		// Collects every column index whose alias matches either the original-field alias or the
		// metadata field number, exactly in extract mode and by prefix otherwise.
		if (isRptDataExtract) {
			return IntStream.range(0, rowMeta.getFieldCount())
				.filter(index -> HRStringUtils.isNotEmpty(rowMeta.getField(index).getAlias()) && (rowMeta.getField(index)
					.getAlias().equals(
						adminOrgAlias(adminOrgSummaryInfo, docSplit, aliasUniqueKeyMap,
							true, isNumber)) ||
					rowMeta.getField(index).getAlias().equals(
						adminOrgAlias(adminOrgSummaryInfo, docSplit, aliasUniqueKeyMap, false, isNumber))))
				.toArray();
		} else {
			return IntStream.range(0, rowMeta.getFieldCount())
				.filter(index -> HRStringUtils.isNotEmpty(rowMeta.getField(index).getAlias()) && (rowMeta.getField(index)
					.getAlias().startsWith(
						adminOrgAlias(adminOrgSummaryInfo, docSplit, aliasUniqueKeyMap,
							true,
							isNumber)) || rowMeta.getField(index).getAlias().startsWith(
						adminOrgAlias(adminOrgSummaryInfo, docSplit, aliasUniqueKeyMap, false,
							isNumber))))
				.toArray();
		}
	}

	private String adminOrgAlias(AdminOrgSummaryInfo adminOrgSummaryInfo, String docSplit,
		Map<String, String> aliasUniqueKeyMap, boolean isOriginalField, boolean isNumber) {
		String suffix = isNumber ? "number" : "name";
		if (storeFieldMapList != null && !storeFieldMapList.isEmpty()) {
			for (RptMetaFieldMap rptMetaFieldMap : storeFieldMapList) {
				if (HRStringUtils.equals(rptMetaFieldMap.getMetaFieldNumber(),
					adminOrgSummaryInfo.getAdminOrgSelectField())) {
					// For example, with separator "." an ID alias "adminorg.id" becomes
					// "adminorg.number" or "adminorg.name".
					String originNum = rptMetaFieldMap.getFieldAlias().replace(docSplit + "id", docSplit + suffix);
					for (RptMetaFieldMap metaFieldMap : storeFieldMapList) {
						if (HRStringUtils.equals(metaFieldMap.getFieldAlias(), originNum)) {
							if (isOriginalField) {
								// The original-field alias is the field's unique key when one is
								// registered for its metadata number, otherwise the derived alias
								// itself; a stored number alias takes precedence over both.
								if (metaFieldMap.getFieldNumberAlias() == null) {
									return aliasUniqueKeyMap.get(metaFieldMap.getMetaFieldNumber()) == null
										? originNum : aliasUniqueKeyMap.get(metaFieldMap.getMetaFieldNumber());
								} else {
									return metaFieldMap.getFieldNumberAlias();
								}
							} else {
								return metaFieldMap.getMetaFieldNumber();
							}
						}
					}
					break;
				}
			}
			// Reached when no stored entry matches the select field or its derived number or name
			// alias.
			return adminOrgFieldPrefixAlias + docSplit + suffix;
		} else {
			return adminOrgFieldPrefixAlias + docSplit + suffix;
		}
	}

	@Override
	public void flatMap(RowX rowX, Collector collector) {
		String orgStructLongNumber = rowX.getString(adminOrgLongNumberAliasIndex);
		// 行政组织单独做一份数据集，外面分组统计
		String[] structNumbers = orgStructLongNumber.split("!");
		String tmpStructLongNumber = "";
		for (int i = 0; i < structNumbers.length; ++i) {
			// 直接遍历，然后copy行，数据集合并，然后分组求和
			if (i == 0) {
				tmpStructLongNumber = structNumbers[i];
			} else {
				tmpStructLongNumber = tmpStructLongNumber + "!" + structNumbers[i];
			}
			AdminOrg adminOrg = longNumberOrgMap.get(tmpStructLongNumber);
			if (adminOrg != null) {
				// Copies are emitted for every found ancestor when all sub-orgs are shown or
				// nothing is selected; otherwise only for orgs whose ID is among the selected IDs.
				if (isShowAllSubOrg || !CollectionUtils.isNotEmpty(selectOrgIds) || selectOrgIds
					.contains(adminOrg.getOrgId())) {
					RowX newRow = rowX.copy();
					newRow.set(adminOrgLongNumberAliasIndex, tmpStructLongNumber);
					// 根据构造的长编码获取的组织ID可能与当前行的组织ID不同，此时替换组织信息
					Long nowOrgId = rowX.getLong(adminOrgIdAliasIndex);
					// The deepest prefix usually names the row's own org, so the ID, number and
					// name columns are rewritten only for ancestor levels.
					if (nowOrgId != adminOrg.getOrgId()) {
						newRow.set(adminOrgIdAliasIndex, adminOrg.getOrgId());
						for (int adminOrgNumberAliasIndex : adminOrgNumberAliasIndexArray) {
							newRow.set(adminOrgNumberAliasIndex,
								adminOrg.getShowValue("number"));
						}
						for (int adminOrgNameAliasIndex : adminOrgNameAliasIndexArray) {
							newRow.set(adminOrgNameAliasIndex,
								adminOrg.getShowValue("name"));
						}
					}
					collector.collect(newRow);
				}
			}
		}
	}

	public RowMeta getResultRowMeta() {
		return rowMeta;
	}
}
