/*
 * Collects the cells of one report body row, each an Object array, together with a separate
 * String-to-String map; cells are appended one at a time through addCell.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报表正文行信息 [[行内容],[行样式／自定义]]
 */
public class ReportBodyRowInfo implements Serializable {
	private static final long serialVersionUID = 9079259720275600999L;
	// 当前行的单元格
	private List<Object[]> nr;
	// 当前行的样式信息与额外信息
	private Map<String, String> k;

	/**
	 * Creates the list on first use, so a row that never gets a cell keeps nr null rather than
	 * empty. Cells stay in insertion order, and each array is stored without copying.
	 */
	public void addCell(Object[] cellInfo) {
		if (nr == null) {
			nr = new ArrayList<>();
		}
		nr.add(cellInfo);
	}

	public List<Object[]> getNr() {
		return nr;
	}

	public void setNr(List<Object[]> nr) {
		this.nr = nr;
	}

	public Map<String, String> _getK() {
		return k;
	}

	public void _setK(Map<String, String> k) {
		this.k = k;
	}
}
