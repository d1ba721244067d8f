/*
 * Stand-in for the platform's query plan by AlgoX: the same SQL query on the store as every plan
 * here, its rows handed to an AlgoX session of the context's job key. Read the AlgoX way (the
 * three-argument queryDataSet and query4DataSetX), columns carry their AlgoX names.
 */
package kd.hr.hbp.business.service.complexobj;

import java.util.Arrays;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.DataSetX;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.service.complexobj.algox.output.AlgoxOutputHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public class ReportQueryPlanByAlgoX extends AbstractReportQueryPlan {
    private final AlgoXQueryService algoXQueryService;

    public ReportQueryPlanByAlgoX(HRComplexObjContext context) {
        super(context);
        String jobKey = context.getAlgoxJobKey() == null ? "QUERY" : String.join("_", "QUERY", context.getAlgoxJobKey());
        this.algoXQueryService = new AlgoXQueryService(new AlgoxOutputHelper(jobKey));
    }

    public AlgoXQueryService getAlgoXQueryService() {
        return algoXQueryService;
    }

    /** The rows; removeSortIndex drops the rptdbsortidx column. */
    public DataSet queryDataSet(int start, int limit, boolean removeSortIndex) {
        DataSet rows = algoXNamed(queryDataSet(start, limit));
        return removeSortIndex && rows.getRowMeta().getFieldIndex(SORT_INDEX, false) >= 0 ? rows.removeFields(SORT_INDEX) : rows;
    }

    public DataSetX query4DataSetX(int start, int limit) {
        return algoXQueryService.getAlgoXOutputHelper().getSession().fromInput(new DataSetInput(algoXNamed(queryDataSet(start, limit))));
    }

    /** The AlgoX side of the plan: the session its queries run in. */
    private static DataSet algoXNamed(DataSet rows) {
        Field[] fields = Arrays.stream(rows.getRowMeta().getFields())
            .map(field -> new Field(AlgoXFieldInfo.replaceAlgoxAlias(field.getName()), field.getDataType())).toArray(Field[]::new);
        DataSetBuilder builder = Algo.create("algox").createDataSetBuilder(new RowMeta(fields));
        rows.forEach(row -> builder.append(row.values()));
        return builder.build();
    }

    public static class AlgoXQueryService {
        private final AlgoxOutputHelper algoXOutputHelper;

        AlgoXQueryService(AlgoxOutputHelper algoXOutputHelper) {
            this.algoXOutputHelper = algoXOutputHelper;
        }

        public AlgoxOutputHelper getAlgoXOutputHelper() {
            return algoXOutputHelper;
        }
    }
}
