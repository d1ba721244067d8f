/*
 * Stand-in for the platform's split-date filter transform. The search documents of this stand-in
 * hold each split-date value under its own field, so a filter on it stands as it is.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.function.Function;

import kd.bos.orm.query.QFilter;

public class SplitDateByDBTransFunction implements Function<QFilter, QFilter> {
    @Override
    public QFilter apply(QFilter filter) {
        return filter;
    }
}
