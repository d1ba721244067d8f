/*
 * Stand-in for the platform's AlgoX engine: one job. Its steps run as they are called, so commit
 * has nothing left to wait for; the outputs are read back by id.
 */
package kd.bos.algox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.input.DataSetInput;

public class JobSession {
    private final Map<String, DataSet> outputs = new HashMap<>();

    JobSession() {
    }

    public DataSetX fromInput(DataSetInput input) {
        return new DataSetX(this, input.getDataSet().copy());
    }

    void put(String id, DataSet dataSet) {
        outputs.put(id, dataSet);
    }

    public void commit(long timeout, TimeUnit unit) {
    }

    public DataSet readDataSet(String id) {
        return outputs.get(id).copy();
    }
}
