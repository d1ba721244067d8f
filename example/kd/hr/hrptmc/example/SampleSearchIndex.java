/*
 * Plays the platform's search side for the example: starts a search node inside this JVM on
 * loopback, points the storage at it through the hr.es.url setting, and indexes the sample
 * employees under the field names that the report centre writes (ReportEsServiceHelper).
 */
package kd.hr.hrptmc.example;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.center.servicehelper.ReportEsServiceHelper;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentType;

public class SampleSearchIndex {
    public static final String INDEX = "rpt_sample_employee";
    public static final String[] FIELDS = {"sample_employee.name", "sample_employee.gender", "sample_employee.dept.name",
        "sample_employee.salary"};
    /** Indexed beside the fields, for filters by its periods ("sample_employee.entrydate!snym" = "2024-03"). */
    public static final String ENTRY_DATE = "sample_employee.entrydate";
    private static ElasticsearchClusterRunner runner;

    public static synchronized void start() {
        if (runner != null) {
            return;
        }
        SampleData.load();
        runner = new ElasticsearchClusterRunner();
        // The node sends System.out and System.err to its own log; the example keeps printing to the console.
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            String basePath = Files.createTempDirectory("hrptmc-es").toString();
            runner.onBuild((index, settings) -> settings.put("discovery.type", "single-node").put("logger.level", "WARN"))
                .build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).basePath(basePath).clusterName("hrptmc"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setOut(out);
        System.setErr(err);
        runner.ensureYellow();
        System.setProperty("hr.es.url", "http://localhost:" + runner.getNode(0).settings().get("http.port"));
        runner.createIndex(INDEX, builder -> builder.setSettings(Settings.builder().put("index.max_result_window", 200000))
            .addMapping("_doc", "{\"dynamic_templates\":[{\"strings\":{\"match_mapping_type\":\"string\","
                + "\"mapping\":{\"type\":\"keyword\"}}}]}", XContentType.JSON));
        // As the report centre writes them: stored values (the department's id, the gender's item value, the entry date's time).
        List<Object[]> rows = DB.query(null, "select id, name, gender, dept, salary, entrydate from sample_employee order by id", null, rs -> {
                List<Object[]> result = new ArrayList<>();
                while (rs.next()) {
                    result.add(new Object[]{rs.getLong(1), rs.getString(2), rs.getString(3), rs.getLong(4), rs.getBigDecimal(5),
                        rs.getTimestamp(6).getTime()});
                }
                return result;
            });
        for (Object[] row : rows) {
            Map<String, Object> doc = new LinkedHashMap<>();
            for (int i = 0; i < FIELDS.length; i++) {
                doc.put(ReportEsServiceHelper.replaceSpecChar(FIELDS[i]), row[i + 1]);
            }
            doc.put(ReportEsServiceHelper.replaceSpecChar(ENTRY_DATE), row[5]);
            runner.insert(INDEX, String.valueOf(row[0]), JSON.toJSONString(doc));
        }
        runner.refresh();
    }

    public static synchronized void stop() {
        if (runner != null) {
            try {
                runner.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            runner.clean();
            runner = null;
        }
    }

    /** A query context over the sample index: its fields, one filter, and a sort on salary; stored values are shown as names. */
    public static HRComplexObjContext context(QFilter filter, String sortord) {
        HRComplexObjContext context = new HRComplexObjContext();
        List<HRComplexObjFieldInfo> fields = new ArrayList<>();
        for (String alias : FIELDS) {
            HRComplexObjFieldInfo field = new HRComplexObjFieldInfo(alias, alias);
            field.setDataType(alias.endsWith("salary") ? DataTypeEnum.BIGDECIMAL : DataTypeEnum.STRING);
            fields.add(field);
        }
        context.setComplexObjFieldInfoList(fields);
        context.setGroupFieldList(new ArrayList<>(Arrays.asList(fields.get(2))));
        context.setQfilterList(filter == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(filter)));
        SortFieldInfo sort = new SortFieldInfo();
        sort.setFieldAlias(FIELDS[3]);
        sort.setSortord(sortord);
        sort.setDataType(DataTypeEnum.BIGDECIMAL);
        context.setSortFieldInfoList(new ArrayList<>(Arrays.asList(sort)));
        context.setEsIndex(INDEX);
        context.setEsLimit(100000);
        context.setEntityNumber(SampleData.EMPLOYEE);
        return context;
    }
}
