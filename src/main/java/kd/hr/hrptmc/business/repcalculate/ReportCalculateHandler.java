/*
 * Base of a chain of handlers over DataSets. Subclasses implement doHandler and call doNext to
 * forward their result. Builder links the handlers in the order they were added and returns the
 * head, so calling doHandler on the head runs the whole chain.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * @description 报表计算结果处理器：按加入顺序组成链，每个处理器处理后交给下一个
 */
public abstract class ReportCalculateHandler {

    protected final ReportCalculateInfo calculateInfo;

    /**
     * Set only by Builder.build; null marks the last handler.
     */
    private ReportCalculateHandler next;

    protected ReportCalculateHandler(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
    }

    public abstract DataSet doHandler(DataSet dataSet);

    /**
     * 交给下一个处理器，已是最后一个时原样返回
     */
    protected DataSet doNext(DataSet dataSet) {
        // Each handler's result becomes the next handler's input, and the last result is the
        // chain's return value.
        return next == null ? dataSet : next.doHandler(dataSet);
    }

    /**
     * 处理器链的构建器
     */
    public static class Builder {

        private final List<ReportCalculateHandler> handlers = new ArrayList<>(4);

        public Builder addHandler(ReportCalculateHandler handler) {
            handlers.add(handler);
            return this;
        }

        /**
         * 链的第一个处理器；没有处理器时得到原样返回数据的处理器
         */
        public ReportCalculateHandler build() {
            // Links each handler to its successor; the last one keeps whatever next it had, which
            // is null for a newly created handler.
            for (int i = 0; i + 1 < handlers.size(); i++) {
                handlers.get(i).next = handlers.get(i + 1);
            }
            if (handlers.isEmpty()) {
                // The empty chain gets a pass-through handler whose calculateInfo is null.
                return new ReportCalculateHandler(null) {
                    @Override
                    public DataSet doHandler(DataSet dataSet) {
                        return dataSet;
                    }
                };
            }
            return handlers.get(0);
        }
    }
}
