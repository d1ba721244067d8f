/*
 * Stand-in for the platform's dimension value: its id, its shown value and the value it sorts by.
 */
package kd.hr.hbp.business.service.complexobj.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.complexobj.SortFieldInfo;

/**
 * 维度值
 */
public class DimensionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object id;

	private Object value;

	private boolean nullValue;

	private Object referToOrderValue;

	public DimensionData() {
	}

	public DimensionData(Object id, Object value, boolean nullValue, Object referToOrderValue) {
		this.id = id;
		this.value = value;
		this.nullValue = nullValue;
		this.referToOrderValue = referToOrderValue;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getReferToOrderValue() {
		return referToOrderValue;
	}

	/** One map per row: each alias's value as the id, the shown value and the value it sorts by. */
	public static List<Map<String, DimensionData>> convertToDimensionDataMap(List<Map<String, Object>> rows, String[] aliases,
			List<SortFieldInfo> sortFieldInfoList) {
		List<Map<String, DimensionData>> result = new ArrayList<>(rows.size());
		for (Map<String, Object> row : rows) {
			Map<String, DimensionData> dimension = new LinkedHashMap<>();
			for (String alias : aliases) {
				Object value = row.get(alias);
				dimension.put(alias, new DimensionData(value, value, value == null, value));
			}
			result.add(dimension);
		}
		return result;
	}
}
