/*
 * Checks how AnalyseDimCountService counts the distinct values of dimension fields on the sample
 * employee entity, with SampleData loaded once for the class. It covers plain, base data, checkbox
 * and combo fields, and encrypted fields counted through getDimensionCountDy. It also covers a
 * count already saved in the hrptmc_dimcount records and a table marked as big data. Tests that
 * write records delete them at the end, but a failing assertion skips that cleanup and leaves them
 * for later tests.
 */
package kd.hr.hrptmc.business.anobj;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.example.SampleData;

public class AnalyseDimCountServiceTest {
    /**
     * Entity number given to the service calls; getTableIdCount and the saved records use
     * SampleData.EMPLOYEE instead.
     */
    private static final String EMPLOYEE = "sample_employee";
    /**
     * Direct access to the saved dimension counts, used to plant and remove records around the
     * service.
     */
    private final HRBaseServiceHelper records = new HRBaseServiceHelper("hrptmc_dimcount");

    @BeforeClass
    public static void load() {
        SampleData.load();
    }

    /**
     * Builds a field's parameter map through the service itself, passing null as the fourth
     * argument and a fresh MainEntityTypeUtil on each call.
     */
    private Map<String, String> param(AnalyseDimCountService service, String fieldPath, String complexType) {
        return service.getDimensionParam(EMPLOYEE, fieldPath, complexType, null, new MainEntityTypeUtil());
    }

    @Test
    public void countsTheDistinctValuesOfEachKindOfDimension() {
        AnalyseDimCountService service = new AnalyseDimCountService();
        assertEquals(4, service.getDimensionCount(EMPLOYEE, "name", "normal"));
        // The same base data gives 3 distinct department names but 0 for dept.id, so the chosen
        // sub-field changes the count.
        assertEquals(3, service.getDimensionCount(EMPLOYEE, "dept.name", "basedata"));
        assertEquals(0, service.getDimensionCount(EMPLOYEE, "dept.id", "basedata"));
        // Checkbox and combo fields go through their own method, which returns a record whose
        // dimcount is 2 for each.
        assertEquals(2, service.getDimensionCountDyForBooleanOrEnum("checkbox", param(service, "active", "normal"), EMPLOYEE,
            "active", new MainEntityTypeUtil()).getInt("dimcount"));
        assertEquals(2, service.getDimensionCountDyForBooleanOrEnum("combo", param(service, "gender", "normal"), EMPLOYEE,
            "gender", new MainEntityTypeUtil()).getInt("dimcount"));
        // getTableIdCount on the sample table with the hr argument is expected to give 5.
        assertEquals(5, service.getTableIdCount(SampleData.EMPLOYEE, "hr"));
    }

    @Test
    public void anEncryptedFieldIsCountedThroughTheDataEngine() {
        AnalyseDimCountService service = new AnalyseDimCountService();
        Map<String, String> bonus = param(service, "bonus", "normal");
        // The privacy marker comes back as the string "true", not a Boolean, and the bonus field
        // still counts 4 values.
        assertEquals("true", bonus.get("isPrivacyField"));
        assertEquals(4, service.getDimensionCountDy(bonus).getInt("dimcount"));
        // Once the department's number field is registered as encrypted, the dept.number
        // parameters name the department entity itself, and the count is still 3.
        PrivacyCenterServiceHelper.registerEncryptField(new MainEntityTypeUtil().getMainEntityType(SampleData.DEPARTMENT).getAllFields().get("number"));
        Map<String, String> deptNumber = param(service, "dept.number", "basedata");
        assertEquals(SampleData.DEPARTMENT, deptNumber.get("entityNumber"));
        assertEquals(3, service.getDimensionCountDy(deptNumber).getInt("dimcount"));
    }

    @Test
    public void aStoredCountIsReturnedAsIsAndRecountedOncePerInstance() {
        QFilter salary = new QFilter("fieldname", "=", "salary");
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("tablename", SampleData.EMPLOYEE);
        record.set("fieldname", "salary");
        // The planted count of 99 is far above the real 5 salaries, so any recount shows up in the
        // result.
        record.set("dimcount", 99);
        record.set("isbigdatatable", false);
        records.saveOne(record);
        AnalyseDimCountService service = new AnalyseDimCountService();
        // getDimensionCount returns the saved 99 as it stands, without recounting.
        assertEquals(99, service.getDimensionCount(EMPLOYEE, "salary", "normal"));

        // getDimensionCountDy recounts to 5, and afterwards exactly one salary record still
        // exists, so the recount adds no duplicate.
        assertEquals(5, service.getDimensionCountDy(param(service, "salary", "normal")).getInt("dimcount"));
        assertEquals(1, records.count("hrptmc_dimcount", new QFilter[]{salary}));
        record.set("dimcount", 99);
        records.saveOne(record);
        // After 99 is saved again, the same instance returns it unchanged, because that instance
        // has already recounted once.
        assertEquals(99, service.getDimensionCountDy(param(service, "salary", "normal")).getInt("dimcount"));
        records.deleteByFilter(new QFilter[]{salary});
    }

    @Test
    public void aBigDataTableCountsAsUnbounded() {
        QFilter table = new QFilter("tablename", "=", SampleData.DEPARTMENT);
        // Old department records are removed first, so only the big data marker saved next matches
        // the table.
        records.deleteByFilter(new QFilter[]{table});
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("tablename", SampleData.DEPARTMENT);
        record.set("isbigdatatable", true);
        records.saveOne(record);
        // A table marked as big data makes getDimensionCount return Integer.MAX_VALUE, whatever
        // its real size.
        assertEquals(Integer.MAX_VALUE, new AnalyseDimCountService().getDimensionCount(EMPLOYEE, "dept.number", "basedata"));
        AnalyseDimCountService service = new AnalyseDimCountService();
        assertEquals(true, service.getDimensionCountDy(param(service, "dept.number", "basedata")).getBoolean("isbigdatatable"));
        // A fresh instance still returns Integer.MAX_VALUE after getDimensionCountDy has run, so
        // that call left the mark in place.
        assertEquals(Integer.MAX_VALUE, new AnalyseDimCountService().getDimensionCount(EMPLOYEE, "dept.number", "basedata"));
        records.deleteByFilter(new QFilter[]{table});
    }

    /**
     * Building parameters for a field the entity lacks throws KDBizException.
     */
    @Test(expected = KDBizException.class)
    public void anUnknownFieldIsRefused() {
        param(new AnalyseDimCountService(), "nosuchfield", "normal");
    }
}
