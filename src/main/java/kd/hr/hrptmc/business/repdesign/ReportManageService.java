/*
 * Reads report records from the hrptmc_reportmanage entity and walks nested field lists. Both
 * getRptManage overloads query the same REPORT_FIELDS, and the second adds an anobjid condition,
 * so a report under another analysis object comes back as null. getAnObjId builds on the one-id
 * lookup. recursive hands only leaf fields to the consumer, depth first and in list order.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

/**
 * @Description 报表管理服务
 */
public class ReportManageService {

    /**
     * getAnObjId reads anobjid from the returned object, so that column must stay in this list.
     */
    private static final String REPORT_FIELDS = "id,number,name,anobjid";

    /**
     * 报表，不存在时返回 null
     */
    public static DynamicObject getRptManage(Long reportId) {
        return new HRBaseServiceHelper("hrptmc_reportmanage").queryOriginalOne(REPORT_FIELDS,
                new QFilter[]{new QFilter("id", "=", reportId)});
    }

    /**
     * 指定分析对象下的报表，不存在或不属于该分析对象时返回 null
     */
    public static DynamicObject getRptManage(Long reportId, long anObjId) {
        return new HRBaseServiceHelper("hrptmc_reportmanage").queryOriginalOne(REPORT_FIELDS,
                new QFilter[]{new QFilter("id", "=", reportId), new QFilter("anobjid", "=", anObjId)});
    }

    /**
     * 报表所属的分析对象id，报表不存在时返回 null
     */
    public static Long getAnObjId(Long reportId) {
        DynamicObject report = getRptManage(reportId);
        return report == null ? null : report.getLong("anobjid");
    }

    /**
     * 深度优先遍历字段，带下级字段的只处理其下级
     *
     * @param fields   字段
     * @param consumer 对每个末级字段的处理
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        if (fields == null) {
            return;
        }
        for (FieldInfo field : fields) {
            // A field whose child list is empty counts as a leaf; for [A[B, C], D] the consumer
            // sees B, C and D, and never A.
            if (field.getFields() != null && !field.getFields().isEmpty()) {
                recursive(field.getFields(), consumer);
            } else {
                consumer.accept(field);
            }
        }
    }
}
