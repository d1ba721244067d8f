/*
 * Stand-in for the platform's data engine: reduces the rows of one group to the rows it hands
 * to the collector, in the result RowMeta.
 */
package kd.bos.algo;

import java.io.Serializable;

import kd.bos.algox.Collector;
import kd.bos.algox.RowX;

public abstract class GroupReduceFunction implements Serializable {
    public abstract void reduce(Iterable<RowX> rows, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
