package kd.hr.hrptmc.business.imp.validator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

/**
 * 导入数据校验器：校验一类导入数据，失败写入导入日志
 */
public abstract class AbstractImportValidator {

    /**
     * Checks the rows of impEnum in allPreData (entity number to rows of this import) against the
     * other imported data and allExistData, logging failures at rowHeadNum plus the row index.
     */
    public abstract boolean validateImpl(int rowHeadNum, ImportContext ctx, HREXPImpEnum impEnum,
        Map<String, List<DynamicObject>> allPreData, Map<String, List<DynamicObject>> allExistData,
        ImportLogger importLogger);
}
