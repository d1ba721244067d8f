/*
 * Maps a field's control type to a report parameter type, in two variants that disagree on several
 * controls. The two-argument form also checks the complex type, so an admin-org field becomes
 * ADMINORG. The one-argument form folds user, address, division and numeric controls into OTHER.
 * Both fall back to TEXT for any control they don't list, and neither keeps any state.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * @Description 根据控件类型转换参数类型
 */
public class ControlType2ParamType {

    /**
     * ORG has no body and falls through into the base-data group. Any control in that group gives
     * ADMINORG when comboolex is ADMIN_ORG and BASEDATA otherwise. A null control throws
     * NullPointerException at the switch.
     */
    public static ParamTypeEnum controlType2ParamType(FieldControlType control, FieldComplexType comboolex){
        switch (control) {
            case ORG:

            case BASE_DATA:
            case USER:
            case ADDRESS:
            case HIS_BASE_DATA:
            case ADMIN_DIVISION:
            case HR_USER:
                if(comboolex == FieldComplexType.ADMIN_ORG){
                    return ParamTypeEnum.ADMINORG;
                }
                return ParamTypeEnum.BASEDATA;
            case TIME:
            case DATE:
            case DATE_TIME:
            case DATE_RANGE:
            case TIME_RANGE:
                return ParamTypeEnum.DATE;
            case COMBO:
            case MUL_COMBO:
                return ParamTypeEnum.ENUM;
            case INTEGER:
            case BIGINT:
            case DECIMAL:
            case STEPPER:
                return ParamTypeEnum.NUMBER;
            case CHECKBOX:
                return ParamTypeEnum.BOOLEAN;
            default:
                return ParamTypeEnum.TEXT;
        }
    }

    /**
     * Unlike the two-argument form, ORG, BASE_DATA and HIS_BASE_DATA reach default and give TEXT
     * here, and numeric controls give OTHER instead of NUMBER. This form never returns BASEDATA,
     * ADMINORG or NUMBER.
     */
    public static ParamTypeEnum controlType2ParamType(FieldControlType control){
        switch (control) {
            case USER:
            case ADDRESS:
            case ADMIN_DIVISION:
            case HR_USER:
            case INTEGER:
            case BIGINT:
            case DECIMAL:
            case STEPPER:
                return ParamTypeEnum.OTHER;
            case TIME:
            case DATE:
            case DATE_TIME:
            case DATE_RANGE:
            case TIME_RANGE:
                return ParamTypeEnum.DATE;
            case COMBO:
            case MUL_COMBO:
                return ParamTypeEnum.ENUM;
            case CHECKBOX:
                return ParamTypeEnum.BOOLEAN;
            default:
                return ParamTypeEnum.TEXT;
        }
    }

}
