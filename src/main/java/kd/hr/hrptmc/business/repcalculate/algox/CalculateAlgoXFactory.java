/*
 * Picks which AlgoX calculation to run for a report. Report type "1" selects the detail family and
 * anything else, including null, selects the summary family. Within each family, a virtual-entity
 * context is checked first. A non-empty transpose config list then picks the pivot variant. The
 * result is a new instance for every call, built from the same calculate info and context.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.virtualentity.VirtualEntityCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.virtualentity.VirtualEntityDetailCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.virtualentity.VirtualEntityDetailPivotCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.virtualentity.VirtualEntitySummaryPivotCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class CalculateAlgoXFactory {

    private static final Log LOGGER = LogFactory.getLog(CalculateAlgoXFactory.class);

    /**
     * 获取计算实现
     *
     * @param hrComplexObjContext
     * @param calculateInfo
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    public static CalculateAlgoX getCalculate(HRComplexObjContext hrComplexObjContext, ReportCalculateInfo calculateInfo) {
        // "1" 为明细报表
        if ("1".equals(calculateInfo.getReportType())) {
            //虚拟实体
            if(hrComplexObjContext.getVirtualEntity()){
                // The virtual-entity check comes before the transpose check, so a virtual entity
                // never reaches the plain pivot or detail classes.
                LOGGER.info("[repCalculate-AlgoX]:detail report of virtual entity calculate by AlgoX");

                //行转列
                if(CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList())){
                    LOGGER.info("[repCalculate-AlgoX]:detail report of rows to columns calculate by AlgoX");
                    return new VirtualEntityDetailPivotCalculateAlgoX(calculateInfo, hrComplexObjContext);
                }

                return new VirtualEntityDetailCalculateAlgoX(calculateInfo, hrComplexObjContext);
            }

            //行转列
            if(CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList())){
                // Rows-to-columns detail reports on a regular entity are calculated by the pivot
                // class.
                LOGGER.info("[repCalculate-AlgoX]:detail report of rows to columns calculate by AlgoX");
                return new DetailPivotCalculateAlgoX(calculateInfo, hrComplexObjContext);
            }

            LOGGER.info("[repCalculate-AlgoX]:detail report calculate by AlgoX");
            return new DetailCalculateAlgoX(calculateInfo, hrComplexObjContext);
        } else {
            //虚拟实体
            if(hrComplexObjContext.getVirtualEntity()){
                // The summary branch mirrors the detail branch: virtual entity first, then
                // transpose, then the plain class.
                LOGGER.info("[repCalculate-AlgoX]:summary report of virtual entity calculate by AlgoX");

                //行转列
                if(CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList())){
                    LOGGER.info("[repCalculate-AlgoX]:summary report of rows to columns calculate by AlgoX");
                    return new VirtualEntitySummaryPivotCalculateAlgoX(calculateInfo, hrComplexObjContext);
                }

                return new VirtualEntityCalculateAlgoX(calculateInfo, hrComplexObjContext);
            }

            //行转列
            if(CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList())){
                LOGGER.info("[repCalculate-AlgoX]:summary report of rows to columns calculate by AlgoX");
                return new SummaryPivotCalculateAlgoX(calculateInfo, hrComplexObjContext);
            }

            LOGGER.info("[repCalculate-AlgoX]:summary report calculate by AlgoX");
            // Falls back to the plain summary calculation when there is neither a virtual entity
            // nor a transpose config.
            return new SummaryCalculateAlgoX(calculateInfo, hrComplexObjContext);
        }
    }
}
