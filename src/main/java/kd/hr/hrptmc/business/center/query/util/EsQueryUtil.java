/*
 * Recursively converts a QFilter tree into an EsFilterField tree for search-index queries, mapping
 * each node's field name to the stored form and keeping its operator, value and and/or nesting.
 */
package kd.hr.hrptmc.business.center.query.util;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hrptmc.business.center.servicehelper.ReportEsServiceHelper;

/**
 * @description 检索数据查询工具
 */
public class EsQueryUtil {

    /**
     * QFilter 转为检索过滤条件：字段名换成检索数据的字段名，and/or 嵌套条件依次转换
     */
    public static EsFilterField convertQFilter(QFilter qFilter) {
        // The property is renamed with replaceSpecChar so it matches the stored field names, while
        // the compare operator and the value are copied as they are.
        EsFilterField esFilterField = new EsFilterField(ReportEsServiceHelper.replaceSpecChar(qFilter.getProperty()),
                qFilter.getCP(), qFilter.getValue());
        // Nested filters are visited in order and attached to this node; each one is converted the
        // same way, so deeper nesting recurses.
        for (QFilter.QFilterNest nest : qFilter.getNests(false)) {
            EsFilterField nestField = convertQFilter(nest.getFilter());
            // Any op other than "or", compared case-insensitively, is attached as "and".
            if ("or".equalsIgnoreCase(nest.getOp())) {
                esFilterField.or(nestField);
            } else {
                esFilterField.and(nestField);
            }
        }
        return esFilterField;
    }
}
