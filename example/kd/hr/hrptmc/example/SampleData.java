/*
 * The sample analysis object that the example and the tests work on, as the platform would hold
 * it: an employee entity with a department base data, their tables in the store and their metadata;
 * and staff on a small admin-org tree.
 */
package kd.hr.hrptmc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class SampleData {
    public static final String EMPLOYEE = "sample_employee";
    public static final String DEPARTMENT = "sample_dept";
    public static final String STAFF = "sample_staff";
    /**
     * Set before any table or row is created, so later calls return at once and the create-table
     * statements, which have no existence check, run only once per loaded class.
     */
    private static boolean loaded;

    /**
     * Synchronized on the class, so concurrent first callers wait until the whole sample is in
     * place. The order is tables, then metadata, then rows, then the org sample, and finally the
     * reports that point at the analysis objects.
     */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Column names match the property names registered below, and each property maps to the
        // column of the same name.
        DB.execute(null, "create table " + DEPARTMENT + " (id bigint primary key, number varchar(50), name varchar(100))", null);
        DB.execute(null, "create table " + EMPLOYEE + " (id bigint primary key, name varchar(100), gender varchar(10),"
            + " active boolean, dept bigint, salary decimal(12,2), bonus decimal(12,2), entrydate timestamp)", null);
        BasedataEntityType department = new BasedataEntityType("sample_dept", DEPARTMENT, "hr");
        department.addProperty(new FieldProp("number", "number", String.class))
            .addProperty(new FieldProp("name", "name", String.class));
        // The dept property is base data on sample_dept, so a path such as
        // sample_employee.dept.name reaches the department's name through the stored id. Gender is
        // stored as the item value "1" or "2", not as the displayed name.
        MainEntityType employee = new MainEntityType("sample_employee", EMPLOYEE, "hr");
        employee.addProperty(new FieldProp("name", "name", String.class))
            .addProperty(new ComboProp("gender", "gender", Arrays.asList(new ValueMapItem("1", new LocaleString("Male")),
                new ValueMapItem("2", new LocaleString("Female")))))
            .addProperty(new FieldProp("active", "active", Boolean.class))
            .addProperty(new BasedataProp("dept", "dept", "sample_dept"))
            .addProperty(new FieldProp("salary", "salary", java.math.BigDecimal.class))
            .addProperty(new FieldProp("bonus", "bonus", java.math.BigDecimal.class))
            .addProperty(new FieldProp("entrydate", "entrydate", java.util.Date.class));
        // Both types are registered before any row of them is saved.
        EntityMetadataCache.register(department);
        EntityMetadataCache.register(employee);
        // The privacy configuration keeps the bonus encrypted.
        PrivacyCenterServiceHelper.registerEncryptField(employee.getProperty("bonus"));

        // Department ids 11 to 13 are the values the employees' dept column holds below.
        save(DEPARTMENT, 11L, "number", "D01", "name", "Sales");
        save(DEPARTMENT, 12L, "number", "D02", "name", "R&D");
        save(DEPARTMENT, 13L, "number", "D03", "name", "Finance");
        // Per department this gives 11: two staff with salaries 5000 + 4000 = 9000, 12: two with
        // 7000 + 6500 = 13500, and 13: one with 4500.
        save(EMPLOYEE, 1L, "name", "Ann", "gender", "2", "active", true, "dept", 11L, "salary", 5000, "bonus", 500,
            "entrydate", java.sql.Timestamp.valueOf("2023-11-20 09:00:00"));
        // No bonus pair is passed, so this row's bonus column stays unset.
        save(EMPLOYEE, 2L, "name", "Bob", "gender", "1", "active", true, "dept", 11L, "salary", 4000,
            "entrydate", java.sql.Timestamp.valueOf("2024-02-14 09:00:00"));
        // The only inactive employee. Nothing in this class filters on active, so sums over all
        // rows still include this salary.
        save(EMPLOYEE, 3L, "name", "Cid", "gender", "1", "active", false, "dept", 12L, "salary", 7000, "bonus", 700,
            "entrydate", java.sql.Timestamp.valueOf("2024-03-31 09:00:00"));
        // Same name as employee 1, so anything grouped by name alone merges these two rows.
        save(EMPLOYEE, 4L, "name", "Ann", "gender", "2", "active", true, "dept", 12L, "salary", 6500, "bonus", 650,
            "entrydate", java.sql.Timestamp.valueOf("2024-07-01 09:00:00"));
        save(EMPLOYEE, 5L, "name", "Dan", "gender", "1", "active", true, "dept", 13L, "salary", 4500, "bonus", 450,
            "entrydate", java.sql.Timestamp.valueOf("2024-05-10 09:00:00"));

        // Analysis object 1 reads the employees, 2 the departments; reports 101 and 102 are built on them.
        save("hrptmc_analyseobject", 1L, "number", "emp", "name", "Employees", "entitynumber", EMPLOYEE, "virtualentity", false);
        // Analysis objects 1, 2 and 4 are saved here; object 3 is saved inside orgSample.
        save("hrptmc_analyseobject", 2L, "number", "dept", "name", "Departments", "entitynumber", DEPARTMENT, "virtualentity", false);
        // The same value and name pairs as the gender ComboProp above, in the JSON form that query
        // field 52 carries as its data.
        String genders = "[{\"value\":\"1\",\"name\":{\"zh_CN\":\"Male\"}},{\"value\":\"2\",\"name\":{\"zh_CN\":\"Female\"}}]";
        // A second analysis object on the same employee entity, marked virtual. Its virtual-entity
        // row below ties it, through anobj 4, to a query service path.
        save("hrptmc_analyseobject", 4L, "number", "empvirtual", "name", "Employees by service", "entitynumber", EMPLOYEE,
            "virtualentity", true);
        save("hrptmc_virtualentity", 41L, "anobj", 4L, "number", EMPLOYEE, "queryservice", "hrptmc/sample/EmployeeQueryService",
            "summarybybatch", false);
        // Query fields 51 to 54 belong to analysis object 1 and field 55 to object 2. Each alias
        // is the entity number followed by the property path.
        save("hrptmc_anobjqueryfield", 51L, "anobj", 1L, "fieldalias", "sample_employee.name", "fieldname", "Name", "valuetype", "string",
            "complextype", "normal", "controltype", "text");
        save("hrptmc_anobjqueryfield", 52L, "anobj", 1L, "fieldalias", "sample_employee.gender", "fieldname", "Gender",
            "valuetype", "string", "complextype", "normal", "controltype", "combo", "data", genders);
        // Marked as base data, with basedatanum naming the department entity its values come from.
        save("hrptmc_anobjqueryfield", 53L, "anobj", 1L, "fieldalias", "sample_employee.dept.name", "fieldname", "Department",
            "valuetype", "string", "complextype", "basedata", "controltype", "basedata", "basedatanum", DEPARTMENT);
        save("hrptmc_anobjqueryfield", 54L, "anobj", 1L, "fieldalias", "sample_employee.salary", "fieldname", "Salary",
            "valuetype", "bigdecimal", "complextype", "normal", "controltype", "decimal");
        save("hrptmc_anobjqueryfield", 55L, "anobj", 2L, "fieldalias", "sample_dept.name", "fieldname", "Department",
            "valuetype", "string", "complextype", "normal", "controltype", "text");
        // Runs before the report rows, so analysis object 3 and the org tree exist by the time the
        // reports are saved.
        orgSample();
        save("hrptmc_reportmanage", 101L, "number", "emplist", "name", "Employee list", "anobjid", 1L);
        save("hrptmc_reportmanage", 102L, "number", "deptlist", "name", "Departments", "anobjid", 2L);
    }

    /**
     * A small admin-org tree (head office 10 with East 11 and West 12; West lab 13 under West), a staff
     * member or two on each, analysis object 3 on the staff, and the org structure service of the HR
     * org module, which the host registers.
     */
    @SuppressWarnings("unchecked")
    private static void orgSample() {
        // The staff table's org column holds an admin-org id, which the BasedataProp below
        // resolves against haos_adminorghr.
        DB.execute(null, "create table " + STAFF + " (id bigint primary key, name varchar(100), org bigint, salary decimal(12,2))", null);
        // Registered so that the staff type's org property can refer to this base data.
        EntityMetadataCache.register(new BasedataEntityType("haos_adminorghr", "haos_adminorghr", "haos"));
        MainEntityType staffType = new MainEntityType(STAFF, STAFF, "hr");
        staffType.addProperty(new FieldProp("name", "name", String.class)).addProperty(new BasedataProp("org", "org", "haos_adminorghr"))
            .addProperty(new FieldProp("salary", "salary", java.math.BigDecimal.class));
        EntityMetadataCache.register(staffType);
        // Each org's boid equals its id. The root's parentorg is 0, which matches no org, so the
        // path building in longNumber stops there.
        save("haos_adminorghr", 10L, "boid", 10L, "number", "O10", "name", "Head office", "parentorg", 0L);
        save("haos_adminorghr", 11L, "boid", 11L, "number", "O11", "name", "East", "parentorg", 10L);
        save("haos_adminorghr", 12L, "boid", 12L, "number", "O12", "name", "West", "parentorg", 10L);
        save("haos_adminorghr", 13L, "boid", 13L, "number", "O13", "name", "West lab", "parentorg", 12L);
        // Salary per org is 10: 3000, 11: 4000 + 5000 = 9000, 12: 6000 and 13: 7000. Summed with
        // sub-orgs, 12 gives 13000 and 10 gives 25000.
        Object[][] staff = {{"Eve", 10L, 3000}, {"Fay", 11L, 4000}, {"Gus", 11L, 5000}, {"Hal", 12L, 6000}, {"Ivy", 13L, 7000}};
        // Staff ids run 1 to 5 in their own table, in array order.
        for (int i = 0; i < staff.length; i++) {
            save(STAFF, i + 1L, "name", staff[i][0], "org", staff[i][1], "salary", staff[i][2]);
        }
        save("hrptmc_analyseobject", 3L, "number", "staff", "name", "Staff", "entitynumber", STAFF, "virtualentity", false);
        // Only params[0], the root id list, and params[3], the level, are read. The unchecked cast
        // of the list is why the method suppresses the warning.
        HRMServiceHelper.register("haos", "IHAOSStructProjectService", "queryStructInfoByProIdAndLevel", params -> orgStructure(
            (List<Long>) params[0], (Integer) params[3]));
    }

    /** The orgs under the roots, down to the level, each with its "!"-joined id path from the top org. */
    private static Map<String, Map<String, Object>> orgStructure(List<Long> rootIds, int level) {
        // All orgs are read on every call; the walk below works on these in-memory maps.
        List<Map<String, Object>> orgs = DB.query(null, "select boid, number, name, parentorg from haos_adminorghr", null, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> org = new HashMap<>();
                org.put("boid", rs.getLong(1));
                org.put("number", rs.getString(2));
                org.put("name", rs.getString(3));
                org.put("parentorg", rs.getLong(4));
                rows.add(org);
            }
            return rows;
        });
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        // Roots are matched by Long equality on boid, so the id list must hold Long values. An id
        // with no org gives an empty result.
        List<Map<String, Object>> current = orgs.stream().filter(org -> rootIds.contains(org.get("boid"))).collect(Collectors.toList());
        // Breadth first: depth 0 holds the roots, and each further depth adds their direct
        // children. For roots [10] and level 1 the result is 10, 11, 12; level 2 also brings in
        // 13. The loop ends early once a depth finds no children.
        for (int depth = 0; depth <= level && !current.isEmpty(); depth++) {
            List<Map<String, Object>> next = new ArrayList<>();
            for (Map<String, Object> org : current) {
                // The path is put into the same map objects held in orgs, and the result keeps
                // them in visiting order, keyed by boid as a string.
                org.put("structlongnumber", longNumber(orgs, org));
                result.put(String.valueOf(org.get("boid")), org);
                orgs.stream().filter(child -> child.get("parentorg").equals(org.get("boid"))).forEach(next::add);
            }
            current = next;
        }
        return result;
    }

    /**
     * Builds the path by recursing to the parent first. For example, 13 has parent 12, 12 has 10,
     * and 10's parent 0 is absent, so the result is "10!12!13". The parent chain must end at a
     * missing parent.
     */
    private static String longNumber(List<Map<String, Object>> orgs, Map<String, Object> org) {
        Map<String, Object> parent = orgs.stream().filter(other -> other.get("boid").equals(org.get("parentorg"))).findFirst().orElse(null);
        return parent == null ? String.valueOf(org.get("boid")) : longNumber(orgs, parent) + "!" + org.get("boid");
    }

    /**
     * keyValues alternate property name and value, so an odd count fails on the last index, and
     * every key must be a String. The id is set first, so an "id" pair would replace it.
     */
    private static void save(String table, long id, Object... keyValues) {
        DynamicObject row = new DynamicObject(table);
        row.set("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        new HRBaseServiceHelper(table).saveOne(row);
    }
}
