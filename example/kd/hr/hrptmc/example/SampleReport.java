/*
 * A summary report on the sample employees, as the platform's report form holds it: the design
 * (one department dimension, headcount and salary indexes) and the computed table it shows,
 * summed by the data engine from the sample tables.
 */
package kd.hr.hrptmc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;

public class SampleReport {
    /** Type "1" is a dimension, "2" an index. */
    public static FieldInfo field(String numberAlias, String name, String type) {
        FieldInfo field = new FieldInfo();
        field.setNumber(numberAlias);
        field.setNumberAlias(numberAlias);
        field.setDisplayName(new LocaleString(name));
        field.setType(type);
        return field;
    }

    /**
     * The department dimension is the row. The caller's headcount field and a salary index are the
     * columns.
     */
    public static ReportQueryParamInfo headcountByDepartment(FieldInfo headcount) {
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        config.setRows(new ArrayList<>(Arrays.asList(new RowFieldInfo(field("dept_name", "Department", "1")))));
        config.setColumns(new ArrayList<>(Arrays.asList(headcount, field("salary", "Salary", "2"))));
        config.setReportConfig(new ReportConfigInfo());
        WorkRptInfo workRpt = new WorkRptInfo();
        // A copy of the rows, so adding the columns here leaves the config's rows unchanged. The
        // work report lists the rows and then the columns in order: dept_name, headcount, salary.
        List<RowFieldInfo> workRows = new ArrayList<>(config.getRows());
        config.getColumns().forEach(column -> workRows.add(new RowFieldInfo(column)));
        workRpt.setRows(workRows);
        config.setCurWorkRpt(workRpt);
        ReportQueryParamInfo param = new ReportQueryParamInfo();
        param.setReportManageConfigInfo(config);
        return param;
    }

    /** The table the report form shows: a row per department with its headcount and salary total. */
    public static ReportInfo compute() {
        // Only dept and salary are read, and there is no filter, so inactive employees are counted
        // too.
        DataSet employees = new HRBaseServiceHelper(SampleData.EMPLOYEE).queryDataSet("sample", "dept,salary");
        DataSet departments = new HRBaseServiceHelper(SampleData.DEPARTMENT).queryDataSet("sample", "id,name");
        // Joins dept to department id, then groups by department name, counting rows as headcount
        // and summing salary. From the sample this gives Finance 1 and 4500, R&D 2 and 13500,
        // Sales 2 and 9000, ordered by name.
        DataSet summary = employees.join(departments).on("dept", "id").select(new String[]{"name", "salary"}).finish()
            .groupBy(new String[]{"name"}).count("headcount").sum("salary").finish().orderBy(new String[]{"name"});
        ReportInfo reportInfo = new ReportInfo();
        ReportHeadInfo head = new ReportHeadInfo();
        // The three head entries follow the order of the columns the summary selects, so each body
        // cell lines up under its header.
        head.setHf(Arrays.asList(new ReportHeadRowInfo("dept.name", "dept_name", "Department", "left"),
            new ReportHeadRowInfo("headcount", "headcount", "Headcount", "right"),
            new ReportHeadRowInfo("salary", "salary", "Salary", "right")));
        reportInfo.setHead(head);
        for (Row row : summary) {
            ReportBodyRowInfo bodyRow = new ReportBodyRowInfo();
            for (Object value : row.values()) {
                // Each value becomes its text in a cell of its own.
                bodyRow.addCell(new Object[]{value.toString()});
            }
            reportInfo.getBody().add(bodyRow);
        }
        return reportInfo;
    }
}
