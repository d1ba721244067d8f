package kd.hr.hrptmc.business.repdesign;

import java.util.List;
import java.util.function.Consumer;

import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

/**
 * @Description 报表管理服务
 */
public class ReportManageService {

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
            if (field.getFields() != null && !field.getFields().isEmpty()) {
                recursive(field.getFields(), consumer);
            } else {
                consumer.accept(field);
            }
        }
    }
}
