/*
 * Business exception for report queries that passes its message unchanged to KDBizException.
 */
package kd.hr.hrptmc.business.exception;

import kd.bos.exception.KDBizException;

/**
 * @Description 报表查询业务异常，消息直接展示给用户
 */
public class ReportQueryBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public ReportQueryBizException(String message) {
        super(message);
    }
}
