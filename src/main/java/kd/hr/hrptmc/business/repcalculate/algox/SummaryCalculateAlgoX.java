/*
 * Aggregates report rows by the row dimension fields through reduce-group functions. It uses a
 * row-only function when there are only row fields and a column-aware one when column fields
 * exist. When sub-orgs are included or vertical property fields are present, it queries with -1
 * start and limit instead of the page. It then cuts the page out with range after the calculation.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algox.DataSetX;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.ColumnCalculateReduceGroupFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.RowCalculateReduceGroupFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

public class SummaryCalculateAlgoX extends CalculateAlgoX {
    private static final Log LOGGER = LogFactory.getLog(SummaryCalculateAlgoX.class);
    /**
     * Computed once in the constructor; it decides both the paging and the output conversion path.
     */
    private final boolean hasVerticalPropField;
    /**
     * Rebuilt by every simple or column calculation, so it holds the DTO of the latest call.
     */
    private AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO;

    public SummaryCalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
        hasVerticalPropField = hasVerticalPropField(calculateInfo);
    }

    @Override
    public DataSet calculate(int start, int limit) {
        int pageStart = start;
        int pageLimit = limit;
        // Example: a page with start 20 and limit 10 under sub-org inclusion is queried with -1
        // and -1. The page is taken later with range(20, 10).
        if (isAdminOrgIncludeSub() || hasVerticalPropField) {
            pageStart = -1;
            pageLimit = -1;
        }
        DataSetX dataSetX = super.queryOriginalDataSetX(pageStart, pageLimit);
        dataSetX = calculateX(dataSetX, false);
        if (isAdminOrgIncludeSub() && !hasVerticalPropField && notOnlyGroupByOrg() && start >= 0 && limit > 0) {
            dataSetX.top(start + limit);
        }
        DataSet dataSet;
        // Vertical property fields need their own conversion, so they skip
        // getAfterCalculateDataSet.
        if (hasVerticalPropField) {
            dataSet = getCalVerticalPropDataSet(dataSetX);
        } else {
            dataSet = getAfterCalculateDataSet(dataSetX, true);
        }

        // A page is cut only when paging was deferred and a real page was asked for, meaning start
        // >= 0 and limit > 0. With sub-orgs included, grouping only by org and no vertical fields,
        // the whole result is returned without range.
        if ((isAdminOrgIncludeSub() || hasVerticalPropField) &&
                (notOnlyGroupByOrg() || hasVerticalPropField) && start >= 0 && limit > 0) {
            dataSet = dataSet.range(start, limit);
        }
        return dataSet;
    }

    @Override
    protected DataSetX calculateX(DataSetX dataSetX, boolean isTotalCalculate) {
        // Paired with logCost below to time the calculation step.
        calculateInfo.getCostTimeHelper().nestedStart();
        // If there are neither row-only fields nor column fields, the input is returned unchanged.
        if (calculateAlgoxParser.onlyRowField()) {
            dataSetX = doSimpleCalculate(dataSetX, isTotalCalculate);
        } else if (calculateAlgoxParser.existsColumnField()) {
            List<Map<String, Object>> columnData = calculateAlgoxParser.getColFieldParser().createColumnData(calculateInfo);
            dataSetX = doColumnCalculate(dataSetX, columnData, isTotalCalculate);
        }
        calculateInfo.getCostTimeHelper().logCost("algoX_calculateX", "algoX_calculateX");
        return dataSetX;
    }

    private DataSetX doSimpleCalculate(DataSetX dataSetX, boolean isTotalCalculate) {
        RowFieldParser rowFieldParser = calculateAlgoxParser.getRowFieldParser();
        List<AlgoXCalculateAlgoXField> rowLatitudeFieldList = rowFieldParser.getLatitudeFieldList(); //行维度字段
        algoxCalculateReduceGroupDTO = getAlgoxCalculateReduceGroupDTO(isTotalCalculate);
        // With no row dimension, the whole data set is reduced as one group and no ordering is
        // added.
        if (rowLatitudeFieldList.size() > 0) {
            AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
            String[] rowLatitudeFieldOrderByArr = calculateAlgoxParser.getGroupByAlgoXAliasExtendArr(rowLatitudeFieldList);
            //行政组织包含下级时，关联下级组织后再取数
            if (this.isAdminOrgIncludeSub()) {
                dataSetX = addAdminOrgIncludeSub(dataSetX, adminOrgSummaryInfo);
            }
            LOGGER.info("SummaryCalculateAlgoX_distinct_fields_{}", Arrays.toString(rowLatitudeFieldOrderByArr));
            LOGGER.info("SummaryCalculateAlgoX_distinct_field_count_{}", rowLatitudeFieldOrderByArr.length);
            // Groups on the extended alias array. Ordering is applied after the reduce because the
            // rows come out of the grouping step.
            dataSetX = dataSetX.groupBy(rowLatitudeFieldOrderByArr).reduceGroup(new RowCalculateReduceGroupFunction(algoxCalculateReduceGroupDTO));
            dataSetX = addOrderBy(dataSetX);
        } else {
            dataSetX = dataSetX.reduceGroup(new RowCalculateReduceGroupFunction(algoxCalculateReduceGroupDTO));
        }
        return dataSetX;
    }

    private DataSetX doColumnCalculate(DataSetX dataSetX,
                                       List<Map<String, Object>> columnData,
                                       boolean isTotalCalculate) {
        RowFieldParser rowFieldParser = calculateAlgoxParser.getRowFieldParser();
        List<AlgoXCalculateAlgoXField> rowLatitudeFieldList = rowFieldParser.getLatitudeFieldList();

        algoxCalculateReduceGroupDTO = getAlgoxCalculateReduceGroupDTO(isTotalCalculate);
        // Column data is set only on this path; the simple path leaves it unset on the DTO.
        algoxCalculateReduceGroupDTO.setColumnDataList(columnData);

        if (rowLatitudeFieldList.size() > 0) {
            AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
            String[] rowLatitudeFieldOrderByArr = calculateAlgoxParser.getGroupByAlgoXAliasExtendArr(rowLatitudeFieldList);
            //行政组织包含下级时，关联下级组织后再取数
            if (this.isAdminOrgIncludeSub()) {
                dataSetX = addAdminOrgIncludeSub(dataSetX, adminOrgSummaryInfo);
            }
            LOGGER.info("SummaryCalculateAlgoX_distinct_fields_{}", Arrays.toString(rowLatitudeFieldOrderByArr));
            LOGGER.info("SummaryCalculateAlgoX_distinct_field_count_{}", rowLatitudeFieldOrderByArr.length);

            dataSetX = dataSetX.groupBy(rowLatitudeFieldOrderByArr).reduceGroup(new ColumnCalculateReduceGroupFunction(algoxCalculateReduceGroupDTO));
            dataSetX = addOrderBy(dataSetX);
        } else {
            dataSetX = dataSetX.reduceGroup(new ColumnCalculateReduceGroupFunction(algoxCalculateReduceGroupDTO));
        }
        return dataSetX;
    }

    /**
     * Index field lists always come from the row field parser. Column latitude fields and column
     * summary info are set even on the row-only path.
     */
    private AlgoxCalculateReduceGroupDTO getAlgoxCalculateReduceGroupDTO(boolean isTotalCalculate) {
        RowFieldParser rowFieldParser = calculateAlgoxParser.getRowFieldParser();
        List<AlgoXCalculateAlgoXField> colLatitudeFieldList = calculateAlgoxParser.getColFieldParser().getLatitudeFieldList();
        //获取 行维度字段
        List<AlgoXCalculateAlgoXField> rowLatitudeFieldList = rowFieldParser.getLatitudeFieldList();
        return new AlgoxCalculateReduceGroupDTO()
                .setRowLatitudeList(rowLatitudeFieldList)
                .setRowOrderFieldList(rowFieldParser.getRowOrderFieldList())
                .setEntityPrimitiveIndexFieldList(rowFieldParser.getEntityPrimitiveIndexFieldList())
                .setAggregateIndexFieldList(rowFieldParser.getAggregateIndexFieldList())
                .setPresetIndexFieldList(rowFieldParser.getPresetIndexFieldList())
                .setColumnLatitudeList(colLatitudeFieldList)
                .setColumnSummaryInfo(calculateInfo.getColumnSummaryInfo())
                .setRowSummaryInfo(calculateInfo.getRowSummaryInfo())
                .setTotalCalculate(isTotalCalculate)
                .setTransferField(calculateInfo.isTransferField());
    }
}
