/*
 * Reads analysis-object group fields and their group items, and turns chosen group items back into
 * a filter on the field they group. getGroupFields keeps only the group fields whose source alias
 * appears among the given query fields. getGroupFieldEnums lists the items of one group field, and
 * findGroupItemIdByName searches that list by localized name. getGroupFieldQFilter loads the
 * itemvalues of the chosen items, splits them on commas and builds an "in" filter on the group
 * field's source alias. Callers reach the class through getInstance.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * @description: 分析对象分组字段服务类：分组字段存于 hrptmc_anobjgroupfield，把其来源字段的值归入分组项
 * （hrptmc_anobjgroupitem，itemvalues 为逗号分隔的来源值）
 */
public class AnObjGroupFieldService {

	private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

	private final HRBaseServiceHelper groupItemHelper = new HRBaseServiceHelper("hrptmc_anobjgroupitem");

	private final HRBaseServiceHelper groupFieldHelper = new HRBaseServiceHelper("hrptmc_anobjgroupfield");

	public static AnObjGroupFieldService getInstance() {
		return INSTANCE;
	}

	/**
	 * 获取分组字段的分组项，每项含 id、number 和 name（多语言）
	 *
	 * @param groupFieldId 分组字段id
	 * @return 分组项
	 */
	public List<Map<String, Object>> getGroupFieldEnums(long groupFieldId) {
		// Loads every item whose groupfield is the given id; the result keeps the order of the
		// loaded array and is empty when no item matches.
		DynamicObject[] items = groupItemHelper.loadDynamicObjectArray(
				new QFilter[] { new QFilter("groupfield", "=", groupFieldId) });
		return Arrays.stream(items).map(item -> {
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
			map.put("id", item.getPkValue());
			map.put("number", item.getString("number"));
			map.put("name", item.getLocaleString("name"));
			return map;
		}).collect(Collectors.toList());
	}

	/**
	 * 分析对象的分组字段，只取来源字段在查询字段中的
	 *
	 * @param anObjId     分析对象id
	 * @param queryFields 分析对象查询字段
	 * @return 分组字段
	 */
	public List<AnObjGroupField> getGroupFields(Long anObjId, List<QueryFieldBo> queryFields) {
		// Aliases go into a set, so the later membership test is a hash lookup and duplicate
		// aliases collapse.
		Set<String> aliases = queryFields.stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toSet());
		DynamicObject[] fields = groupFieldHelper.queryOriginalArray("id,number,name,fieldalias",
				new QFilter[] { new QFilter("anobj", "=", anObjId) });
		List<AnObjGroupField> groupFields = new ArrayList<>(fields.length);
		for (DynamicObject field : fields) {
			// Group fields whose source alias is not among the query fields are skipped and never
			// reach the result.
			if (aliases.contains(field.getString("fieldalias"))) {
				AnObjGroupField groupField = new AnObjGroupField();
				groupField.setId(field.getLong("id"));
				groupField.setNumber(field.getString("number"));
				// The name column comes back from queryOriginalArray as a plain string, so it is
				// wrapped in a new LocaleString built from that string.
				groupField.setName(new LocaleString(field.getString("name")));
				groupFields.add(groupField);
			}
		}
		return groupFields;
	}

	/**
	 * 按名称找分组项id，找不到时返回 null
	 */
	public String findGroupItemIdByName(String name, AnObjGroupField groupField) {
		// Loads all items of the group field and compares each item's name in the current locale
		// with name; when names repeat, the first item in load order wins, and its id is returned
		// through String.valueOf.
		return getGroupFieldEnums(groupField.getId()).stream()
				.filter(item -> HRStringUtils.equals(((LocaleString) item.get("name")).getLocaleValue(), name))
				.map(item -> String.valueOf(item.get("id"))).findFirst().orElse(null);
	}

	/**
	 * 分组项对应的过滤条件：来源字段的值在这些分组项的值中
	 *
	 * @param groupItemIds 逗号分隔的分组项id
	 * @param groupField   分组字段
	 * @return 过滤条件
	 */
	public QFilter getGroupFieldQFilter(String groupItemIds, AnObjGroupField groupField) {
		// Empty segments are skipped, so "1,,2," yields ids 1 and 2; a non-numeric segment makes
		// Long.valueOf throw NumberFormatException.
		List<Long> itemIds = Arrays.stream(groupItemIds.split(",")).filter(HRStringUtils::isNotEmpty)
				.map(Long::valueOf).collect(Collectors.toList());
		List<String> values = new ArrayList<>();
		for (DynamicObject item : groupItemHelper.queryOriginalArray("itemvalues",
				new QFilter[] { new QFilter("id", "in", itemIds) })) {
			// Each item's itemvalues is itself comma-separated, and the values of all chosen items
			// are concatenated; for example, items "A,B" and "C" give [A, B, C].
			values.addAll(Arrays.asList(item.getString("itemvalues").split(",")));
		}
		// The source alias is read again from hrptmc_anobjgroupfield by id, because an
		// AnObjGroupField filled by getGroupFields carries no alias.
		String sourceField = groupFieldHelper.queryOne("fieldalias", groupField.getId()).getString("fieldalias");
		return new QFilter(sourceField, "in", values);
	}
}
