/*
 * Reads an analysis object's stored configuration and turns it into query models.
 * queryAndAssembleQueryFields maps each hrptmc_anobjqueryfield row to a QueryFieldBo, and
 * getQueryFieldAliasList reuses it to collect aliases only. getComplexObjContextNoQueryField
 * builds an HRComplexObjContext from the main entity plus one join relation per
 * hrptmc_anobjjoinentity row, and leaves field info to the caller. queryRepQueryConfigBo copies a
 * report's query tuning settings, falling back to the shared default row, and isIndexField
 * classifies numeric value types.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjConditionRow;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * @description: 分析对象服务类
 */
public class AnalyseObjectService {

	private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

	private final HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");

	public static AnalyseObjectService getInstance() {
		return INSTANCE;
	}

	/**
	 * 分析对象的查询字段，存于 hrptmc_anobjqueryfield
	 *
	 * @param anObjId 分析对象id
	 * @return 查询字段
	 */
	public List<QueryFieldBo> queryAndAssembleQueryFields(Long anObjId) {
		// Only these seven columns are read; any QueryFieldBo property not set below keeps its
		// default.
		DynamicObject[] fields = queryFieldHelper.queryOriginalArray(
				"fieldalias,fieldname,valuetype,complextype,controltype,basedatanum,data",
				new QFilter[] { new QFilter("anobj", "=", anObjId) });
		return Arrays.stream(fields).map(field -> {
			QueryFieldBo queryFieldBo = new QueryFieldBo();
			queryFieldBo.setFieldAlias(field.getString("fieldalias"));
			// fieldname comes back as a plain string, so the LocaleString is built from that
			// single value.
			queryFieldBo.setFieldName(new LocaleString(field.getString("fieldname")));
			queryFieldBo.setValueType(field.getString("valuetype"));
			queryFieldBo.setComplexType(field.getString("complextype"));
			queryFieldBo.setControlType(field.getString("controltype"));
			queryFieldBo.setBaseDataNum(field.getString("basedatanum"));
			queryFieldBo.setData(field.getString("data"));
			return queryFieldBo;
		}).collect(Collectors.toList());
	}

	/**
	 * 分析对象查询字段的别名
	 */
	public List<String> getQueryFieldAliasList(Long anObjId) {
		// Runs the full field query and keeps the aliases in the order the rows came back,
		// duplicates included.
		return queryAndAssembleQueryFields(anObjId).stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toList());
	}

	/**
	 * 分析对象的查询上下文，不含查询字段：主实体及其关联实体（hrptmc_anobjjoinentity）
	 *
	 * @param anObjId 分析对象id
	 * @return 查询上下文
	 */
	public HRComplexObjContext getComplexObjContextNoQueryField(Long anObjId) {
		// Reads the analysis object by primary key; the main entity number and the virtual-entity
		// flag come from this row.
		DynamicObject anObj = new HRBaseServiceHelper("hrptmc_analyseobject").queryOne(anObjId);
		HRComplexObjContext context = new HRComplexObjContext();
		context.setEntityNumber(anObj.getString("entitynumber"));
		context.setVirtualEntity(anObj.getBoolean("virtualentity"));
		DynamicObject[] joins = new HRBaseServiceHelper("hrptmc_anobjjoinentity").queryOriginalArray(
				"entitynumber,entityalias,jointype,condfield,condvalue", new QFilter[] { new QFilter("anobj", "=", anObjId) });
		for (DynamicObject join : joins) {
			HRComplexObjJoinRelation relation = new HRComplexObjJoinRelation();
			relation.setRelEntityNumber(join.getString("entitynumber"));
			relation.setRelEntityAlias(join.getString("entityalias"));
			relation.setJoinType(join.getString("jointype"));
			// Each join row contributes a single condition row, made from its condfield and
			// condvalue.
			relation.getCondition().add(new HRComplexObjConditionRow(join.getString("condfield"), join.getString("condvalue"), true));
			// Relations are appended in query order to the context's join relation list.
			context.getJoinRelationList().add(relation);
		}
		return context;
	}

	/**
	 * 报表的统计查询参数，报表未单独设置时取默认参数（report 为 0 的一行）
	 *
	 * @param reportId 报表id
	 * @param anObjId  分析对象id，未用
	 * @return 统计查询参数
	 */
	public RepQueryConfigBo queryRepQueryConfigBo(Long reportId, Long anObjId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_repqueryconfig");
		// A null reportId is treated as 0, which reads the default row directly.
		DynamicObject[] configs = helper.loadDynamicObjectArray(new QFilter[] { new QFilter("report", "=", reportId == null ? 0L : reportId) });
		if (configs.length == 0) {
			// When the report has no row of its own, the row with report 0 supplies every setting.
			configs = helper.loadDynamicObjectArray(new QFilter[] { new QFilter("report", "=", 0L) });
		}
		// Only the first matching row is used; any further rows are ignored.
		DynamicObject config = configs[0];
		RepQueryConfigBo configBo = new RepQueryConfigBo();
		configBo.setQueryScheme(config.getString("queryscheme"));
		configBo.setExportQueryScheme(config.getString("exportqueryscheme"));
		configBo.setEnableEntityJoinOptimize(config.getBoolean("enableentityjoinoptimize"));
		configBo.setKsqlDetailOptimize(config.getBoolean("ksqldetailoptimize"));
		configBo.setAlgoXOptimizedDimCount(config.getInt("algoxoptimizeddimcount"));
		configBo.setAlgoXOptimizeDataCount(config.getInt("algoxoptimizedatacount"));
		configBo.setkSqlCountBatch(config.getInt("ksqlcountbatch"));
		configBo.setkSqlSumBatch(config.getInt("ksqlsumbatch"));
		configBo.setkSqlSumThreshold(config.getInt("ksqlsumthreshold"));
		configBo.setDefSortType(config.getString("defsorttype"));
		configBo.setOriginalFieldSort(config.getBoolean("originalfieldsort"));
		configBo.setCacheBatch(config.getInt("cachebatch"));
		configBo.setCacheTimeout(config.getInt("cachetimeout"));
		configBo.setDetailBatchCount(config.getInt("detailbatchcount"));
		configBo.setSumBatchCount(config.getInt("sumbatchcount"));
		return configBo;
	}

	/**
	 * 数值类型（整数、长整数、小数）的字段为指标字段
	 *
	 * @param valueType 字段值类型
	 */
	public boolean isIndexField(String valueType) {
		// Compares against the keys of INTEGER, LONG and BIGDECIMAL; any other value type, null
		// included, is not an index field.
		return DataTypeEnum.INTEGER.getDataTypeKey().equals(valueType) || DataTypeEnum.LONG.getDataTypeKey().equals(valueType)
				|| DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(valueType);
	}
}
