/*
 * Checks the static matchers of ReportQuerySchemeRuleService, each turning a query-scheme
 * comparison and its value text into a QFilter, or into null when the value gives nothing to
 * filter on. Base-data matching reads org rows saved through HRBaseServiceHelper, and date
 * matching builds period bounds in a given time zone. The assertions compare the filter's
 * toString, or its SQL with the bound parameters.
 */
package kd.hr.hrptmc.business.repdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

public class ReportQuerySchemeRuleServiceTest {

    /**
     * The same text goes in as both the value and the base-data id, so the matcher finds the ids
     * whichever of the two it reads.
     */
    private static QuerySchemeValueBo scheme(String fieldAlias, String compare, String value) {
        QuerySchemeFieldBo field = new QuerySchemeFieldBo();
        field.setFieldAlias(fieldAlias);
        QuerySchemeValueBo schemeValue = new QuerySchemeValueBo();
        schemeValue.setQuerySchemeFieldBo(field);
        schemeValue.setCompare(compare);
        schemeValue.setValue(value);
        schemeValue.setBaseDataId(value);
        return schemeValue;
    }

    /**
     * Parameters are formatted in Asia/Shanghai to match the zone given to matchDate, so the
     * expected text does not depend on the JVM's default zone; each parameter is cast to Date, so
     * a non-date one throws ClassCastException.
     */
    private static String bounds(QFilter filter) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        List<Object> params = new ArrayList<>();
        String sql = filter.toSql(params);
        StringBuilder text = new StringBuilder(sql);
        params.forEach(p -> text.append(" | ").append(format.format((Date) p)));
        return text.toString();
    }

    @Test
    public void adminOrgSelectionFiltersOnTheOrgsBoIdsWhenAllDataIsAsked() {
        HRBaseServiceHelper orgs = new HRBaseServiceHelper("haos_adminorghr");
        // Each pair is an org id and its boid: 9101 and 9102 share boid 9100, while 9201 has boid
        // 9200.
        for (long[] org : new long[][]{{9101L, 9100L}, {9102L, 9100L}, {9201L, 9200L}}) {
            DynamicObject row = orgs.generateEmptyDynamicObject();
            row.set("id", org[0]);
            row.set("boid", org[1]);
            orgs.saveOne(row);
        }
        // With true, the three ids become the two distinct boids 9100 and 9200, and the alias's
        // last segment becomes boid.
        QFilter filter = ReportQuerySchemeRuleService.matchBaseData(scheme("adminorg.name", "in", "9101,9102,9201"), true);
        assertEquals("adminorg.boid in (9100,9200)", filter.toString());
        // With false, the ids stay under dept.id, the empty item between the two commas is
        // dropped, and "=" with several values becomes an in list.
        assertEquals("dept.id in (9101,9201)",
            ReportQuerySchemeRuleService.matchBaseData(scheme("dept.name", "=", "9101,,9201"), false).toString());
        assertEquals("dept.id != 9101",
            ReportQuerySchemeRuleService.matchBaseData(scheme("dept.name", "!=", "9101,9201"), false).toString());
    }

    @Test
    public void dateValueGivesThePeriodItNamesInTheFieldsTimeZone() {
        TimeZoneInfo shanghai = new TimeZoneInfo();
        shanghai.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // A month value spans the whole month; 2024 is a leap year, so February ends on the 29th
        // at 23:59:59.
        assertEquals("((entrydate >= ?) and (entrydate <= ?)) | 2024-02-01 00:00:00 | 2024-02-29 23:59:59",
            bounds(ReportQuerySchemeRuleService.matchDate("entrydate", "=", "2024-02", null, shanghai)));
        assertEquals("((entrydate < ?) or (entrydate > ?)) | 2024-02-01 00:00:00 | 2024-02-29 23:59:59",
            bounds(ReportQuerySchemeRuleService.matchDate("entrydate", "!=", "2024-02", null, shanghai)));
        assertEquals("(entrydate < ?)", ReportQuerySchemeRuleService.matchDate("entrydate", "lesstoday", null, null, shanghai).toSql(new ArrayList<>()));
        assertEquals("(entrydate > ?)", ReportQuerySchemeRuleService.matchDate("entrydate", "greatertoday", null, null, shanghai).toSql(new ArrayList<>()));
        // A quarter value names three months, so "> 2024-Q2" means after the last second of June
        // 30.
        assertEquals("(entrydate > ?) | 2024-06-30 23:59:59",
            bounds(ReportQuerySchemeRuleService.matchDate("entrydate", ">", "2024-Q2", null, shanghai)));
        assertEquals("((entrydate >= ?) and (entrydate <= ?)) | 2024-03-05 00:00:00 | 2024-04-01 23:59:59",
            bounds(ReportQuerySchemeRuleService.matchDate("entrydate", "scope", "2024-03-05,2024-04-01", null, shanghai)));
        // An empty value, or text that is no date, gives null instead of a filter.
        assertNull(ReportQuerySchemeRuleService.matchDate("entrydate", "=", "", null, shanghai));
        assertNull(ReportQuerySchemeRuleService.matchDate("entrydate", "=", "not a date", null, shanghai));
    }

    @Test
    public void enumTextNumberAndBooleanValuesBecomeTheirFilters() {
        // With the multi-select flag, each value becomes its own like on the value wrapped in
        // commas, and the clauses are chained with and after 1=1.
        assertEquals("1=1 and (gender like %,1,%) and (gender like %,2,%)",
            ReportQuerySchemeRuleService.matchEnum("gender", "like", "1,2", true).toString());
        assertEquals("gender in (1,2)", ReportQuerySchemeRuleService.matchEnum("gender", "in", "1,,2", false).toString());
        assertEquals("name like %Li%", ReportQuerySchemeRuleService.matchText("name", "in", "Li").toString());
        assertEquals("age >= 18 and (age <= 30)", ReportQuerySchemeRuleService.matchNumber("age", "between", "18,30").toString());
        // Asking for both 0 and 1 leaves nothing to restrict, so the filter is only 1=1.
        assertEquals("1=1", ReportQuerySchemeRuleService.matchBoolean("ismanager", "=", "0,1").toString());
        assertEquals("ismanager != 1", ReportQuerySchemeRuleService.matchBoolean("ismanager", "!=", "1").toString());
    }
}
