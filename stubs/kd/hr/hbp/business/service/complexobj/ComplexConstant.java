/*
 * Stand-in for the platform's analysis-object query constants: the error code of a query that has
 * nothing to select.
 */
package kd.hr.hbp.business.service.complexobj;

import kd.bos.exception.ErrorCode;

public class ComplexConstant {
    public static final ErrorCode NO_QUERY = new ErrorCode("hbp.complexobj.noquery", "nothing to query");
}
