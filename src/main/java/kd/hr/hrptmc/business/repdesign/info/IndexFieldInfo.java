package kd.hr.hrptmc.business.repdesign.info;

/**
 * 分析对象指标字段
 */
public class IndexFieldInfo extends AnObjFieldInfo {
}
