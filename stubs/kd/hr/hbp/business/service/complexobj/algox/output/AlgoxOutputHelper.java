/*
 * Stand-in for the platform's AlgoX output helper: one job session, named by its job key, whose
 * DataSetX results are written out and read back as DataSets.
 */
package kd.hr.hbp.business.service.complexobj.algox.output;

import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;

public class AlgoxOutputHelper {
    private final JobSession session;

    public AlgoxOutputHelper(String jobKey) {
        this.session = AlgoX.createSession(jobKey, jobKey);
    }

    public JobSession getSession() {
        return session;
    }

    /** Runs the job and returns the rows of the DataSetX. */
    public DataSet dataSetOutput(DataSetX dataSetX) {
        DataSetOutput output = new DataSetOutput(dataSetX.getRowMeta());
        dataSetX.output(output);
        session.commit(600, TimeUnit.SECONDS);
        return session.readDataSet(output.getId());
    }
}
