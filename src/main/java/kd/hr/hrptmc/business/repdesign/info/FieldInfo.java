/*
 * Holds the serializable settings for one report field: where its data comes from (entity, base
 * data, field path), how it is classified and computed, and how it is sorted, formatted, aligned
 * and displayed. Most members are plain accessors over private fields. Some fields start with
 * defaults: idxType "0", fieldSrc "0", displayMode "tile" and orgVersionDate "curdate". A few
 * getters derive their result instead of returning the stored value: getValueType prefers
 * sourceValueType, getAlign falls back on type, and getParamType maps controlType and complexType
 * through ControlType2ParamType. Fields can nest through the fields list, which forms a tree of
 * FieldInfo objects.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;

public class FieldInfo implements Serializable {

	/**
	 * The fixed value keeps the serialized form stable; if it is changed, FieldInfo objects
	 * serialized before the change can no longer be deserialized.
	 */
	private static final long serialVersionUID = 1337332101538490330L;
	/**
	 * 字段标识
	 */
	private String fieldId;

	/**
	 * 行标识 路径
	 */
	private String rowFieldId;

	/**
	 * 字段名称
	 */
	private LocaleString name;
	/**
	 * 字段显示名称
	 */
	private LocaleString displayName;

	/**
	 * 实体编码
	 */
	private String entityNumber;
	/**
	 * 基础资料标识
	 */
	private String baseDataNum;
	/**
	 * 字段编码
	 */
	private String number;
	/**
	 * 字段编码别名
	 */
	private String numberAlias;
	/**
	 * 字段id路径
	 */
	private String fieldPath;

	/**
	 * 字段类型（维度、指标、undefined）
	 */
	private String type;

	/**
	 * 是序号维度
	 */

	private String idxType = "0";

	/**
	 * 参数类型
	 */

	private String paramType;

	/**
	 * 是否是dims的group维度字段
	 */
	private boolean groupField;
	/**
	 * 对dims的group字段关联的字段Id
	 */
	private String groupFieldId;

	/**
	 * calculateFields的caculateField字段
	 */
	private String calculateField;

	/**
	 * 值类型（整型、浮点、字符）
	 */
	private String valueType;

	/**
	 * 源值类型（整型、浮点、字符）用作表头保留原来的类型，而value采用文本存储
	 */
	private String sourceValueType;

	/**
	 * 复杂字段类型，主要是基础资料类型
	 */
	private String complexType;
	/**
	 * 字段相关控件类型
	 */
	private String controlType;

	/**
	 * 字段算法 sum-总和、avg-平均、max-最大值、min-最小值、rate-占比 自定义指标/自定义字段
	 */
	private String algorithm;
	/**
	 * 维度展示与值排序 key_asc维度正排、key_desc维度倒排、value_asc指标正排、value_desc指标倒排
	 */
	private String sort;
	/**
	 * 自定义排序
	 */
	private CustomSortInfo customSort;

	/**
	 * Sort settings held as a separate object, next to the sort string and customSort; nothing in
	 * this class keeps the three consistent with each other.
	 */
	private FieldSortInfo fieldSortInfo;

	/**
	 * 字段来源 0模型、1自定义字段\指标
	 */
	private String fieldSrc = "0";

	/**
	 * Formatting settings for this field's values; it stays null until set, and no getter supplies
	 * a default.
	 */
	private DataFormatInfo dataFormat;
	/**
	 * 维度展示方式 平铺、合计当前层、合计全部层
	 */
	private String displayMode = "tile";
	/**
	 * 取行政组织时效 curdate当前日期 today发布日期
	 */
	private String orgVersionDate = "curdate";
	/**
	 * 合并相同项
	 */
	private boolean mergeRef = false;
	/**
	 * 显示空行或空列
	 */
	private boolean showEmptyCol = false;

	/**
	 * 透视序号维度
	 */
	private boolean pivotIndex = false;
	/**
	 * 值分布样式
	 */
	private List<ReportStyleMapInfo> styleMaps;
	/**
	 * 对齐方式
	 */
	private String align;
	/**
	 * 字符类指标统计方式
	 */
	private String summaryChar;

	/**
	 * 字段分层
	 */
	private List<FieldInfo> fields;

	/**
	 * 日期时间字段是否拆分
	 */
	private boolean splitDateSub;

	/**
	 * 是否是透视跨页维度
	 */
	private boolean vp;

	private TopNInfo tn;

	/**
	 * 是否隐藏列
	 */
	private boolean hCol = false;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldSrc() {
		return fieldSrc;
	}

	public void setFieldSrc(String fieldSrc) {
		this.fieldSrc = fieldSrc;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberAlias() {
		return numberAlias;
	}

	public void setNumberAlias(String numberAlias) {
		this.numberAlias = numberAlias;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns sourceValueType whenever it is non-blank, otherwise the stored valueType. For
	 * example, with valueType "string" and sourceValueType "int" the result is "int"; with
	 * sourceValueType null the result is "string".
	 */
	public String getValueType() {
		return StringUtils.isNotBlank(sourceValueType) ? sourceValueType : valueType;
	}

	/**
	 * Writes only valueType; while sourceValueType is non-blank, getValueType keeps returning that
	 * instead, so this value is not visible through the getter.
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getSourceValueType() {
		return sourceValueType;
	}

	public void setSourceValueType(String sourceValueType) {
		this.sourceValueType = sourceValueType;
	}

	public String getComplexType() {
		return complexType;
	}

	public void setComplexType(String complexType) {
		this.complexType = complexType;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	public boolean getMergeRef() {
		return mergeRef;
	}

	public void setMergeRef(boolean mergeRef) {
		this.mergeRef = mergeRef;
	}

	public DataFormatInfo getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(DataFormatInfo dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public String getOrgVersionDate() {
		return orgVersionDate;
	}

	public void setOrgVersionDate(String orgVersionDate) {
		this.orgVersionDate = orgVersionDate;
	}

	public String getRowFieldId() {
		return rowFieldId;
	}

	public void setRowFieldId(String rowFieldId) {
		this.rowFieldId = rowFieldId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getFieldPath() {
		return fieldPath;
	}

	public void setFieldPath(String fieldPath) {
		this.fieldPath = fieldPath;
	}

	public String getBaseDataNum() {
		return baseDataNum;
	}

	public void setBaseDataNum(String baseDataNum) {
		this.baseDataNum = baseDataNum;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public CustomSortInfo getCustomSort() {
		return customSort;
	}

	public void setCustomSort(CustomSortInfo customSort) {
		this.customSort = customSort;
	}

	public FieldSortInfo getFieldSortInfo() {
		return fieldSortInfo;
	}

	public void setFieldSortInfo(FieldSortInfo fieldSortInfo) {
		this.fieldSortInfo = fieldSortInfo;
	}

	public boolean getShowEmptyCol() {
		return showEmptyCol;
	}

	public void setShowEmptyCol(boolean showEmptyCol) {
		this.showEmptyCol = showEmptyCol;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public boolean getPivotIndex() {
		return pivotIndex;
	}

	public void setPivotIndex(boolean pivotIndex) {
		this.pivotIndex = pivotIndex;
	}

	public String getIdxType() {
		return idxType;
	}

	public void setIdxType(String idxType) {
		this.idxType = idxType;
	}

	public List<ReportStyleMapInfo> getStyleMaps() {
		return styleMaps;
	}

	public void setStyleMaps(List<ReportStyleMapInfo> styleMaps) {
		this.styleMaps = styleMaps;
	}

	/**
	 * An explicitly set align always wins. When align is empty by StringUtils.isEmpty, type "2"
	 * gives "right" and type "1" gives "left". Any other type, including null, returns the stored
	 * empty align unchanged. Nothing is written back, so the field itself stays empty.
	 */
	public String getAlign() {
		if (StringUtils.isEmpty(align)) {
			if ("2".equals(type)) {
				return "right";
			} else if ("1".equals(type)) {
				return "left";
			}
		}
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * A stored non-empty paramType is returned as is. When paramType is empty and controlType is
	 * not, controlType is looked up as a FieldControlType and complexType as a FieldComplexType,
	 * and ControlType2ParamType maps the pair to a ParamTypeEnum whose type string is returned.
	 * The derived value is not cached, so every call recomputes it and follows later changes to
	 * controlType or complexType. When both are empty, the empty stored paramType comes back.
	 */
	public String getParamType() {
		if (StringUtils.isEmpty(paramType) && StringUtils.isNotEmpty(controlType)) {
			FieldControlType fieldControlType = FieldControlType.getFieldControlTypeByValue(controlType);
			FieldComplexType eType = FieldComplexType.getEnum(complexType);
			ParamTypeEnum paramTypeEnum = ControlType2ParamType.controlType2ParamType(fieldControlType, eType);
			return paramTypeEnum.getType();
		} else {
			return paramType;
		}
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	/**
	 * True only when complexType equals the value of ADMIN_ORG, BASE_DATA or HIS_BASE_DATA and
	 * fieldPath ends with ".id". Because && short-circuits, fieldPath is read only for those three
	 * types, and it must then be non-null. Example: BASE_DATA with "org.id" gives true; BASE_DATA
	 * with "org.name" gives false.
	 */
	public boolean _isBaseDataId() {
		return (FieldComplexType.ADMIN_ORG.getValue().equals(getComplexType())
				|| FieldComplexType.BASE_DATA.getValue().equals(getComplexType())
				|| FieldComplexType.HIS_BASE_DATA.getValue().equals(getComplexType())) && fieldPath.endsWith(".id");
	}

	/**
	 * Checks the same three complexType values as _isBaseDataId, but requires a path ending in
	 * ".name" or ".number". So for any one fieldPath at most one of the two methods is true, and a
	 * path ending in ".code" matches neither.
	 */
	public boolean _isBaseData() {
		return (FieldComplexType.ADMIN_ORG.getValue().equals(getComplexType())
				|| FieldComplexType.BASE_DATA.getValue().equals(getComplexType())
				|| FieldComplexType.HIS_BASE_DATA.getValue().equals(getComplexType()))
				&& (fieldPath.endsWith(".name") || fieldPath.endsWith(".number"));
	}

	public String getSummaryChar() {
		return summaryChar;
	}

	public void setSummaryChar(String summaryChar) {
		this.summaryChar = summaryChar;
	}

	/**
	 * Returns the stored child list itself rather than a copy, so changes made through it affect
	 * this field; it is null until setFields is called.
	 */
	public List<FieldInfo> getFields() {
		return fields;
	}

	public void setFields(List<FieldInfo> fields) {
		this.fields = fields;
	}

	public boolean getGroupField() {
		return groupField;
	}

	public void setGroupField(boolean groupField) {
		this.groupField = groupField;
	}

	public String getGroupFieldId() {
		return groupFieldId;
	}

	public void setGroupFieldId(String groupFieldId) {
		this.groupFieldId = groupFieldId;
	}

	public String getCalculateField() {
		return calculateField;
	}

	public void setCalculateField(String calculateField) {
		this.calculateField = calculateField;
	}

	public boolean getSplitDateSub() {
		return splitDateSub;
	}

	public void setSplitDateSub(boolean splitDateSub) {
		this.splitDateSub = splitDateSub;
	}

	public boolean getVp() {
		return vp;
	}

	public void setVp(boolean vp) {
		this.vp = vp;
	}

	public TopNInfo getTn() {
		return tn;
	}

	public void setTn(TopNInfo tn) {
		this.tn = tn;
	}

	public boolean ishCol() {
		return hCol;
	}

	public void sethCol(boolean hCol) {
		this.hCol = hCol;
	}

	@Override
	public String toString() {
		return "FieldInfo{" + "fieldId='" + fieldId + '\'' + ", rowFieldId='" + rowFieldId + '\'' + ", name=" + name
				+ ", displayName=" + displayName + ", entityNumber='" + entityNumber + '\'' + ", baseDataNum='"
				+ baseDataNum + '\'' + ", number='" + number + '\'' + ", numberAlias='" + numberAlias + '\''
				+ ", fieldPath='" + fieldPath + '\'' + ", type='" + type + '\'' + ", idxType='" + idxType + '\''
				+ ", paramType='" + paramType + '\'' + ", groupField=" + groupField + ", groupFieldId='"
				+ groupFieldId + '\'' + ", calculateField='" + calculateField + '\'' + ", valueType='" + valueType
				+ '\'' + ", sourceValueType='" + sourceValueType + '\'' + ", complexType='" + complexType + '\''
				+ ", controlType='" + controlType + '\'' + ", algorithm='" + algorithm + '\'' + ", sort='" + sort + '\''
				+ ", customSort=" + customSort + ", fieldSortInfo=" + fieldSortInfo + ", fieldSrc='" + fieldSrc + '\''
				+ ", dataFormat=" + dataFormat + ", displayMode='" + displayMode + '\'' + ", orgVersionDate='"
				+ orgVersionDate + '\'' + ", mergeRef=" + mergeRef + ", showEmptyCol=" + showEmptyCol + ", pivotIndex="
				+ pivotIndex + ", styleMaps=" + styleMaps + ", align='" + align + '\'' + ", summaryChar='" + summaryChar
				+ '\'' + ", fields=" + fields + ", splitDateSub=" + splitDateSub + '}';
	}
}
