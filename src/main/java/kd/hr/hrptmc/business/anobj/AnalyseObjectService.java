package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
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
		DynamicObject[] fields = queryFieldHelper.queryOriginalArray(
				"fieldalias,fieldname,valuetype,complextype,controltype,basedatanum,data",
				new QFilter[] { new QFilter("anobj", "=", anObjId) });
		return Arrays.stream(fields).map(field -> {
			QueryFieldBo queryFieldBo = new QueryFieldBo();
			queryFieldBo.setFieldAlias(field.getString("fieldalias"));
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
		return queryAndAssembleQueryFields(anObjId).stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toList());
	}

	/**
	 * 数值类型（整数、长整数、小数）的字段为指标字段
	 *
	 * @param valueType 字段值类型
	 */
	public boolean isIndexField(String valueType) {
		return DataTypeEnum.INTEGER.getDataTypeKey().equals(valueType) || DataTypeEnum.LONG.getDataTypeKey().equals(valueType)
				|| DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(valueType);
	}
}
