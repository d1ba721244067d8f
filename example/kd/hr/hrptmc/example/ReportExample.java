/*
 * The start: plays the platform's part, calls each job of the module that builds so far and
 * prints what comes back.
 */
package kd.hr.hrptmc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hrptmc.business.repcalculate.AbstractReportQueryCacheService;
import kd.bos.exception.KDBizException;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hrptmc.business.center.es.RptCenterEsStorage;
import kd.hr.hrptmc.business.center.query.DimEsQueryService;
import kd.hr.hrptmc.business.center.query.EsQueryService;
import kd.hr.hrptmc.business.center.query.util.EsQueryUtil;
import kd.hr.hrptmc.business.center.servicehelper.ReportEsServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.anobj.AnalyseDimCountService;
import kd.hr.hrptmc.business.imp.validator.ReportManageImportValidator;
import kd.hr.hrptmc.business.log.DataStoreInfoService;
import kd.hr.hrptmc.business.repcalculate.utils.ConcurrencyLimiterUtil;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repcalculate.chart.RptChartQueryAdapterFactory;
import kd.hr.hrptmc.business.repdesign.ReportQuerySchemeRuleService;
import kd.hr.hrptmc.business.repdesign.ReportStyleRuleService;
import kd.hr.hrptmc.business.repdesign.RptReferenceLineService;
import kd.hr.hrptmc.business.repdesign.WorkRptCacheService;
import kd.hr.hrptmc.business.repdesign.info.AssignObjInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReferenceLineInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.TopNInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptBarChartResult;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;
import kd.hr.hrptmc.business.repdesign.info.chart.RptPieChartResult;
import kd.hr.hrptmc.business.repdesign.util.FileExportUtil;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.model.log.DataStoreInfoModel;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportCrossAnObjJumpService;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;

public class ReportExample {
    public static void main(String[] args) {
        // loadSample runs first because later steps rely on what it saves: analysis object 1 and
        // report 100, which is tied to analysis object 1. The store record below, the import check
        // and the jump configs all use these ids.
        loadSample();
        System.out.println("Download url: " + FileExportUtil.getDownLoadUrl("export/report.xlsx", "hrptmc_reportmanage", 1L));

        String scene = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_DETAIL";
        // Takes a permit for the detail scene under "RPT_CAL" and prints whether the user counts
        // as holding it. It then releases the permit at once, so no permit on this scene stays
        // taken for the rest of the run.
        String concurrentID = ConcurrencyLimiterUtil.getConcurrentID(scene, "RPT_CAL");
        System.out.println("Concurrency permit: " + concurrentID + ", held: " + ConcurrencyLimiterUtil.isLockingUser(scene, "RPT_CAL"));
        ConcurrencyLimiterUtil.release(concurrentID);

        // The store record ties report 100 to analysis object 1, both saved by loadSample. After
        // the save, every hrptmc_datastoreinfo row is loaded with a null filter and printed, so
        // the new record shows up beside any others.
        DataStoreInfoModel storeInfo = new DataStoreInfoModel();
        storeInfo.setReportId(100L);
        storeInfo.setAnObjId(1L);
        storeInfo.setDataType("report");
        storeInfo.setStoreMode("es");
        storeInfo.setStoreKey("rpt_100");
        DataStoreInfoService.saveDataStoreInfo(storeInfo);
        System.out.println("Data store info: " + Arrays.toString(new HRBaseServiceHelper("hrptmc_datastoreinfo")
            .loadDynamicObjectArray(null)));

        // The import batch is keyed by entity and mixes good and bad references. Report 200 points
        // at analysis object 1, which is in this batch and also saved by loadSample. Report 201
        // points at 9, which appears nowhere. Jump row 200 targets report 100, which exists, while
        // jump row 201 targets 404, which does not. The logger collects the per-row messages
        // printed after validation.
        Map<String, List<DynamicObject>> imported = new HashMap<>();
        imported.put("hrptmc_reportmanage", Arrays.asList(row("hrptmc_reportmanage", "id", 200L, "anobjid", 1L),
            row("hrptmc_reportmanage", "id", 201L, "anobjid", 9L)));
        imported.put("hrptmc_analyseobject", Arrays.asList(row("hrptmc_analyseobject", "id", 1L)));
        imported.put("hrptmc_reportjump", Arrays.asList(row("hrptmc_reportjump", "report", 200L, "jumpreport", 100L),
            row("hrptmc_reportjump", "report", 201L, "jumpreport", 404L)));
        ImportLogger importLogger = new ImportLogger();
        new ReportManageImportValidator().validateImpl(2, new ImportContext(), HREXPImpEnum.REPORTMANAGE, imported,
            new HashMap<>(), importLogger);
        System.out.println("Import check: " + importLogger.getRowMessages());

        // Each percent string is matched against a greaterorequal rule with threshold "0.1" and
        // type "bigdecimal". The third argument to matchRule is null, and the boolean result is
        // printed per cell.
        ReportStyleRuleInfo highTurnover = new ReportStyleRuleInfo("greaterorequal", null, "0.1", "number", "bigdecimal");
        for (String cell : new String[]{"12.5%", "4%"}) {
            System.out.println("Style rule turnover >= 10% on " + cell + ": " + ReportStyleRuleService.matchRule(cell, highTurnover, null));
        }
        System.out.println("Style value of 2024-03-05 as datetime: " + ReportStyleRuleService.getValue("2024-03-05", "datetime"));

        // A pie with two slices, Sales 12 and R&D 30, is wrapped in a ReportInfo and stored in the
        // work-report cache under key "300" for page "page-1". Clearing that key on that page
        // before the save lets the read below find this run's entry rather than one left from
        // before.
        RptPieChartResult pie = new RptPieChartResult();
        pie.setData(Arrays.asList(new RptPieChartResult.Data("Sales", 12), new RptPieChartResult.Data("R&D", 30)));
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setChartResult(pie);
        WorkRptCacheService.clearMulWorkDbCache(Arrays.asList("300"), "page-1");
        WorkRptCacheService.saveMulWorkDbCache("300", reportInfo, "page-1");
        // The read uses the same key "300" and page "page-1" as the save. Its chart result is cast
        // back to RptPieChartResult, and its slice count and first name are printed after the
        // query scheme output.
        RptPieChartResult cachedPie = (RptPieChartResult) WorkRptCacheService.getMulWork4DbCache("300", "4", "page-1").getChartResult();
        // Each match call builds a filter from a field, an operator and a value string, and
        // employees() runs it on the sample employee table and lists the names found. The between
        // value is two bounds joined by a comma, 4500 and 6500. The last call passes an empty text
        // value; employees() also accepts a null filter.
        System.out.println("Query scheme filters on the sample employees: entered in 2024-Q1 "
            + employees(ReportQuerySchemeRuleService.matchDate("entrydate", "=", "2024-Q1", null, null))
            + ", gender in 2 " + employees(ReportQuerySchemeRuleService.matchEnum("gender", "in", "2", false))
            + ", salary between 4500 and 6500 " + employees(ReportQuerySchemeRuleService.matchNumber("salary", "between", "4500,6500"))
            + ", name starts with C " + employees(ReportQuerySchemeRuleService.matchText("name", "startswith", "C"))
            + ", inactive " + employees(ReportQuerySchemeRuleService.matchBoolean("active", "!=", "1"))
            + ", dept in 12 " + employees(ReportQuerySchemeRuleService.matchBaseData("dept.name", "in", "12", false))
            + ", empty name value " + employees(ReportQuerySchemeRuleService.matchText("name", "=", "")));
        System.out.println("Work report cache, pie slices: " + cachedPie.getData().size() + ", first " + cachedPie.getData().get(0).getName());

        // The active and gender counts go through a params map from getDimensionParam. That map is
        // passed to the boolean-or-enum counter with the matching control type: checkbox for
        // active, combo for gender. Name and dept.name are counted directly by field, with kinds
        // normal and basedata. getTableIdCount is given the employee table and "hr".
        AnalyseDimCountService dimCount = new AnalyseDimCountService();
        MainEntityTypeUtil entityTypes = new MainEntityTypeUtil();
        Map<String, String> activeParam = dimCount.getDimensionParam("sample_employee", "active", "normal", null, entityTypes);
        Map<String, String> genderParam = dimCount.getDimensionParam("sample_employee", "gender", "normal", null, entityTypes);
        System.out.println("Dimension counts: name " + dimCount.getDimensionCount("sample_employee", "name", "normal")
            + ", dept.name " + dimCount.getDimensionCount("sample_employee", "dept.name", "basedata")
            + ", active " + dimCount.getDimensionCountDyForBooleanOrEnum("checkbox", activeParam, "sample_employee", "active", entityTypes).getInt("dimcount")
            + ", gender " + dimCount.getDimensionCountDyForBooleanOrEnum("combo", genderParam, "sample_employee", "gender", entityTypes).getInt("dimcount")
            + "; employee rows " + dimCount.getTableIdCount(SampleData.EMPLOYEE, "hr"));
        // The bonus params carry an isPrivacyField entry. It is printed beside the count so the
        // output shows how the field was classed.
        Map<String, String> bonusParam = dimCount.getDimensionParam("sample_employee", "bonus", "normal", null, entityTypes);
        System.out.println("Dimension count of the encrypted bonus (privacy field " + bonusParam.get("isPrivacyField") + "): "
            + dimCount.getDimensionCountDy(bonusParam).getInt("dimcount"));

        // One reference line is saved for report 100 under key 300, then the first entry read back
        // by 300 is printed field by field. The config holds only analysis object id "1". Each
        // legend lookup passes a field, a control type, a kind and, for the department only, a
        // base data entity, together with the raw value to show.
        ReferenceLineInfo target = new ReferenceLineInfo();
        target.setDn(new LocaleString("Target"));
        target.setVm("fixed");
        target.setLs(new String[]{"dashed", "#ff0000"});
        target.setFv("5500");
        target.setDc(new String[]{"name", "value"});
        RptReferenceLineService refLines = RptReferenceLineService.getInstance();
        refLines.saveRefLineConfig(100L, 300L, Arrays.asList(target));
        ReferenceLineInfo stored = refLines.queryRefLineConfig(300L).get(0);
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        config.setAssignObj(new AssignObjInfo());
        config.getAssignObj().setAnObj(new AssignObjInfo.AnObj());
        config.getAssignObj().getAnObj().setId("1");
        System.out.println("Reference line: " + stored.getDn().getLocaleValue() + " at " + stored.getFv() + ", " + stored.getLs()[0]
            + " " + stored.getLs()[1] + ", shows " + Arrays.toString(stored.getDc())
            + "; legend gender 2 = " + refLines.getRefFieldDisplayName(SampleCalculation.legend("gender", "combo", "normal", null), config, "2")
            + ", dept 12 = " + refLines.getRefFieldDisplayName(SampleCalculation.legend("dept.name", "basedata", "basedata", "sample_dept"), config, "12")
            + ", employee 3 = " + refLines.getRefFieldDisplayName(SampleCalculation.legend("name", "text", "normal", null), config, "3")
            + ", active 1 = " + refLines.getRefFieldDisplayName(SampleCalculation.legend("active", "checkbox", "normal", null), config, "1"));

        // For each chart, assembleReportField is called on the query before adaptChartData fills
        // the chart result of a freshly computed report, with the same adapter type used for both
        // calls. The bar uses type "2" and a top-N of 2 by descending headcount. The pie below
        // uses type "4" and a plain descending sort. Each chart gets its own field, query and
        // compute() result, so settings on one never reach the other.
        FieldInfo headcount = SampleReport.field("headcount", "Headcount", "2");
        headcount.setTn(new TopNInfo("desc", 2));
        ReportQueryParamInfo barQuery = SampleReport.headcountByDepartment(headcount);
        ReportInfo barReport = SampleReport.compute();
        RptChartQueryAdapterFactory.getChartQueryAdapter("2").assembleReportField(barQuery);
        RptChartQueryAdapterFactory.getChartQueryAdapter("2").adaptChartData(barQuery, barReport);
        System.out.println("Bar chart, top 2 departments by headcount: " + ((RptBarChartResult) barReport.getChartResult()).getDataSet());
        FieldInfo pieHeadcount = SampleReport.field("headcount", "Headcount", "2");
        pieHeadcount.setSort("desc");
        ReportQueryParamInfo pieQuery = SampleReport.headcountByDepartment(pieHeadcount);
        ReportInfo pieReport = SampleReport.compute();
        RptChartQueryAdapterFactory.getChartQueryAdapter("4").assembleReportField(pieQuery);
        RptChartQueryAdapterFactory.getChartQueryAdapter("4").adaptChartData(pieQuery, pieReport);
        System.out.println("Pie chart: " + ((RptPieChartResult) pieReport.getChartResult()).getData().stream()
            .map(slice -> slice.getName() + "=" + slice.getValue()).collect(Collectors.toList()));
        // The first body row is appended 1000 times, always the same row object, so a body of n
        // rows becomes n + 1000. The pie adapter call is wrapped so that a ReportQueryBizException
        // prints the grown row count and its message instead of ending the run.
        ReportInfo tooBig = SampleReport.compute();
        for (int i = 0; i < 1000; i++) {
            tooBig.getBody().add(tooBig.getBody().get(0));
        }
        try {
            RptChartQueryAdapterFactory.getChartQueryAdapter("4").adaptChartData(pieQuery, tooBig);
        } catch (ReportQueryBizException refused) {
            System.out.println("Chart of " + tooBig.getBody().size() + " rows: " + refused.getMessage());
        }
        // These run after all the single calls above; searchData comes last because it starts and
        // stops the sample search index itself.
        jumps();
        calculations();
        searchData();
    }

    /**
     * Every report here comes from SampleCalculation.report. Its first argument is "1" for the
     * detail-style reports and "0" for the rest, followed by dimension, index and formula fields,
     * each with its position. RepCalculateService runs a report and rows() prints the resulting
     * DataSet under a header line. The first pass uses each report as built; the tail of the
     * method switches several of the same objects to AlgoX and runs them again.
     */
    private static void calculations() {
        // The salary sum sits at position 2 and sorts descending. One service instance serves both
        // calculate(1, 2) and count(0, 100), so both work on the same report.
        EntityPrimitiveIndexField salary = SampleCalculation.index("sample_employee.salary", "sum", 2);
        salary.setSortord("desc");
        ReportCalculateInfo detail = SampleCalculation.report("1", SampleCalculation.dimension("sample_employee.name", 0),
            SampleCalculation.dimension("sample_employee.dept.name", 1), salary);
        RepCalculateService detailService = new RepCalculateService(detail);
        System.out.println("Detail report by salary desc, rows 2-3: " + rows(detailService.calculate(1, 2))
            + ", count " + detailService.count(0, 100));
        ReportCalculateInfo filtered = SampleCalculation.report("1", SampleCalculation.dimension("sample_employee.name", 0),
            SampleCalculation.index("sample_employee.salary", "sum", 1));
        // The salary filter is the report's only QFilter, so only rows with a salary of 4500 or
        // more reach the calculation.
        filtered.setqFilterList(new ArrayList<>(Arrays.asList(new QFilter("sample_employee.salary", ">=", 4500))));
        System.out.println("Detail report filtered to salaries of 4500 or more: " + rows(new RepCalculateService(filtered).calculate(0, 100)));

        // The summary has four fields: department, salary sum, a count of ids and the formula
        // avgsalary, which divides salary by id. If the formula works on the two indexes before
        // it, a department whose salaries sum to 9000 with 2 ids yields 4500.
        ReportCalculateInfo summary = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
            SampleCalculation.index("sample_employee.salary", "sum", 1), SampleCalculation.countIndex("sample_employee.id", 2),
            SampleCalculation.formula("avgsalary", "sample_employee.salary / sample_employee.id", 3));
        // calculate and totalCalculate share one service instance here; the pivot below builds a
        // new instance for each call instead.
        RepCalculateService summaryService = new RepCalculateService(summary);
        System.out.println("Summary report by department: " + rows(summaryService.calculate(0, 100))
            + ", total " + rows(summaryService.totalCalculate(0, 100)));

        ReportCalculateInfo pivot = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
            SampleCalculation.index("sample_employee.salary", "sum", 1));
        // Gender becomes the column field, so salary sums are spread across department rows and
        // gender columns.
        pivot.setColumnFieldList(SampleCalculation.fields(SampleCalculation.dimension("sample_employee.gender", 0)));
        System.out.println("Pivot report, departments by gender: " + rows(new RepCalculateService(pivot).calculate(0, 100))
            + ", total " + rows(new RepCalculateService(pivot).totalCalculate(0, 100)));
        // The gender and salary objects are shared by the field list and the transpose config, so
        // the transpose refers to the very fields the report holds. The id count at position 3 is
        // not part of the transpose. calculate(1, 1) prints a one-row page.
        LatitudeField gender = SampleCalculation.dimension("sample_employee.gender", 1);
        EntityPrimitiveIndexField transposedSalary = SampleCalculation.index("sample_employee.salary", "sum", 2);
        ReportCalculateInfo transposed = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
            gender, transposedSalary, SampleCalculation.countIndex("sample_employee.id", 3));
        transposed.setTransposeConfigInfoList(SampleCalculation.transpose(gender, transposedSalary));
        System.out.println("Summary report with gender turned into columns, head count beside: "
            + rows(new RepCalculateService(transposed).calculate(0, 100)) + ", page 2: " + rows(new RepCalculateService(transposed).calculate(1, 1))
            + ", total " + rows(new RepCalculateService(transposed).totalCalculate(0, 100)));
        EntityPrimitiveIndexField salaryAsc = SampleCalculation.index("sample_employee.salary", "sum", 1);
        salaryAsc.setSortord("asc");
        ReportCalculateInfo sortedByIndex = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0), salaryAsc);
        System.out.println("Summary report by summed salary asc: " + rows(new RepCalculateService(sortedByIndex).calculate(0, 100)));
        // setAlgoX changes the same report object, so the two runs differ only in that flag.
        sortedByIndex.setAlgoX(true);
        System.out.println("AlgoX summary report by summed salary asc: " + rows(new RepCalculateService(sortedByIndex).calculate(0, 100)));
        ReportCalculateInfo averages = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
            SampleCalculation.index("sample_employee.bonus", "avg", 1));
        System.out.println("Average bonus by department (Bob has none): " + rows(new RepCalculateService(averages).calculate(0, 100))
            + ", total " + rows(new RepCalculateService(averages).totalCalculate(0, 100)));
        // Only the total is repeated under AlgoX, after the plain calculate and total above.
        averages.setAlgoX(true);
        System.out.println("AlgoX average bonus total: " + rows(new RepCalculateService(averages).totalCalculate(0, 100)));
        // Three indexes apply avg, max and min to the same salary field. The fourth is a preset
        // index named bonus, with the expression salary times 0.1 and the avg function.
        ReportCalculateInfo functions = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
            SampleCalculation.index("sample_employee.salary", "avg", 1), SampleCalculation.index("sample_employee.salary", "max", 2),
            SampleCalculation.index("sample_employee.salary", "min", 3), SampleCalculation.preset("bonus", "\"sample_employee.salary\" * 0.1", "avg", 4));
        // All three salary indexes name the same field, so the max and min indexes get unique keys
        // of their own to tell their columns apart.
        functions.getRowFieldList().get(2).setUniqueKey("salarymax");
        functions.getRowFieldList().get(3).setUniqueKey("salarymin");
        System.out.println("Summary report, avg, max and min salary and a preset index, a 10% bonus (preset indexes average): "
            + rows(new RepCalculateService(functions).calculate(0, 100)));
        // The department and gender detail is run as built and then with AlgoX. The AlgoX flag is
        // set on the same report object.
        LatitudeField detailGender = SampleCalculation.dimension("sample_employee.gender", 1);
        EntityPrimitiveIndexField detailSalary = SampleCalculation.index("sample_employee.salary", "sum", 2);
        ReportCalculateInfo detailTransposed = SampleCalculation.report("1", SampleCalculation.dimension("sample_employee.dept.name", 0),
            detailGender, detailSalary);
        detailTransposed.setTransposeConfigInfoList(SampleCalculation.transpose(detailGender, detailSalary));
        System.out.println("Detail report with gender turned into columns: " + rows(new RepCalculateService(detailTransposed).calculate(0, 100)));
        detailTransposed.setAlgoX(true);
        System.out.println("AlgoX detail report with gender turned into columns: " + rows(new RepCalculateService(detailTransposed).calculate(0, 100)));
        System.out.println("Summary report count: " + new RepCalculateService(summary).count(0, 100));
        // A summary report with no fields at all is run, and a KDBizException from it is caught
        // and its message printed.
        try {
            new RepCalculateService(SampleCalculation.report("0")).calculate(0, 100);
        } catch (KDBizException refused) {
            System.out.println("A report with no fields: " + refused.getMessage());
        }
        // These three run before the AlgoX switch below, so they see summary and detail as first
        // built. concurrencyAndLog also leaves the concurrency-limit and record flags set on
        // summary, and these carry into the AlgoX summary run.
        concurrencyAndLog(summary);
        pagedQueryCache(detail);
        adminOrgSummary();

        // Reports already run above get the AlgoX flag and are run again for comparison. The
        // detail uses the same calculate(1, 2) page as its first run.
        detail.setAlgoX(true);
        summary.setAlgoX(true);
        pivot.setAlgoX(true);
        System.out.println("AlgoX detail: " + rows(new RepCalculateService(detail).calculate(1, 2)));
        RepCalculateService summaryX = new RepCalculateService(summary);
        System.out.println("AlgoX summary: " + rows(summaryX.calculate(0, 100)) + ", total " + rows(summaryX.totalCalculate(0, 100)));
        System.out.println("AlgoX pivot: " + rows(new RepCalculateService(pivot).calculate(0, 100))
            + ", total " + rows(new RepCalculateService(pivot).totalCalculate(0, 100)));
        ReportCalculateInfo virtual = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
            SampleCalculation.index("sample_employee.salary", "sum", 1));
        // The report is pointed at analysis object relation 4 with report id 0. It runs plain
        // first and then with AlgoX.
        virtual.setAnObjRelId(4L);
        virtual.setReportId(0L);
        System.out.println("Virtual-entity summary: " + rows(new RepCalculateService(virtual).calculate(0, 100)));
        virtual.setAlgoX(true);
        System.out.println("AlgoX virtual-entity summary: " + rows(new RepCalculateService(virtual).calculate(0, 100)));
        transposed.setAlgoX(true);
        System.out.println("AlgoX summary with gender turned into columns: " + rows(new RepCalculateService(transposed).calculate(0, 100))
            + ", total " + rows(new RepCalculateService(transposed).totalCalculate(0, 100)));
    }

    /**
     * With the permits property at "1" for the summary scene, this method takes that single permit
     * itself before calculating. The summary run then finds it taken, and a KDBizException is
     * printed if thrown. After the release, the same summary runs again for its first row only.
     */
    private static void concurrencyAndLog(ReportCalculateInfo summary) {
        String scene = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_SUMM";
        System.setProperty("limiter." + scene + ".permits", "1");
        summary.setConcurrencyLimit(true);
        summary.setRecordCalRecord(true);
        String held = ConcurrencyLimiterUtil.getConcurrentID(scene, "RPT_CAL");
        try {
            new RepCalculateService(summary).calculate(0, 100);
        } catch (KDBizException busy) {
            System.out.println("Summary report while its one permit is held: " + busy.getMessage());
        }
        ConcurrencyLimiterUtil.release(held);
        System.out.println("Summary report once the permit is free: " + rows(new RepCalculateService(summary).calculate(0, 1)));
        HRBaseServiceHelper log = new HRBaseServiceHelper("hrptmc_rptcallog");
        // Polls the calculation log up to 50 times at 100 ms, about 5 seconds, until it holds at
        // least 2 entries, one for each attempt above. Entries are sorted before printing so their
        // order is stable from run to run.
        for (int wait = 0; wait < 50 && log.loadDynamicObjectArray(null).length < 2; wait++) {
            sleep(100);
        }
        System.out.println("Calculation log: " + Arrays.stream(log.loadDynamicObjectArray(null)).map(entry -> entry.getString("calschema")
            + " " + entry.getString("scenecode") + " " + entry.getString("calresult")).sorted().collect(Collectors.toList()));
        // The permits property is cleared so later runs on this scene are not held to one permit.
        System.clearProperty("limiter." + scene + ".permits");
    }

    /**
     * Three runs use the same org-report builder: own figures only, rolled up the tree, and a flat
     * list. The flat list turns the tree off, selects orgs 11 and 12 and asks for the second page
     * of size 1.
     */
    private static void adminOrgSummary() {
        ReportCalculateInfo own = SampleCalculation.orgReport(false);
        System.out.println("Admin-org summary, each org's own figures: " + rows(new RepCalculateService(own).calculate(0, 100)));
        ReportCalculateInfo rolledUp = SampleCalculation.orgReport(true);
        System.out.println("Admin-org summary, rolled up the tree: " + rows(new RepCalculateService(rolledUp).calculate(0, 100)));
        ReportCalculateInfo flat = SampleCalculation.orgReport(true);
        flat.getAdminOrgSummaryInfo().setTreeShow(false);
        flat.getAdminOrgSummaryInfo().setOriginalSelectAdminOrgIds(new ArrayList<>(Arrays.asList(11L, 12L)));
        System.out.println("Admin-org summary of East and West with sub-orgs, flat, page 2: " + rows(new RepCalculateService(flat).calculate(1, 1)));
        // diskcache.path points at the temp directory before the cache run labelled "disk". The
        // property is not cleared, so it stays set for the rest of the run.
        System.setProperty("diskcache.path", System.getProperty("java.io.tmpdir"));
        orgResultCache("disk");
    }

    /** The rolled-up org tree, cached by the configured cache, read back and cleaned. */
    private static void orgResultCache(String cache) {
        // The report's own page id keys the cache for the build, every read and the final clean.
        // The cache argument only labels the output, and the cache used follows whatever system
        // properties are set when this is called.
        ReportCalculateInfo rolledUp = SampleCalculation.orgReport(true);
        String pageId = rolledUp.getPageId();
        AdminOrgSummaryInfo orgs = rolledUp.getAdminOrgSummaryInfo();
        AdminOrgCalHelper.buildReportResult(rolledUp, pageId, new RepCalculateService(rolledUp).calculate(0, 100));
        ReportResult cached = null;
        // Sleeps before each read and stops at the first non-null result, or after 50 tries of 100
        // ms.
        for (int wait = 0; wait < 50 && cached == null; wait++) {
            sleep(100);
            cached = AdminOrgCalHelper.getCacheCalResult(pageId, orgs);
        }
        // The salary column is found by name in the cached row meta, then read from the root's row
        // data and from each child's.
        int salary = cached.getRowMeta().getFieldIndex("sample_staff.salary");
        CalResult root = cached.getCalResultList().get(0);
        System.out.println("Org result cached on " + cache + ": " + root.getOrgName() + " " + root.getRowData()[salary] + ", under it "
            + root.getChildResultList().stream().map(child -> child.getOrgName() + " " + child.getRowData()[salary]).collect(Collectors.toList()));
        // After the clean, the same page id is read again and the result printed.
        AdminOrgCalHelper.cleanCalResultCache(pageId);
        System.out.println("Org result on " + cache + " after cleanCalResultCache: " + AdminOrgCalHelper.getCacheCalResult(pageId, orgs));
    }

    private static void pagedQueryCache(ReportCalculateInfo detail) {
        // The page cache is named "report-page-cache" and is shared by the sample query cache and
        // the clearCache call below. Page 1 is two rows from offset 0; the wait below then gives
        // batches up to 5 seconds to appear before page 2 is read.
        IPageCache pageCache = new PageCache("report-page-cache");
        SampleQueryCache report = new SampleQueryCache(detail, pageCache);
        System.out.println("Paged detail report, page 1: " + rows(report.page(0, 2)));
        for (int wait = 0; wait < 50 && report.cachedBatches().isEmpty(); wait++) {
            sleep(100);
        }
        System.out.println("Batches cached after page 1: " + report.cachedBatches().size() + "; page 2, read from them: "
            + rows(report.page(2, 2)));
        AbstractReportQueryCacheService.clearCache(pageCache);
        System.out.println("Batches cached after clearCache: " + report.cachedBatches().size());
    }

    /**
     * Restores the thread's interrupt flag instead of dropping it; callers keep polling either
     * way.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The first entry is the field names joined by "|", and each row follows in the same column
     * order. String.valueOf turns null into "null", so names a, b and a row (x, null) give "a|b"
     * and "x|null".
     */
    private static List<String> rows(DataSet dataSet) {
        String[] names = dataSet.getRowMeta().getFieldNames();
        List<String> rows = new ArrayList<>(Collections.singletonList(String.join("|", names)));
        for (Row row : dataSet) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                values.add(String.valueOf(row.get(i)));
            }
            rows.add(String.join("|", values));
        }
        return rows;
    }

    /**
     * The try/finally stops the index and clears adminOrgCacheConfig even when a query throws.
     * Offsets 0 and 2 with size 2 are two pages on the same service instance; the counts pass -1,
     * -1.
     */
    private static void searchData() {
        SampleSearchIndex.start();
        try {
            QFilter atLeast4500 = new QFilter("sample_employee.salary", ">=", 4500);
            EsQueryService search = new EsQueryService(SampleSearchIndex.context(atLeast4500, "desc"));
            System.out.println("Search data, salary >= 4500 by salary desc: page 1 " + names(search.query4ListMap(0, 2))
                + ", page 2 " + names(search.query4ListMap(2, 2)) + ", count " + search.queryDataCount(-1, -1)
                + ", DataSet rows " + search.query4DataSet().count("rptdbsortidx", false));
            // The entry date field name carries the suffix "!snyq" exactly as given. The list rows
            // print the first three FIELDS entries.
            QFilter firstQuarter = new QFilter(SampleSearchIndex.ENTRY_DATE + "!snyq", "=", "2024-Q1");
            System.out.println("Search list of those who entered in 2024-Q1, stored ids and item values shown as names: "
                + new EsQueryService(SampleSearchIndex.context(firstQuarter, "asc")).query4ListMap(0, 10).stream()
                .map(row -> row.get(SampleSearchIndex.FIELDS[0]) + " " + row.get(SampleSearchIndex.FIELDS[1]) + " "
                    + row.get(SampleSearchIndex.FIELDS[2])).collect(Collectors.toList()));
            // Dimension rows hold objects whose value is read through getValue(); the distinct
            // count comes from the same service instance.
            DimEsQueryService departments = new DimEsQueryService(SampleSearchIndex.context(null, "asc"));
            System.out.println("Search dimension data, departments: " + departments.queryDimensionData().stream()
                .map(row -> row.get(SampleSearchIndex.FIELDS[2]).getValue()).collect(Collectors.toList())
                + ", distinct count " + departments.queryDataCount(-1, -1));
            System.out.println("Search rows of the first 2 departments by salary asc: "
                + names(new DimEsQueryService(SampleSearchIndex.context(null, "asc")).query4ListMap(0, 2)));
            // Field names pass through replaceSpecChar before reaching the storage calls. The
            // gender QFilter is converted to an EsFilterField, and the sort is on the department
            // with false as its flag. queryListData is asked for the name field only, from offset
            // 1, size 2.
            RptCenterEsStorage storage = new RptCenterEsStorage();
            List<EsFilterField> filters = Arrays.asList(EsQueryUtil.convertQFilter(new QFilter("sample_employee.gender", "=", "1")));
            String dept = ReportEsServiceHelper.replaceSpecChar(SampleSearchIndex.FIELDS[2]);
            SortField[] byDept = {new SortField(dept, false)};
            System.out.println("Report-centre storage, men: count " + storage.count(SampleSearchIndex.INDEX, filters)
                + ", department ids " + storage.distinctQuery(SampleSearchIndex.INDEX, filters, Arrays.asList(dept), -1, null, byDept).getDataList()
                + ", distinct count " + storage.distinctQueryCount(SampleSearchIndex.INDEX, filters, Arrays.asList(dept), null).getCount()
                + ", list from the 2nd by department desc " + names(storage.queryListData(SampleSearchIndex.INDEX,
                    new String[]{ReportEsServiceHelper.replaceSpecChar(SampleSearchIndex.FIELDS[0])}, filters, byDept, 1, 2)));
            ReportCalculateInfo onIndex = SampleCalculation.report("0", SampleCalculation.dimension("sample_employee.dept.name", 0),
                SampleCalculation.index("sample_employee.salary", "sum", 1));
            // The summary is pointed at the sample index with a limit of 100000. The paged runs
            // below share one service instance for both pages and the count.
            onIndex.setEsQuery(true);
            onIndex.setEsIndex(SampleSearchIndex.INDEX);
            onIndex.setEsLimit(100000);
            System.out.println("Summary report on the search data: " + rows(new RepCalculateService(onIndex).calculate(0, 100)));
            RepCalculateService paged = new RepCalculateService(onIndex);
            System.out.println("Summary report on the search data by pages of 2: " + rows(paged.calculate(0, 2)) + ", "
                + rows(paged.calculate(2, 2)) + ", count " + paged.count(0, 2));
            // adminOrgCacheConfig is set to "ES" before the cache run labelled "the search index",
            // and cleared in the finally block.
            System.setProperty("adminOrgCacheConfig", "ES");
            orgResultCache("the search index");
        } finally {
            System.clearProperty("adminOrgCacheConfig");
            SampleSearchIndex.stop();
        }
    }

    private static List<Object> names(List<Map<String, Object>> rows) {
        // Looks up the raw name field first and falls back to its escaped form, since rows from
        // queryListData use the escaped name given there. getOrDefault returns the fallback only
        // when the raw key is absent; a raw key present with a null value yields null.
        return rows.stream().map(row -> row.getOrDefault(SampleSearchIndex.FIELDS[0],
            row.get(ReportEsServiceHelper.replaceSpecChar(SampleSearchIndex.FIELDS[0])))).collect(Collectors.toList());
    }

    private static void jumps() {
        // Two configs are saved for report 100 under key 300. The gender jump goes to report "101"
        // within the same analysis object. The department jump goes to "102" across analysis
        // objects, mapping dept.name to sample_dept.name.
        ReportJumpConfigService jumps = ReportJumpConfigService.getInstance();
        jumps.saveReportJumpConfig(100L, 300L, Arrays.asList(
            jump("sample_employee.gender", "101", true, "sample_employee.gender", "sample_employee.gender"),
            jump("sample_employee.dept.name", "102", false, "sample_employee.dept.name", "sample_dept.name")));
        List<ReportJumpConfigBo> stored = jumps.queryReportJumpConfig(300L);
        System.out.println("Jump configs: " + stored.stream().map(config -> config.getRuleGroup() + " -> report "
            + config.getJumpReportId()).collect(Collectors.toList()));

        ReportManageConfigInfo config = jumpSource(stored);
        // Clicked cell values are JSON strings with a "value" entry, one per rule group. The
        // salary > 4000 filter stands for the source report's current filters.
        Map<String, String> clicked = new HashMap<>();
        clicked.put("sample_employee.gender", "{\"value\":\"Female\"}");
        clicked.put("sample_employee.dept.name", "{\"value\":\"R&D\"}");
        List<QFilter> where = new ArrayList<>(Arrays.asList(new QFilter("sample_employee.salary", ">", 4000)));
        System.out.println("Cell click on gender opens: " + opened(jumps.clickLink("sample_employee.gender",
            Arrays.asList(clicked), config, where)));
        // Only the gender config is left on the report before the chart click, and an empty
        // StringBuilder is passed along with it.
        config.getReportConfig().setReportJumpConfigList(stored.subList(0, 1));
        System.out.println("Chart click on Female opens: " + opened(jumps.chartClickLink(
            Collections.singletonMap("sample_employee.gender", "Female"), config, where, new StringBuilder())));
        // Eve is inserted with only an id and a name, so her gender is empty for the empty-gender
        // click. She is deleted right after so later steps see the original rows.
        DB.execute(null, "insert into sample_employee (id, name) values (9, 'Eve')", null);
        System.out.println("Chart click on an empty gender opens the employee list with: " + openedNames(jumps.chartClickLink(
            Collections.singletonMap("sample_employee.gender", ""), config, new ArrayList<>(), new StringBuilder())));
        DB.execute(null, "delete from sample_employee where id = 9", null);

        // Only the department config remains, and the filter is the department id 12.
        config.getReportConfig().setReportJumpConfigList(stored.subList(1, 2));
        List<QFilter> deptWhere = new ArrayList<>(Arrays.asList(new QFilter("sample_employee.dept.id", "=", 12L)));
        System.out.println("Cell click on a department opens, across analysis objects: " + opened(jumps.clickLink(
            "sample_employee.dept.name", Arrays.asList(clicked), config, deptWhere)));
        FilterBo gender = new FilterBo();
        gender.setFieldAlias("sample_employee.gender");
        gender.setFieldName(new LocaleString("Gender"));
        gender.setFilterType(FilterType.ENUM.getValue());
        // The gender filter is of type ENUM. The first returned entry's target field range for
        // report 101 is printed.
        System.out.println("Fields of the employee list a gender filter can map to: " + ReportCrossAnObjJumpService.getInstance()
            .queryJumpReportFields(101L, Arrays.asList(gender)).get(0).getTargetFieldSelectRange());
        // Configs are deleted by report 100 and then queried by key 300, so the printed size shows
        // whether the delete reached them.
        jumps.deleteReportJumpConfig(100L);
        System.out.println("Jump configs after delete: " + jumps.queryReportJumpConfig(300L).size());
    }

    /**
     * Builds one config with carryFilter always true. It holds a single rule of type "field" and a
     * single field-map entry, both from source to target.
     */
    public static ReportJumpConfigBo jump(String ruleGroup, String jumpReportId, boolean sameAnObj, String source, String target) {
        ReportJumpConfigBo jump = new ReportJumpConfigBo();
        jump.setRuleGroup(ruleGroup);
        jump.setJumpReportId(jumpReportId);
        jump.setJumpSameAnObj(sameAnObj);
        jump.setCarryFilter(true);
        ReportJumpConfigBo.ReportJumpRuleEntryBo rule = new ReportJumpConfigBo.ReportJumpRuleEntryBo();
        rule.setType("field");
        rule.setSourceField(source);
        rule.setTargetField(target);
        jump.setJumpRuleEntry(Arrays.asList(rule));
        ReportJumpConfigBo.ReportJumpFieldMapEntryBo map = new ReportJumpConfigBo.ReportJumpFieldMapEntryBo();
        map.setSourceField(source);
        map.setTargetField(target);
        jump.setJumpFieldMapEntry(Arrays.asList(map));
        return jump;
    }

    /** The employee report as its designer holds it: analysis object 1, a department filter. */
    public static ReportManageConfigInfo jumpSource(List<ReportJumpConfigBo> jumpConfigs) {
        // Analysis object id "1" and the query fields loaded for 1L agree. Group fields and
        // columns are empty lists rather than null, and the only filter is the department as base
        // data.
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        config.setAssignObj(new AssignObjInfo());
        config.getAssignObj().setAnObj(new AssignObjInfo.AnObj());
        config.getAssignObj().getAnObj().setId("1");
        config.getAssignObj().setQueryFields(AnalyseObjectService.getInstance().queryAndAssembleQueryFields(1L));
        config.getAssignObj().setAnObjGroupFields(new ArrayList<>());
        config.setColumns(new ArrayList<>());
        FilterBo department = new FilterBo();
        department.setFieldAlias("sample_employee.dept.name");
        department.setFilterType(FilterType.BASE_DATA.getValue());
        config.setFilter(Arrays.asList(department));
        config.setReportConfig(new ReportConfigInfo());
        config.getReportConfig().setReportJumpConfigList(jumpConfigs);
        return config;
    }

    /** The report a show parameter opens and the filters that the opened report reads from it. */
    public static String opened(FormShowParameter showParameter) {
        // A click that opens nothing prints "nothing" instead of failing on the null parameter.
        if (showParameter == null) {
            return "nothing";
        }
        RptFilterInfo filters = new RptFilterInfo();
        // The supplier hands the show parameter to addJumpQFilters, which fills the filter info.
        // The report name comes from the parameter's "reportName" custom param.
        ReportJumpConfigService.getInstance().addJumpQFilters(filters, () -> showParameter);
        return showParameter.getCustomParam("reportName") + " filtered by " + filters.getWhereQFilter();
    }

    /** The names on the employee list that a jump opens, with the filters it carries. */
    public static List<String> openedNames(FormShowParameter showParameter) {
        // Unlike opened, there is no null check here. The carried filters become the filter list
        // of a "1" report listing employee names, and each row's name is collected.
        RptFilterInfo filters = new RptFilterInfo();
        ReportJumpConfigService.getInstance().addJumpQFilters(filters, () -> showParameter);
        ReportCalculateInfo list = SampleCalculation.report("1", SampleCalculation.dimension("sample_employee.name", 0));
        list.setqFilterList(filters.getWhereQFilter());
        List<String> names = new ArrayList<>();
        new RepCalculateService(list).calculate(0, 100).forEach(row -> names.add(row.getString("sample_employee.name")));
        return names;
    }

    private static List<String> employees(QFilter filter) {
        // A null filter becomes a null array rather than an array holding null.
        QFilter[] filters = filter == null ? null : new QFilter[]{filter};
        return Arrays.stream(new HRBaseServiceHelper(SampleData.EMPLOYEE).queryOriginalArray("name", filters))
            .map(employee -> employee.getString("name")).collect(Collectors.toList());
    }

    private static void loadSample() {
        // The sample data loads first, then analysis object 1 and report 100, which is tied to it
        // through anobjid 1.
        SampleData.load();
        new HRBaseServiceHelper("hrptmc_analyseobject").saveOne(row("hrptmc_analyseobject", "id", 1L, "number", "emp", "name", "Employees"));
        new HRBaseServiceHelper("hrptmc_reportmanage").saveOne(
            row("hrptmc_reportmanage", "id", 100L, "number", "headcount", "name", "Headcount", "anobjid", 1L));
    }

    /**
     * Takes key/value pairs in turn: row("x", "id", 1L, "number", "emp") sets id to 1 and number
     * to "emp". An odd count throws ArrayIndexOutOfBoundsException at the last key, and a key that
     * is not a String throws ClassCastException.
     */
    private static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject dynamicObject = new DynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            dynamicObject.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dynamicObject;
    }
}
