/*
 * Resolves a field alias against a business entity and, when the property found is a combo field,
 * returns its dropdown items as value and name pairs. Any other property gives an empty list.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;

/**
 * @description: 分析对象枚举字段处理：取枚举字段的下拉项
 */
public class AnObjEnumFieldHandler {

	/**
	 * 分析对象id，字段按传入的业务实体解析
	 */
	private final long anObjId;

	private final MainEntityTypeUtil mainEntityTypeUtil;

	public AnObjEnumFieldHandler(long anObjId, MainEntityTypeUtil mainEntityTypeUtil) {
		this.anObjId = anObjId;
		this.mainEntityTypeUtil = mainEntityTypeUtil;
	}

	/**
	 * 获取枚举字段的下拉项，字段不是下拉字段时返回空
	 *
	 * @param fieldAlias   字段别名
	 * @param entityNumber 业务实体
	 * @return 下拉项
	 */
	public List<AnObjEnumItem> getEnumItems(String fieldAlias, String entityNumber) {
		// An alias that resolves to no property also fails the check below, so it too yields an
		// empty list.
		IDataEntityProperty property = AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber, fieldAlias,
				mainEntityTypeUtil);
		if (!(property instanceof ComboProp)) {
			return Collections.emptyList();
		}
		// Items keep the combo's order. For the sample gender field this gives "1" and then "2",
		// each with its locale name.
		return ((ComboProp) property).getComboItems().stream()
				.map(item -> new AnObjEnumItem(item.getValue(), item.getName())).collect(Collectors.toList());
	}

	/**
	 * 枚举项
	 */
	public static class AnObjEnumItem extends ValueMapItem {

		/**
		 * Adds nothing to ValueMapItem; it only gives the items this handler's own type.
		 */
		public AnObjEnumItem(String value, LocaleString name) {
			super(value, name);
		}
	}
}
