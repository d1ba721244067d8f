/*
 * Stand-in for the platform's AlgoX column of a query field: the field and the column name that
 * the AlgoX engine gives it, its alias with each "." written as "_DOC_SPLIT_" ("org.number"
 * becomes "org_DOC_SPLIT_number").
 */
package kd.hr.hbp.business.service.complexobj.algox.model;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public class AlgoXFieldInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final HRComplexObjFieldInfo fieldInfo;
    private final String algoXAlias;

    private AlgoXFieldInfo(HRComplexObjFieldInfo fieldInfo) {
        this.fieldInfo = fieldInfo;
        this.algoXAlias = replaceAlgoxAlias(fieldInfo.getAlias());
    }

    public static String replaceAlgoxAlias(String alias) {
        return alias == null ? null : alias.replace(".", "_DOC_SPLIT_");
    }

    /** A field of the main entity. */
    public static AlgoXFieldInfo createMainFieldInfo(HRComplexObjFieldInfo fieldInfo) {
        return new AlgoXFieldInfo(fieldInfo);
    }

    /** A field of a joined entity. */
    public static AlgoXFieldInfo createRelFieldInfo(HRComplexObjFieldInfo fieldInfo) {
        return new AlgoXFieldInfo(fieldInfo);
    }

    /** A calculated field. */
    public static AlgoXFieldInfo createCalculateFieldInfo(HRComplexObjFieldInfo fieldInfo) {
        return new AlgoXFieldInfo(fieldInfo);
    }

    public HRComplexObjFieldInfo getFieldInfo() {
        return fieldInfo;
    }

    public String getAlgoXAlias() {
        return algoXAlias;
    }
}
