/*
 * Summary-report calculation for virtual entities; it adds nothing to SummaryCalculateAlgoX.
 */
package kd.hr.hrptmc.business.repcalculate.algox.virtualentity;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.SummaryCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * @description 虚拟实体汇总表：虚拟实体的数据由其查询服务取得（QueryServiceFactory 按虚拟实体选查询计划），计算与SummaryCalculateAlgoX相同
 */
public class VirtualEntityCalculateAlgoX extends SummaryCalculateAlgoX {

    /**
     * Both arguments go to the parent unchanged, and the parent does all the calculation.
     */
    public VirtualEntityCalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
    }
}
