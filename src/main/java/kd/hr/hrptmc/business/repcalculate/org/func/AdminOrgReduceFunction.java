/*
 * Group reducer that merges a group of rows into one copy of the first row, summing the decimal
 * columns that are not preset index fields.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;

/**
 * @description 同一组织长编码的行合为一行：小数类型的指标列相加，预置指标（占比）及其他列取第一行的值
 */
public class AdminOrgReduceFunction extends GroupReduceFunction {

	private static final long serialVersionUID = 1L;

	private final RowMeta rowMeta;

	private final Set<String> presetIndexFields;

	public AdminOrgReduceFunction(RowMeta rowMeta, Set<String> presetIndexFields) {
		this.rowMeta = rowMeta;
		this.presetIndexFields = presetIndexFields;
	}

	@Override
	public void reduce(Iterable<RowX> rows, Collector collector) {
		RowX result = null;
		for (RowX row : rows) {
			if (result == null) {
				// Copies the first row, so the running total is kept in the copy and the input row
				// is left unchanged.
				result = row.copy();
				continue;
			}
			for (int i = 0; i < rowMeta.getFieldCount(); i++) {
				// Null values in later rows are skipped, and a null running total is replaced by
				// the first non-null value; for example null, 2, 3 sums to 5. Non-decimal and
				// preset columns keep the first row's value.
				if (rowMeta.getField(i).getDataType() == DataType.BigDecimalType
						&& !presetIndexFields.contains(rowMeta.getField(i).getName()) && row.get(i) != null) {
					BigDecimal sum = result.getBigDecimal(i);
					result.set(i, sum == null ? row.getBigDecimal(i) : sum.add(row.getBigDecimal(i)));
				}
			}
		}
		// An empty group emits nothing.
		if (result != null) {
			collector.collect(result);
		}
	}

	@Override
	public RowMeta getResultRowMeta() {
		return rowMeta;
	}
}
