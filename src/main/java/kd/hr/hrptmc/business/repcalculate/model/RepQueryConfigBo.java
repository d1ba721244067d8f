/*
 * Serializable settings bean for query options: the normal and export query schemes, optimization
 * switches and thresholds, batch sizes, cache batch and timeout, default sort type and an
 * original-field sort flag. Each field has a plain getter and setter with no validation and no
 * defaults. Anything never set reads as 0 for ints, false for booleans and null for strings, so
 * callers must treat those values as unset.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.io.Serializable;

/**
 * 统计查询参数：查询方案、分批数与阈值、缓存批数与时长、默认排序方式等
 */
public class RepQueryConfigBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String queryScheme;

	private String exportQueryScheme;

	private boolean enableEntityJoinOptimize;

	private boolean ksqlDetailOptimize;

	private int algoXOptimizedDimCount;

	private int algoXOptimizeDataCount;

	/**
	 * With the lower-case k in getkSqlCountBatch and setkSqlCountBatch, JavaBeans introspection
	 * names the property kSqlCountBatch, the same as the field; getKSqlCountBatch would yield
	 * KSqlCountBatch. The same holds for kSqlSumBatch and kSqlSumThreshold.
	 */
	private int kSqlCountBatch;

	private int kSqlSumBatch;

	private int kSqlSumThreshold;

	private String defSortType;

	private boolean originalFieldSort;

	private int cacheBatch;

	private int cacheTimeout;

	private int detailBatchCount;

	private int sumBatchCount;

	public String getQueryScheme() {
		return queryScheme;
	}

	public void setQueryScheme(String queryScheme) {
		this.queryScheme = queryScheme;
	}

	public String getExportQueryScheme() {
		return exportQueryScheme;
	}

	public void setExportQueryScheme(String exportQueryScheme) {
		this.exportQueryScheme = exportQueryScheme;
	}

	public boolean isEnableEntityJoinOptimize() {
		return enableEntityJoinOptimize;
	}

	public void setEnableEntityJoinOptimize(boolean enableEntityJoinOptimize) {
		this.enableEntityJoinOptimize = enableEntityJoinOptimize;
	}

	public boolean isKsqlDetailOptimize() {
		return ksqlDetailOptimize;
	}

	public void setKsqlDetailOptimize(boolean ksqlDetailOptimize) {
		this.ksqlDetailOptimize = ksqlDetailOptimize;
	}

	public int getAlgoXOptimizedDimCount() {
		return algoXOptimizedDimCount;
	}

	public void setAlgoXOptimizedDimCount(int algoXOptimizedDimCount) {
		this.algoXOptimizedDimCount = algoXOptimizedDimCount;
	}

	public int getAlgoXOptimizeDataCount() {
		return algoXOptimizeDataCount;
	}

	public void setAlgoXOptimizeDataCount(int algoXOptimizeDataCount) {
		this.algoXOptimizeDataCount = algoXOptimizeDataCount;
	}

	public int getkSqlCountBatch() {
		return kSqlCountBatch;
	}

	public void setkSqlCountBatch(int kSqlCountBatch) {
		this.kSqlCountBatch = kSqlCountBatch;
	}

	public int getkSqlSumBatch() {
		return kSqlSumBatch;
	}

	public void setkSqlSumBatch(int kSqlSumBatch) {
		this.kSqlSumBatch = kSqlSumBatch;
	}

	public int getkSqlSumThreshold() {
		return kSqlSumThreshold;
	}

	public void setkSqlSumThreshold(int kSqlSumThreshold) {
		this.kSqlSumThreshold = kSqlSumThreshold;
	}

	public String getDefSortType() {
		return defSortType;
	}

	public void setDefSortType(String defSortType) {
		this.defSortType = defSortType;
	}

	public boolean isOriginalFieldSort() {
		return originalFieldSort;
	}

	public void setOriginalFieldSort(boolean originalFieldSort) {
		this.originalFieldSort = originalFieldSort;
	}

	public int getCacheBatch() {
		return cacheBatch;
	}

	public void setCacheBatch(int cacheBatch) {
		this.cacheBatch = cacheBatch;
	}

	public int getCacheTimeout() {
		return cacheTimeout;
	}

	public void setCacheTimeout(int cacheTimeout) {
		this.cacheTimeout = cacheTimeout;
	}

	public int getDetailBatchCount() {
		return detailBatchCount;
	}

	public void setDetailBatchCount(int detailBatchCount) {
		this.detailBatchCount = detailBatchCount;
	}

	public int getSumBatchCount() {
		return sumBatchCount;
	}

	public void setSumBatchCount(int sumBatchCount) {
		this.sumBatchCount = sumBatchCount;
	}
}
