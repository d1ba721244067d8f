/*
 * Holds the serializable configuration of one report: its type, totals and subtotals, paging,
 * merging, freezing, styles, sorting, drilling, jump links, chart labels, legend, reference lines
 * and head filters. It is a plain bean whose accessors store and return values as given. The only
 * derived value is the total name, which getTotalName fills lazily with a localized default.
 * Several members start non-null (subtotal, hls, bls, hf) and several primitives have defaults
 * (type "1", currentPage 1, pageSize 100), so a freshly built instance can be used without setting
 * them.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;

public class ReportConfigInfo implements Serializable {
	/**
	 * Fixed stream identifier; if it is changed, instances serialized earlier can no longer be
	 * read by this class.
	 */
	private static final long serialVersionUID = 3631241224929060845L;
	// 报表类型 1汇总、2明细、3透视
	private String type = "1";

	// 是否开启总计
	private boolean total;
	// 总计名称,未设置时默认为总计
	private LocaleString totalName;
	// 小计
	private SubtotalInfo subtotal = new SubtotalInfo();

	// 指标列的算法
	private ReportTotalColConfigBo algorithmCol;
	/**
	 * List of string maps with no structure enforced here; each map holds whatever keys and values
	 * the caller stores.
	 */
	private List<Map<String, String>> indexAlgorithmList;

	// 是否开启分页，明细
	private boolean page;
	// 当前第几页
	private int currentPage = 1;
	// 每页多少条
	private int pageSize = 100;
	// 是否显示序号
	private boolean showSeq;
	// 是否合并相同项
	private boolean mergeCell;

	/**
	 * 表头合并
	 */
	private MergeInfo headerMerge;

	/**
	 * 行列转置
	 */
	private MergeInfo rowColTransposition;

	// 冻结表头
	private FreezeInfo freezeCol;

	// 展示方案
	private DisplaySchemeInfo displaySchemeInfo;
	// 表头样式
	private ReportStyleInfo hs;
	// 最后一行表头样式
	private ReportLastStyleInfo hls = new ReportLastStyleInfo();
	// 正文最后一行样式
	private ReportLastStyleInfo bls = new ReportLastStyleInfo();

	// 关联配置
	private List<ReportJumpConfigBo> reportJumpConfigList;

	/**
	 * Drill settings; null until setDrillingInfo is called, because no default is created.
	 */
	private DrillingInfo drillingInfo;

	/**
	 * The row and column advance sort lists are kept separately, and both start null, unlike hf,
	 * which starts as an empty list.
	 */
	private List<AdvanceSortInfo> advanceSortRowList;

	private List<AdvanceSortInfo> advanceSortColList;

	/**
	 * 报表配置
	 */
	private String tableConfig;

	/**
	 * 展示数据标签- 为true时显示数据标签，为false时不显示数据标签
	 */
	private boolean showDataLabel = false;
	/**
	 * 类目名称
	 */
	private LocaleString categoryName;

	/**
	 * 类目单位
	 */
	private LocaleString categoryUnit;

	/**
	 * 值名称
	 */
	private LocaleString valueName;

	/**
	 * 值单位
	 */
	private LocaleString valueUnit;

	/**
	 * 图例
	 */
	private List<FieldInfo> legend;

	/**
	 * 参考线信息
	 */
	private List<ReferenceLineInfo> referenceLine;

	/**
	 * 其他自由组合
	 */
	private MergeOtherInfo mo;

	/**
	 * 是否显示总计
	 */
	private boolean to;

	/**
	 * 参数是否自动计算
	 */
	private boolean ac;

	/**
	 * 说明的名称
	 */
	private LocaleString cn;

	// 说明
	private ChartNotesInfo cr;

	// 头部过滤
	private List<HeadFilterInfo> hf = new ArrayList<>(2);

	/**
	 * Leaves every field at its declared default, so type is "1".
	 */
	public ReportConfigInfo() {
	}

	/**
	 * Replaces only the default type; all other fields keep their declared defaults, and any
	 * string, including null, is accepted.
	 */
	public ReportConfigInfo(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ReportTotalColConfigBo getAlgorithmCol() {
		return algorithmCol;
	}

	public void setAlgorithmCol(ReportTotalColConfigBo algorithmCol) {
		this.algorithmCol = algorithmCol;
	}

	public boolean getTotal() {
		return total;
	}

	public void setTotal(boolean total) {
		this.total = total;
	}

	/**
	 * Lazy default: on the first call with no name set, this loads the localized text for resource
	 * key "ReportConfigInfo_0" and stores it in totalName, so later calls return that same object.
	 * Calling setTotalName(null) clears it, and the next call loads the default again.
	 */
	public LocaleString getTotalName() {
		if (totalName == null) {
			totalName = new LocaleString(ResManager.loadKDString("总计", "ReportConfigInfo_0", "hrmp-hrptmc-business",
					new Object[0]));
		}
		return totalName;
	}

	public void setTotalName(LocaleString totalName) {
		this.totalName = totalName;
	}

	/**
	 * Starts as a new SubtotalInfo, so it is non-null unless setSubtotal is given null.
	 */
	public SubtotalInfo getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(SubtotalInfo subtotal) {
		this.subtotal = subtotal;
	}

	public List<Map<String, String>> getIndexAlgorithmList() {
		return indexAlgorithmList;
	}

	public void setIndexAlgorithmList(List<Map<String, String>> indexAlgorithmList) {
		this.indexAlgorithmList = indexAlgorithmList;
	}

	public boolean getPage() {
		return page;
	}

	public void setPage(boolean page) {
		this.page = page;
	}

	public boolean getShowSeq() {
		return showSeq;
	}

	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}

	public boolean getMergeCell() {
		return mergeCell;
	}

	public void setMergeCell(boolean mergeCell) {
		this.mergeCell = mergeCell;
	}

	public MergeInfo getHeaderMerge() {
		return headerMerge;
	}

	public void setHeaderMerge(MergeInfo headerMerge) {
		this.headerMerge = headerMerge;
	}

	public MergeInfo getRowColTransposition() {
		return rowColTransposition;
	}

	public void setRowColTransposition(MergeInfo rowColTransposition) {
		this.rowColTransposition = rowColTransposition;
	}

	/**
	 * currentPage starts at 1 and pageSize at 100. Neither setter checks its argument, so zero or
	 * negative values are stored as given.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public FreezeInfo getFreezeCol() {
		return freezeCol;
	}

	public void setFreezeCol(FreezeInfo freezeCol) {
		this.freezeCol = freezeCol;
	}

	public DisplaySchemeInfo getDisplaySchemeInfo() {
		return displaySchemeInfo;
	}

	public void setDisplaySchemeInfo(DisplaySchemeInfo displaySchemeInfo) {
		this.displaySchemeInfo = displaySchemeInfo;
	}

	public ReportStyleInfo getHs() {
		return hs;
	}

	public void setHs(ReportStyleInfo hs) {
		this.hs = hs;
	}

	/**
	 * Returns the instance created at construction unless it has been replaced. hls and bls each
	 * get their own ReportLastStyleInfo, so changing one does not affect the other.
	 */
	public ReportLastStyleInfo getHls() {
		return hls;
	}

	public void setHls(ReportLastStyleInfo hls) {
		this.hls = hls;
	}

	public ReportLastStyleInfo getBls() {
		return bls;
	}

	public void setBls(ReportLastStyleInfo bls) {
		this.bls = bls;
	}

	public List<ReportJumpConfigBo> getReportJumpConfigList() {
		return reportJumpConfigList;
	}

	public void setReportJumpConfigList(List<ReportJumpConfigBo> reportJumpConfigList) {
		this.reportJumpConfigList = reportJumpConfigList;
	}

	public List<AdvanceSortInfo> getAdvanceSortRowList() {
		return advanceSortRowList;
	}

	public void setAdvanceSortRowList(List<AdvanceSortInfo> advanceSortRowList) {
		this.advanceSortRowList = advanceSortRowList;
	}

	public List<AdvanceSortInfo> getAdvanceSortColList() {
		return advanceSortColList;
	}

	public void setAdvanceSortColList(List<AdvanceSortInfo> advanceSortColList) {
		this.advanceSortColList = advanceSortColList;
	}

	public DrillingInfo getDrillingInfo() {
		return drillingInfo;
	}

	public void setDrillingInfo(DrillingInfo drillingInfo) {
		this.drillingInfo = drillingInfo;
	}

	public boolean getShowDataLabel() {
		return showDataLabel;
	}

	public void setShowDataLabel(boolean showDataLabel) {
		this.showDataLabel = showDataLabel;
	}

	public LocaleString getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(LocaleString categoryName) {
		this.categoryName = categoryName;
	}

	public LocaleString getCategoryUnit() {
		return categoryUnit;
	}

	public void setCategoryUnit(LocaleString categoryUnit) {
		this.categoryUnit = categoryUnit;
	}

	public LocaleString getValueName() {
		return valueName;
	}

	public void setValueName(LocaleString valueName) {
		this.valueName = valueName;
	}

	public LocaleString getValueUnit() {
		return valueUnit;
	}

	public void setValueUnit(LocaleString valueUnit) {
		this.valueUnit = valueUnit;
	}

	/**
	 * Legend entries reuse FieldInfo, so each carries a full field description, including its
	 * derived getters such as getAlign and getParamType.
	 */
	public List<FieldInfo> getLegend() {
		return legend;
	}

	public void setLegend(List<FieldInfo> legend) {
		this.legend = legend;
	}

	public String getTableConfig() {
		return tableConfig;
	}

	public void setTableConfig(String tableConfig) {
		this.tableConfig = tableConfig;
	}

	public MergeOtherInfo getMo() {
		return mo;
	}

	public void setMo(MergeOtherInfo mo) {
		this.mo = mo;
	}

	public List<ReferenceLineInfo> getReferenceLine() {
		return referenceLine;
	}

	public void setReferenceLine(List<ReferenceLineInfo> referenceLine) {
		this.referenceLine = referenceLine;
	}

	public boolean getAc() {
		return ac;
	}

	public void setAc(boolean ac) {
		this.ac = ac;
	}

	public LocaleString getCn() {
		return cn;
	}

	public void setCn(LocaleString cn) {
		this.cn = cn;
	}

	public ChartNotesInfo getCr() {
		return cr;
	}

	public void setCr(ChartNotesInfo cr) {
		this.cr = cr;
	}

	public boolean getTo() {
		return to;
	}

	public void setTo(boolean to) {
		this.to = to;
	}

	/**
	 * Starts as an empty ArrayList with initial capacity 2 and is returned without copying, so
	 * callers can add entries directly; setHf can replace it with null.
	 */
	public List<HeadFilterInfo> getHf() {
		return hf;
	}

	public void setHf(List<HeadFilterInfo> hf) {
		this.hf = hf;
	}
}
