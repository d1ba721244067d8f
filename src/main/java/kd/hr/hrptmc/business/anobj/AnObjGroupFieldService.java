package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 分析对象分组字段服务类，分组项存于 hrptmc_anobjgroupitem
 */
public class AnObjGroupFieldService {

	private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

	private final HRBaseServiceHelper groupItemHelper = new HRBaseServiceHelper("hrptmc_anobjgroupitem");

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
}
