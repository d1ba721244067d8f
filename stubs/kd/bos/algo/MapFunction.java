/*
 * Stand-in for the platform's data engine: turns each row into a row of the result RowMeta.
 */
package kd.bos.algo;

import java.io.Serializable;

public abstract class MapFunction implements Serializable {
    public abstract Object[] map(Row row);

    public abstract RowMeta getResultRowMeta();
}
