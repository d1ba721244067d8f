/*
 * Plays the report form for the example: builds report definitions on the sample employees with
 * the module's own field classes, as the form hands them to RepCalculateService.
 */
package kd.hr.hrptmc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

public class SampleCalculation {

    public static LatitudeField dimension(String alias, int seq) {
        return prop(new LatitudeField(), alias, "string", seq);
    }

    public static EntityPrimitiveIndexField index(String alias, String calcFunction, int seq) {
        EntityPrimitiveIndexField field = prop(new EntityPrimitiveIndexField(), alias, "bigdecimal", seq);
        field.setCalcFunction(calcFunction);
        return field;
    }

    public static EntityPrimitiveIndexField countIndex(String alias, int seq) {
        EntityPrimitiveIndexField field = prop(new EntityPrimitiveIndexField(), alias, "long", seq);
        field.setCalcFunction("count");
        return field;
    }

    /** A preset index: its value on each row comes from its expression over the row's fields. */
    public static PresetIndexField preset(String alias, String expression, String calcFunction, int seq) {
        PresetIndexField field = new PresetIndexField();
        field.setFieldAlias(alias);
        field.setUniqueKey(alias);
        field.setFieldType("bigdecimal");
        field.setFieldSeq(seq);
        field.setPresetIndexInfo(expression);
        field.setCalcFunction(calcFunction);
        return field;
    }

    /** A calculated index: a formula over other indexes of the same row. */
    public static NonAggregateIndexField formula(String alias, String formula, int seq) {
        NonAggregateIndexField field = new NonAggregateIndexField();
        field.setFieldAlias(alias);
        field.setUniqueKey(alias);
        field.setFieldType("bigdecimal");
        field.setFieldSeq(seq);
        field.setCalcFormulaInfo(formula);
        field.setDependentFieldSet(new HashSet<>(Arrays.asList(formula.split(" [/*+-] "))));
        return field;
    }

    /** Turns the values of the dimensions into columns of the value fields. */
    public static List<TransposeConfigInfo> transpose(ReportField dimension, ReportField valueField) {
        TransposeConfigInfo config = new TransposeConfigInfo();
        config.setTransposeFieldList(fields(dimension));
        config.setTransposeFieldUniKeyList(new ArrayList<>(Arrays.asList(dimension.getUniqueKey())));
        config.setTransposeValueFieldList(fields(valueField));
        return new ArrayList<>(Arrays.asList(config));
    }

    /** A field of the employee analysis object as a reference line's legend shows it. */
    public static FieldInfo legend(String number, String controlType, String complexType, String baseDataNum) {
        FieldInfo legend = new FieldInfo();
        legend.setNumber(number);
        legend.setControlType(controlType);
        legend.setComplexType(complexType);
        legend.setEntityNumber(SampleData.EMPLOYEE);
        legend.setBaseDataNum(baseDataNum);
        return legend;
    }

    private static <T extends EntityPropField> T prop(T field, String alias, String type, int seq) {
        field.setFieldAlias(alias);
        field.setUniqueKey(alias);
        field.setPropFullPath(alias);
        field.setFieldType(type);
        field.setFieldComplexType(FieldComplexType.NORMAL);
        field.setFieldSeq(seq);
        return field;
    }

    /** A report of the given type ("1" detail, "0" summary) on the employee analysis object. */
    public static ReportCalculateInfo report(String reportType, ReportField... rowFields) {
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setReportType(reportType);
        info.setReportId(101L);
        info.setAnObjRelId(1L);
        info.setPageId("report-page-" + reportType);
        info.setRowFieldList(new ArrayList<>(Arrays.asList(rowFields)));
        info.setColumnFieldList(new ArrayList<>());
        return info;
    }

    public static List<ReportField> fields(ReportField... fields) {
        return new ArrayList<>(Arrays.asList(fields));
    }

    /** Salary by org on the staff sample, from the head office down; with includeSubOrg each org also sums its sub-orgs. */
    public static ReportCalculateInfo orgReport(boolean includeSubOrg) {
        ReportCalculateInfo orgReport = SampleCalculation.report("0", dimension("sample_staff.org.name", 0),
            index("sample_staff.salary", "sum", 1));
        orgReport.setReportId(0L);
        orgReport.setAnObjRelId(3L);
        orgReport.setPageId("org-report-page");
        AdminOrgSummaryInfo orgs = new AdminOrgSummaryInfo();
        orgs.setOriginalSelectAdminOrgIds(new ArrayList<>(Arrays.asList(10L)));
        orgs.setAdminOrgSelectField("sample_staff.org.id");
        orgs.setAdminOrgSelectFieldFullPath("sample_staff.org.id");
        orgs.setAdminOrgFieldAlias("sample_staff.org.name");
        orgs.setAdminOrgFieldFullPath("sample_staff.org.name");
        orgs.setAdminOrgFieldPrefix("sample_staff.org");
        orgs.setTreeShow(true);
        orgs.setIncludeSubOrg(includeSubOrg);
        orgReport.setAdminOrgSummaryInfo(orgs);
        return orgReport;
    }
}
