/*
 * Works out and stores how many distinct values a field of an analysis object has (its dimension
 * count). getDimensionParam turns a dotted field path into a map holding the table, column,
 * database route and flags. The count methods first look in the hrptmc_dimcount records through
 * queryDimCount. When no record exists they count through getTableDataDistinctCount, or from
 * metadata for checkbox and combo fields, and save the result with saveDimCount. The instance
 * remembers which table/field pairs it has already refreshed, so repeated calls on the same object
 * do not recount.
 */
package kd.hr.hrptmc.business.anobj;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;

/**
 * @description: 分析对象维度数量服务类
 */
public class AnalyseDimCountService implements AnalyseObjectConstants {

	/**
	 * Holds "tableName!fieldName" keys already refreshed by this instance. It is never cleared, so
	 * each pair is recounted at most once per service object. It is a plain HashSet, so it is not
	 * meant to be shared across threads.
	 */
	private final Set<String> tableAndFieldSet = Sets.newHashSetWithExpectedSize(16);

	/**
	 * Reads and writes dimension-count records with the fields tablename, fieldname, dimcount and
	 * isbigdatatable.
	 */
	private final HRBaseServiceHelper dimCountHelper = new HRBaseServiceHelper("hrptmc_dimcount");

	private final static Log LOGGER = LogFactory.getLog(AnalyseDimCountService.class);

	/**
	 * 获取维度数量
	 *
	 * @param entityNumber 业务实体
	 * @param fieldPath    字段完整路径
	 * @return 维度数量
	 */
	public int getDimensionCount(String entityNumber, String fieldPath, String fieldComplexType) {
		// Passes null for the base data map, so no base data parameters are collected here.
		Map<String, String> dimensionParam = getDimensionParam(entityNumber, fieldPath, fieldComplexType, null,
				new MainEntityTypeUtil());
		// An empty map only comes from a path ending in ".id", which counts as 0.
		if (dimensionParam.isEmpty()) {
			return 0;
		}
		String tableName = dimensionParam.get("tableName");
		String fieldName = dimensionParam.get("fieldName");
		DynamicObject dimCountDy = queryDimCount(tableName, fieldName);
		int dimCount;
		// Only a missing record triggers a count. An existing record is returned as stored and
		// never refreshed, unlike in getDimensionCountDy.
		if (dimCountDy == null) {
			dimCount = getTableDataDistinctCount(dimensionParam);
			saveDimCount(tableName, fieldName, dimCount);
		} else if (dimCountDy.getBoolean("isbigdatatable")) {
			// A big-data flag on the table's record gives Integer.MAX_VALUE, the largest count an
			// int can hold.
			dimCount = Integer.MAX_VALUE;
		} else {
			dimCount = dimCountDy.getInt("dimcount");
		}

		return dimCount;
	}

	/**
	 * 根据维度参数获取维度数量动态对象
	 *
	 * @param dimensionParam 维度参数
	 * @return 维度数量动态对象
	 */
	public DynamicObject getDimensionCountDy(Map<String, String> dimensionParam) {
		// Returns null for ".id" paths. Otherwise this always yields a record: it counts and saves
		// a new one, recounts an existing one once per instance, or returns the table-level record
		// of a big-data table as it is.
		if (dimensionParam.isEmpty()) {
			return null;
		}
		String tableName = dimensionParam.get("tableName");
		String fieldName = dimensionParam.get("fieldName");
		DynamicObject dimCountDy = queryDimCount(tableName, fieldName);
		if (dimCountDy == null) {
			dimCountDy = saveDimCount(tableName, fieldName, getTableDataDistinctCount(dimensionParam));
		} else {
			String tableAndFieldKey = tableName + "!" + fieldName;

			// 本实例内已刷新过的字段和大数据表的表级记录直接返回
			if (tableAndFieldSet.contains(tableAndFieldKey) || dimCountDy.getBoolean("isbigdatatable")) {
				return dimCountDy;
			}
			// The key is added before the recount, so a pair stays marked even if the count query
			// then fails.
			tableAndFieldSet.add(tableAndFieldKey);

			// 重新统计并保存
			dimCountDy.set("dimcount", getTableDataDistinctCount(dimensionParam));
			// The stored record is saved back with its big-data flag cleared.
			dimCountDy.set("isbigdatatable", false);
			dimCountHelper.saveOne(dimCountDy);
		}
		return dimCountDy;
	}

	/**
	 * 根据字段别名获取维度数量动态对象
	 *
	 * @param controlType        控件类型
	 * @param dimensionParam     维度参数
	 * @param entityNumber       业务实体
	 * @param fieldAlias         字段别名
	 * @param mainEntityTypeUtil 实体类型工具
	 * @return 维度数量动态对象
	 */
	public DynamicObject getDimensionCountDyForBooleanOrEnum(String controlType, Map<String, String> dimensionParam,
			String entityNumber, String fieldAlias, MainEntityTypeUtil mainEntityTypeUtil) {
		if (dimensionParam.isEmpty()) {
			return null;
		}

		// Control types other than checkbox and combo keep a count of 0.
		int dimCount = 0;
		if (HRStringUtils.equals(controlType, FieldControlType.CHECKBOX.getValue())) {
			// A checkbox can hold only true or false, so its count is fixed at 2.
			dimCount = 2;
		} else if (HRStringUtils.equals(controlType, FieldControlType.COMBO.getValue())
				|| HRStringUtils.equals(controlType, FieldControlType.MUL_COMBO.getValue())) {
			// Combo and multi-combo fields count their configured items, not the values actually
			// stored. For example, five items give 5. If the property is not a ComboProp, the
			// count stays 0.
			IDataEntityProperty property = AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber,
					fieldAlias, mainEntityTypeUtil);
			if (property instanceof ComboProp) {
				List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
				dimCount = comboItems.size();
			}
		}

		String tableName = dimensionParam.get("tableName");
		String fieldName = dimensionParam.get("fieldName");
		DynamicObject dimCountDy = queryDimCount(tableName, fieldName);
		if (dimCountDy == null) {
			dimCountDy = saveDimCount(tableName, fieldName, dimCount);
		} else {
			String tableAndFieldKey = tableName + "!" + fieldName;

			// 本实例内已刷新过的字段和大数据表的表级记录直接返回
			if (tableAndFieldSet.contains(tableAndFieldKey) || dimCountDy.getBoolean("isbigdatatable")) {
				return dimCountDy;
			}
			tableAndFieldSet.add(tableAndFieldKey);

			// 数量变化时更新
			int originalCount = dimCountDy.getInt("dimcount");
			// The record is written only when the metadata count differs from the stored one.
			if (originalCount != dimCount) {
				dimCountDy.set("dimcount", dimCount);
				dimCountDy.set("isbigdatatable", false);
				dimCountHelper.saveOne(dimCountDy);
			}
		}
		return dimCountDy;
	}

	/**
	 * 获取单个字段维度参数
	 *
	 * @param entityNumber        业务实体Id
	 * @param fieldPath           字段完整路径
	 * @param fieldComplexType    字段复杂类型
	 * @param baseDataParamMap    基础资料参数Map
	 * @param mainEntityTypeUtils 实体类型工具
	 * @return 维度参数
	 */
	public Map<String, String> getDimensionParam(String entityNumber, String fieldPath, String fieldComplexType,
			Map<String, Map<String, String>> baseDataParamMap, MainEntityTypeUtil mainEntityTypeUtils) {
		// Paths ending in ".id" get no parameters. getDimensionCount turns this into 0, and the
		// other count methods into null.
		if (fieldPath.endsWith(".id")) {
			return Collections.emptyMap();
		}

		// 描述实体类型
		MainEntityType dataEntityType = mainEntityTypeUtils.getMainEntityType(entityNumber);
		// When the caller supplies a map, the column that holds the base data reference is also
		// recorded, keyed "table.field". A second field on the same column replaces the earlier
		// entry.
		if (baseDataParamMap != null && AnalyseObjectUtil.isBaseDataType(fieldComplexType)) {
			Map<String, String> baseDataParam = getBaseDataParam(dataEntityType, fieldPath);
			if (!baseDataParam.isEmpty()) {
				baseDataParamMap.put(baseDataParam.get("tableName") + "." + baseDataParam.get("fieldName"),
						baseDataParam);
			}
		}

		// 获取数据库路由(默认为业务实体所属的库路由，基础资料字段则取基础资料实体的库路由)
		String dbRouteKey = dataEntityType.getDBRouteKey();

		// 根据字段别名获取字段
		String[] aliasArr = fieldPath.split("\\.");
		// Base data fields are resolved across the referenced entities below. Other fields are
		// looked up only by their last path segment on the main entity.
		IDataEntityProperty property = null;
		String entityNum = "";
		String fieldName = aliasArr[aliasArr.length - 1];

		// 基础资料字段需取到基础资料实体上的属性
		if (AnalyseObjectUtil.isBaseDataType(fieldComplexType)) {
			// A base data path needs at least two segments, such as "org.name": here "org" is the
			// base data field and "name" is the field read from its entity.
			String parentFieldName = aliasArr[aliasArr.length - 2];
			// With three or more segments, such as "a.b.c", a must be a base data field on the
			// main entity and b a base data field on a's entity. The column c is then read from
			// b's entity, and the route switches to that entity's database.
			if (aliasArr.length > 2) {
				String grandParentFieldName = aliasArr[aliasArr.length - 3];
				IDataEntityProperty grandParentProp = dataEntityType.getAllFields().get(grandParentFieldName);
				if (grandParentProp instanceof BasedataProp) {
					String grandParentEntityNum = ((BasedataProp) grandParentProp).getBaseEntityId();
					MainEntityType grandParentBaseDataEntityType = mainEntityTypeUtils
							.getMainEntityType(grandParentEntityNum);
					property = grandParentBaseDataEntityType.getAllFields().get(parentFieldName);
					MainEntityType parentBaseDataEntityType = mainEntityTypeUtils
							.getMainEntityType(((BasedataProp) property).getBaseEntityId());
					dbRouteKey = parentBaseDataEntityType.getDBRouteKey();
					property = parentBaseDataEntityType.getAllFields().get(fieldName);
				}
			}
			// This path runs for two-segment paths, or when the grandparent is not base data. The
			// parent is taken from the main entity, cast to BasedataProp, and the field is read
			// from the referenced entity and its database route.
			if (property == null) {
				property = dataEntityType.getAllFields().get(parentFieldName);
				if (property == null) {
					LOGGER.error("AnObj-getDimensionParam-fieldNotExist entityNumber: {}, field: {}, "
							+ "fieldPath: {}, fieldComplexType: {}", entityNumber, parentFieldName,
							fieldPath, fieldComplexType);
					String msg = ResManager.loadKDString("实体%1$s的别名为%2$s的字段不存在。", "AnalyseObjectService_1",
							"hrmp-hrptmc-business", new Object[0]);
					throw new KDBizException(String.format(msg, entityNumber, fieldPath));
				}
				String baseEntityId = ((BasedataProp) property).getBaseEntityId();
				MainEntityType baseDataEntityType = mainEntityTypeUtils.getMainEntityType(baseEntityId);
				dbRouteKey = baseDataEntityType.getDBRouteKey();
				property = baseDataEntityType.getAllFields().get(fieldName);
			}

			// entityNum becomes the base data entity that owns the property. Otherwise it stays
			// "". getTableDataDistinctCount uses it to query encrypted fields.
			if (property != null && property.getParent() != null) {
				entityNum = property.getParent().getName();
			}
		} else {
			property = dataEntityType.getAllFields().get(fieldName);
			entityNum = entityNumber;
		}
		if (property == null) {
			LOGGER.error("AnObj-getDimensionParam-fieldNotExist entityNumber: {}, fieldPath: {}, fieldComplexType: {}",
					entityNumber, fieldPath, fieldComplexType);
			String msg = ResManager.loadKDString("实体%1$s的别名为%2$s的字段不存在。", "AnalyseObjectService_1",
					"hrmp-hrptmc-business", new Object[0]);
			throw new KDBizException(String.format(msg, entityNumber, fieldPath));
		}

		// 描述字段属性
		fieldName = property.getAlias();
		String tableName = property.getParent().getAlias();
		String tableGroup = property.getTableGroup();
		if (HRStringUtils.isNotEmpty(tableGroup)) {
			// Properties in a table group live in a split table, for example table "t_x" with
			// group "a" gives "t_x_a".
			tableName += "_" + tableGroup;
		}
		// Only simple properties are checked against the privacy center's encryption setting.
		boolean isPrivacyField = (property instanceof ISimpleProperty)
				&& PrivacyCenterServiceHelper.isEncryptField(property);
		String isMultiLangField = String.valueOf(property instanceof MuliLangTextProp);

		// 存储维度参数
		Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
		map.put("dbRouteKey", dbRouteKey);
		map.put("tableName", tableName);
		map.put("fieldPath", fieldPath);
		map.put("fieldName", fieldName);
		map.put("isMultiLangField", isMultiLangField);
		map.put("isPrivacyField", String.valueOf(isPrivacyField));
		map.put("entityNumber", entityNum);
		// The property name is kept beside the column alias, for queries through the entity's
		// DataSet.
		map.put("fieldNumber", property.getName());

		return map;
	}

	/**
	 * 获取基础资料维度参数
	 *
	 * @param dataEntityType 实体类型
	 * @param fieldPath      字段完整路径
	 * @return 基础资料维度参数
	 */
	private Map<String, String> getBaseDataParam(MainEntityType dataEntityType, String fieldPath) {
		// The path is walked from the main entity. A segment equal to the entity name is skipped,
		// an EntryProp moves into that entry, and the first non-entry property ends the walk. For
		// example, "entry.org.name" stops at "org", so the map names the column holding the
		// reference, not "name".
		String entityNumber = dataEntityType.getName();
		String dbRouteKey = dataEntityType.getDBRouteKey();
		String[] aliasArr = fieldPath.split("\\.");
		IDataEntityProperty property = null;
		EntityType entityType = dataEntityType.getAllEntities().get(entityNumber);
		for (String split : aliasArr) {
			if (HRStringUtils.equals(entityNumber, split)) {
				continue;
			}
			property = entityType.getProperties().get(split);
			if (property instanceof EntryProp) {
				entityType = dataEntityType.getAllEntities().get(split);
			} else {
				break;
			}
		}
		// This is null when a segment is missing from the current entity, or when every segment
		// was skipped.
		if (property == null) {
			LOGGER.error("AnObj-getDimensionParam-fieldNotExist entityNumber: {}, fieldPath: {}", entityNumber,
					fieldPath);
			String msg = ResManager.loadKDString("实体%1$s的别名为%2$s的字段不存在。", "AnalyseObjectService_1",
					"hrmp-hrptmc-business", new Object[0]);
			throw new KDBizException(String.format(msg, entityNumber, fieldPath));
		}

		String fieldName = property.getAlias();
		String tableName = property.getParent().getAlias();
		String tableGroup = property.getTableGroup();
		if (HRStringUtils.isNotEmpty(tableGroup)) {
			tableName += "_" + tableGroup;
		}

		Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
		map.put("dbRouteKey", dbRouteKey);
		map.put("tableName", tableName);
		map.put("fieldPath", fieldPath);
		map.put("fieldName", fieldName);
		return map;
	}

	/**
	 * 查询表数据量、字段信息
	 *
	 * @param tableName 表名
	 * @param fieldName 字段名
	 * @return 表数据量、字段信息对象集合
	 */
	private DynamicObject queryDimCount(String tableName, String fieldName) {
		QFilter tableQFilter = new QFilter("tablename", "=", tableName);
		// 大数据表直接返回表级记录
		DynamicObject tableDy = dimCountHelper.queryOne("isbigdatatable", new QFilter[] { tableQFilter });
		if (tableDy == null) {
			return null;
		}
		if (tableDy.getBoolean("isbigdatatable")) {
			return tableDy;
		}
		// 按表名和字段名查询
		QFilter fieldQFilter = new QFilter("fieldname", "=", fieldName);
		// This may still be null when the table has records but none for this field.
		return dimCountHelper.queryOne("dimcount, isbigdatatable", new QFilter[] { tableQFilter, fieldQFilter });
	}

	/**
	 * 保存字段维度数量
	 *
	 * @param tableName 表名
	 * @param fieldName 字段名
	 * @param dimCount  维度数量
	 */
	private DynamicObject saveDimCount(String tableName, String fieldName, int dimCount) {
		// New records always start with the big-data flag off. The saved object is returned so
		// callers get the persisted record.
		DynamicObject dimCountDy = dimCountHelper.generateEmptyDynamicObject();
		dimCountDy.set("tablename", tableName);
		dimCountDy.set("fieldname", fieldName);
		dimCountDy.set("dimcount", dimCount);
		dimCountDy.set("isbigdatatable", false);
		return (DynamicObject) dimCountHelper.saveOne(dimCountDy);
	}

	/**
	 * 查询行维度数量
	 *
	 * @param dimensionParamMap 维度参数
	 * @return 行维度数量
	 */
	private int getTableDataDistinctCount(Map<String, String> dimensionParamMap) {
		final String isPrivacyField = dimensionParamMap.get("isPrivacyField");
		// Encrypted columns are counted through the entity's DataSet, not raw SQL, using the
		// entity number and property name collected earlier.
		if (HRStringUtils.equals(isPrivacyField, "true")) {
			HRBaseServiceHelper helper = new HRBaseServiceHelper(dimensionParamMap.get("entityNumber"));
			final String fieldNumber = dimensionParamMap.get("fieldNumber");
			int count = 0;
			try (DataSet dataSet = helper.queryDataSet(AnalyseObjectService.class.getName(), fieldNumber,
					new QFilter[0])) {
				count = dataSet.count(fieldNumber, true);
			}
			return count;
		}
		String querySql;
		// Multi-language values live in the table's "_L" companion, filtered to the current
		// request language's locale id.
		if (Boolean.parseBoolean(dimensionParamMap.get("isMultiLangField"))) {
			querySql = String.format("select count(distinct %s) from %s_L where flocaleid = '%s'",
					dimensionParamMap.get("fieldName"), dimensionParamMap.get("tableName"),
					RequestContext.get().getLang().name());
		} else {
			querySql = String.format("select count(distinct %s) from %s", dimensionParamMap.get("fieldName"),
					dimensionParamMap.get("tableName"));
		}
		// The query takes no bound parameters, because the table and column names are formatted
		// straight into the SQL.
		Object[] params = new Object[] { };

		// The first column of the last row is taken and narrowed from long to int. It stays 0 if
		// no row comes back.
		return HRDBUtil.query(DBRoute.of(dimensionParamMap.get("dbRouteKey")), querySql, params, resultSet -> {
			int result = 0;
			while (resultSet.next()) {
				result = (int) resultSet.getLong(1);
			}
			return result;
		});
	}

	/**
	 * Counts every row of the given table on the given database route. Locale.ROOT keeps the
	 * formatting the same in every locale.
	 */
	public int getTableIdCount(String tableName, String dbRoute) {
		String querySql = String.format(Locale.ROOT, "select count(*) from %s", tableName);
		Object[] params = new Object[] { };

		return HRDBUtil.query(DBRoute.of(dbRoute), querySql, params, resultSet -> {
			int result = 0;
			while (resultSet.next()) {
				result = (int) resultSet.getLong(1);
			}
			return result;
		});
	}
}
