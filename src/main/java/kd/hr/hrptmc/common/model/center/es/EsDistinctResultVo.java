/*
 * A plain holder with no logic. count is stored on its own rather than derived from dataList, so
 * whoever fills one must also set the other. Until they are set, count reads 0 and both references
 * read null.
 */
package kd.hr.hrptmc.common.model.center.es;

import java.util.List;
import java.util.Map;

/**
 * @description 检索数据去重查询结果：一页去重后的值、下一页的 afterKey 与本页个数
 */
public class EsDistinctResultVo {

    private List<Map<String, Object>> dataList;

    private Map<String, Object> afterKey;

    private int count;

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public Map<String, Object> getAfterKey() {
        return afterKey;
    }

    public void setAfterKey(Map<String, Object> afterKey) {
        this.afterKey = afterKey;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
