/*
 * Stand-in for the platform's AlgoX engine: the group reduce of a DataSetX, the same contract as
 * the data engine's, knowing the RowMeta of its input.
 */
package kd.bos.algox;

import kd.bos.algo.RowMeta;

public abstract class GroupReduceFunction extends kd.bos.algo.GroupReduceFunction {
    /** The RowMeta of the rows handed to reduce, set by the engine before it reduces. */
    protected RowMeta sourceRowMeta;

    public RowMeta getSourceRowMeta() {
        return sourceRowMeta;
    }

    void setSourceRowMeta(RowMeta sourceRowMeta) {
        this.sourceRowMeta = sourceRowMeta;
    }
}
