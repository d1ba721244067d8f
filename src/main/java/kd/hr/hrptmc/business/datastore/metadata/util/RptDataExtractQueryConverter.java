/*
 * Rewrites a report query so that it reads from a data-extract store entity instead of the
 * analysis object. A report counts as data extract when calculateInfo has a non-empty store entity
 * number, and both public methods do nothing otherwise. clearAnObjDataFilters drops the context's
 * filters. convertComplexObjContext retargets the main entity, removes the joins, points fields to
 * their store columns and flags the context as a data-extract query.
 */
package kd.hr.hrptmc.business.datastore.metadata.util;

import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 报表数据抽取：报表取抽取后存储的数据时，查询改为读存储实体，字段换成存储中的字段
 */
public class RptDataExtractQueryConverter {

    private static final RptDataExtractQueryConverter INSTANCE = new RptDataExtractQueryConverter();

    public static RptDataExtractQueryConverter getInstance() {
        return INSTANCE;
    }

    private static boolean isDataExtract(ReportCalculateInfo calculateInfo) {
        return HRStringUtils.isNotEmpty(calculateInfo.getStoreEntityNumber());
    }

    /**
     * 抽取时已按分析对象的数据过滤条件取数，取存储数据时不再使用
     */
    public void clearAnObjDataFilters(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        if (isDataExtract(calculateInfo)) {
            // A new empty list replaces the filters, so other holders of the old list are not
            // affected.
            complexObjContext.setQfilterList(new ArrayList<>());
        }
    }

    /**
     * 主实体换为存储实体，去掉关联实体，字段路径换成字段别名对应的存储字段
     */
    public void convertComplexObjContext(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        if (!isDataExtract(calculateInfo)) {
            return;
        }
        // Maps each alias to its store field number. If two mappings share an alias, the first
        // wins, so (a→F1) then (a→F2) keeps F1, and the duplicate key does not make toMap throw.
        Map<String, String> storeFieldOfAlias = calculateInfo.getStoreFieldMapList().stream()
                .collect(Collectors.toMap(RptMetaFieldMap::getFieldAlias, RptMetaFieldMap::getMetaFieldNumber, (first, second) -> first));
        complexObjContext.setEntityNumber(calculateInfo.getStoreEntityNumber());
        // The entity table is set to null, leaving the store entity number as the only source set
        // on the context.
        complexObjContext.setEntityTable(null);
        // The joins are removed, so every field is read from the single store entity.
        complexObjContext.setJoinRelationList(new ArrayList<>());
        for (HRComplexObjFieldInfo field : complexObjContext.getComplexObjFieldInfoList()) {
            String storeField = storeFieldOfAlias.get(field.getAlias());
            // Fields with no mapping keep their original full path.
            if (storeField != null) {
                field.setFullPath(storeField);
            }
        }
        // The flag is set only after the rewrite and only for data-extract reports.
        complexObjContext.setDataExtractQuery(true);
    }
}
