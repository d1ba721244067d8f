/*
 * Pie chart result: data holds one name and value pair per slice, and indexData lists, for each
 * dimension value, such pairs for all its indexes. Both use the nested Data pair, and both lists
 * start null on top of what RptChartResult already holds.
 */
package kd.hr.hrptmc.business.repdesign.info.chart;

import java.io.Serializable;
import java.util.List;

/**
 * 饼图结果：每个维度值一块扇区，并带各行的指标明细
 */
public class RptPieChartResult extends RptChartResult {

    private static final long serialVersionUID = -1840231417316342573L;

    /**
     * 扇区
     */
    private List<Data> data;

    /**
     * 每个维度值的全部指标
     */
    private List<IndexData> indexData;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public List<IndexData> getIndexData() {
        return indexData;
    }

    public void setIndexData(List<IndexData> indexData) {
        this.indexData = indexData;
    }

    /**
     * 名称与值
     */
    public static class Data implements Serializable {

        private static final long serialVersionUID = 3176455029181907165L;

        private String name;

        private Object value;

        /**
         * Leaves name and value null, to be filled by the setters.
         */
        public Data() {
        }

        /**
         * Sets both in one step, as in new Data("Sales", 12) for one slice.
         */
        public Data(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * 一个维度值与它的指标
     */
    public static class IndexData implements Serializable {

        private static final long serialVersionUID = -5096224622409003614L;

        private String name;

        /**
         * The same Data pair the slices use, one per index of this dimension value.
         */
        private List<Data> data;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Data> getData() {
            return data;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }
    }
}
