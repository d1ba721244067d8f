/*
 * Stand-in for the platform's data engine: a DataSet kept in the cache; each toDataSet gives an
 * unread copy of its rows.
 */
package kd.bos.algo;

public class CachedDataSet {
    private final String cacheId;
    private final DataSet dataSet;

    CachedDataSet(String cacheId, DataSet dataSet) {
        this.cacheId = cacheId;
        this.dataSet = dataSet;
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getRowCount() {
        return dataSet.rows().size();
    }

    public DataSet toDataSet(Algo algo, boolean autoClose) {
        return dataSet.copy();
    }
}
