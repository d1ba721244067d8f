/*
 * Stand-in for the platform's analysis-object query parser: it holds the context whose fields are
 * to be read.
 */
package kd.hr.hbp.business.service.complexobj.ksql;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public class KSqlParser {
    private final HRComplexObjContext context;

    public KSqlParser(HRComplexObjContext context) {
        this.context = context;
    }

    public HRComplexObjContext getContext() {
        return context;
    }
}
