/*
 * Sets the contract for a report calculation strategy. Subclasses compute a page or all rows, and
 * count summary rows. The base class holds the calculation info and the complex-object context for
 * them. The constructor turns off field transfer on that shared context, and a total-calculation
 * flag can be set on the strategy.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * 统计分析服务计算策略
 *
 */
public abstract class CalculateStrategy {
    protected ReportCalculateInfo calculateInfo;
    private final HRComplexObjContext complexObjContext;
    private boolean isTotalCal;

    /**
     * The context passed in is changed here, so every other holder of the same context sees field
     * transfer turned off as well.
     */
    public CalculateStrategy(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        this.calculateInfo = calculateInfo;
        this.complexObjContext = complexObjContext;
        // 关闭transferField
        complexObjContext.setTransferField(false);
    }

    /**
     * 统计分析查询DataSet计算
     *
     * @param start 起始行
     * @param limit 查询行数
     * @return DataSet 计算结果DataSet
     */
    public abstract DataSet calculate(int start, int limit);

    /**
     * 统计汇总的总数据量
     *
     * @param start 起始行
     * @param limit 查询行数
     * @return long 统计总数据量
     */
    public abstract long count(int start, int limit);

    /**
     * 数据总量，默认不提供
     *
     * @return null
     */
    public Long dataCount() {
        // The base class returns null to mean no total data count is available; callers must
        // handle null.
        return null;
    }

    /**
     * 统计所有数据
     *
     * @param start 起始行
     * @param limit 查询行数
     * @return DataSet 计算结果DataSet
     */
    public abstract DataSet totalCalculate(int start, int limit);

    public ReportCalculateInfo getCalculateInfo() {
        return calculateInfo;
    }

    public HRComplexObjContext getComplexObjContext() {
        return complexObjContext;
    }

    /**
     * Only stored here; subclasses or callers decide what a total calculation changes.
     */
    public boolean isTotalCal() {
        return isTotalCal;
    }

    public void setTotalCal(boolean totalCal) {
        isTotalCal = totalCal;
    }
}
