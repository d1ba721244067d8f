/*
 * Checks ReportJumpConfigService: jump configs that are saved, listed and deleted, and the target
 * that a cell click or chart click opens. ReportExample builds the configs and the source report
 * config, and describes what a click would open. A click turns the clicked value into a filter on
 * the target and can carry the source's filters over. A jump to another analysis object renames
 * fields to the target's, and gives null when the target lacks one.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.example.ReportExample;
import kd.hr.hrptmc.example.SampleData;

public class ReportJumpConfigServiceTest {
    private final ReportJumpConfigService service = ReportJumpConfigService.getInstance();

    @BeforeClass
    public static void load() {
        SampleData.load();
    }

    /**
     * Each value of the clicked row is JSON text with a value key.
     */
    private static Map<String, String> clicked() {
        Map<String, String> row = new HashMap<>();
        row.put("No", "{\"value\":\"1\"}");
        row.put("sample_employee.gender", "{\"value\":\"Female\"}");
        row.put("sample_employee.dept.name", "{\"value\":\"R&D\"}");
        return row;
    }

    @Test
    public void savedConfigsComeBackInOrderWithTheirRulesAndGoOnDelete() {
        // Configs are queried by the second id and deleted by the first.
        service.saveReportJumpConfig(7L, 70L, Arrays.asList(
            ReportExample.jump("a", "101", true, "sample_employee.name", "sample_employee.name"),
            ReportExample.jump("b", "102", false, "sample_employee.dept.name", "sample_dept.name")));
        List<ReportJumpConfigBo> stored = service.queryReportJumpConfig(70L);
        assertEquals("a", stored.get(0).getRuleGroup());
        // Indexes follow the list order counted from 1, so the second config has 2.
        assertEquals(2, stored.get(1).getIndex());
        assertEquals("sample_dept.name", stored.get(1).getJumpRuleEntry().get(0).getTargetField());
        assertEquals("sample_employee.dept.name", stored.get(1).getJumpFieldMapEntry().get(0).getSourceField());
        assertTrue(stored.get(0).getCarryFilter());

        // Saving an empty list clears what was stored under 70.
        service.saveReportJumpConfig(7L, 70L, Collections.emptyList());
        assertTrue(service.queryReportJumpConfig(70L).isEmpty());
        // The queried objects are saved again under 71, so the check can show that the delete by 7
        // reaches them.
        service.saveReportJumpConfig(7L, 71L, stored);
        service.deleteReportJumpConfig(7L);
        assertTrue(service.queryReportJumpConfig(71L).isEmpty());
    }

    @Test
    public void aCellClickOpensTheTargetWithTheClickedValuesAndTheCarriedFilters() {
        ReportJumpConfigBo jump = ReportExample.jump("sample_employee.gender", "101", true, "sample_employee.gender", "sample_employee.gender");
        ReportManageConfigInfo config = ReportExample.jumpSource(Arrays.asList(jump));
        List<QFilter> where = new ArrayList<>(Arrays.asList(new QFilter("sample_employee.salary", ">", 4000)));
        // With carryFilter the source filter salary > 4000 is kept, and the clicked text Female
        // becomes gender = 2.
        assertEquals("Employee list filtered by [sample_employee.salary > 4000, sample_employee.gender = 2]",
            ReportExample.opened(service.clickLink("sample_employee.gender", Arrays.asList(clicked()), config, where)));

        jump.setCarryFilter(false);
        assertEquals("Employee list filtered by [sample_employee.gender = 2]",
            ReportExample.opened(service.clickLink("sample_employee.gender", Arrays.asList(clicked()), config, where)));
        // The name field has no jump config, so clicking it opens nothing.
        assertNull(service.clickLink("sample_employee.name", Arrays.asList(clicked()), config, where));
        jump.setJumpReportId("102");
        assertNull("a same-object jump to another object's report", service.clickLink("sample_employee.gender",
            Arrays.asList(clicked()), config, where));
    }

    @Test
    public void anEmptyClickedValueOpensTheRowsWithoutAValue() {
        ReportJumpConfigBo jump = ReportExample.jump("sample_employee.gender", "101", true, "sample_employee.gender", "sample_employee.gender");
        ReportManageConfigInfo config = ReportExample.jumpSource(Arrays.asList(jump));
        Map<String, String> emptyGender = clicked();
        emptyGender.put("sample_employee.gender", "{\"value\":\"\"}");
        // Eve is inserted with no gender, and the finally block removes her even when an assertion
        // fails, so the other tests see the sample rows unchanged.
        DB.execute(null, "insert into sample_employee (id, name) values (9, 'Eve')", null);
        try {
            assertEquals(Arrays.asList("Eve"), ReportExample.openedNames(service.clickLink("sample_employee.gender",
                Arrays.asList(emptyGender), config, new ArrayList<>())));
            // A chart click with an empty value selects the same rows.
            assertEquals(Arrays.asList("Eve"), ReportExample.openedNames(service.chartClickLink(
                Collections.singletonMap("sample_employee.gender", ""), config, new ArrayList<>(), new StringBuilder())));
        } finally {
            DB.execute(null, "delete from sample_employee where id = 9", null);
        }
    }

    @Test
    public void aJumpToAnotherAnalysisObjectMapsTheFiltersOrRefusesWhatTheTargetLacks() {
        ReportJumpConfigBo jump = ReportExample.jump("sample_employee.dept.name", "102", false, "sample_employee.dept.name", "sample_dept.name");
        ReportManageConfigInfo config = ReportExample.jumpSource(Arrays.asList(jump));
        List<QFilter> where = new ArrayList<>(Arrays.asList(new QFilter("sample_employee.dept.id", "=", 12L)));
        // The carried dept.id filter and the clicked department name are both renamed to the
        // target's sample_dept fields.
        assertEquals("Departments filtered by [sample_dept.id = 12, sample_dept.name = R&D]",
            ReportExample.opened(service.clickLink("sample_employee.dept.name", Arrays.asList(clicked()), config, where)));

        StringBuilder error = new StringBuilder();
        // The target has no gender field to map to, so the chart click gives null and writes a
        // message into error.
        assertNull(service.chartClickLink(Collections.singletonMap("sample_employee.gender", "Female"), config, where, error));
        assertTrue(error.length() > 0);

        // A filter left without a target keeps its name, and the map is rebuilt without a target.
        jump.getJumpFieldMapEntry().get(0).setTargetField(null);
        where = new ArrayList<>(Arrays.asList(new QFilter("sample_employee.dept.id", "=", 12L)));
        assertEquals("Departments filtered by [sample_employee.dept.id = 12, sample_dept.name = R&D]",
            ReportExample.opened(service.clickLink("sample_employee.dept.name", Arrays.asList(clicked()), config, where)));
        config.getFilter().get(0).setFieldName(new LocaleString("Department"));
        ReportCrossAnObjJumpService.getInstance().setJumpFieldMap(Arrays.asList(jump), config);
        // Rebuilding the map after the filter is renamed still finds no target for it.
        assertNull(jump.getJumpFieldMapEntry().get(0).getTargetField());
    }

    @Test
    public void aFixedValueRuleOnAGroupFieldGetsNoDisplayName() {
        // The rule is set to type value with 12 as its source; such a rule gets no display name,
        // and the method returns false.
        ReportJumpConfigBo jump = ReportExample.jump("g", "101", true, "12", "deptgroup");
        jump.getJumpRuleEntry().get(0).setType("value");
        ReportManageConfigInfo config = ReportExample.jumpSource(new ArrayList<>(Arrays.asList(jump)));
        assertFalse(service.setJumpRuleSourceFieldDisplayName(config.getReportConfig().getReportJumpConfigList(), config));
        assertNull(jump.getJumpRuleEntry().get(0).getSourceFieldDisplayName());
    }

    @Test
    public void clickedTextBecomesAValueOfTheFieldsType() {
        // The clicked text is converted to the field's type: 12 becomes a Long, true a Boolean, a
        // combo value stays a String, and empty text gives null.
        assertEquals(12L, service.transferValue("12", "long", "text", Collections.emptyList()));
        assertEquals(Boolean.TRUE, service.transferValue("true", "boolean", "text", Collections.emptyList()));
        assertEquals("Sales", service.transferValue("Sales", "string", "combo", Collections.emptyList()));
        assertNull(service.transferValue("", "integer", "text", Collections.emptyList()));
    }
}
