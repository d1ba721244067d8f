/*
 * Nested helper types for the admin-org cache: a shared found flag and a serializable wrapper for
 * a map of results.
 */
package kd.hr.hrptmc.business.repcalculate.org.constants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hrptmc.business.repcalculate.model.CalResult;

/**
 * 行政组织汇总缓存共用的类型
 */
public interface ReportOrgConstants {

    /**
     * 并行查找时共享的“已找到”标记
     */
    class Tag {
        /**
         * volatile, so a write by one thread is seen by other threads reading the flag.
         */
        public volatile boolean isFind;

        public Tag(boolean isFind) {
            this.isFind = isFind;
        }
    }

    /**
     * 写入一个临时文件的一份计算结果，按组织ID（字符串）索引；构造时复制传入的Map
     */
    class TempDiskObj implements Serializable {
        private static final long serialVersionUID = 1L;

        public final Map<String, CalResult> calResultMap;

        public TempDiskObj(Map<String, CalResult> calResultMap) {
            // Copying means later changes to the caller's map do not alter what gets serialized.
            this.calResultMap = new HashMap<>(calResultMap);
        }
    }
}
