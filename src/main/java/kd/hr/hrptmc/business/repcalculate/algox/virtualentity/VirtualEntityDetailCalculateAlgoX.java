/*
 * Detail-report calculation for virtual entities; it adds nothing to DetailCalculateAlgoX.
 */
package kd.hr.hrptmc.business.repcalculate.algox.virtualentity;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.DetailCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * @description 虚拟实体明细表：虚拟实体的数据由其查询服务取得（QueryServiceFactory 按虚拟实体选查询计划），计算与DetailCalculateAlgoX相同
 */
public class VirtualEntityDetailCalculateAlgoX extends DetailCalculateAlgoX {

    /**
     * Both arguments go to the parent unchanged, and the parent does all the calculation.
     */
    public VirtualEntityDetailCalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
    }
}
