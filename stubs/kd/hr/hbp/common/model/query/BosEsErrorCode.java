/*
 * Stand-in for the platform's search-index error codes.
 */
package kd.hr.hbp.common.model.query;

import kd.bos.exception.ErrorCode;

public class BosEsErrorCode {
    public static final ErrorCode esException = new ErrorCode("bos.es.exception", "search index request failed");
}
