/*
 * Stand-in for the platform's analysis-object query: turns a query context into one SQL query on
 * the store. The main entity is joined with its related entities by their condition rows; a
 * field path "alias.prop.prop" starts at the entity of that alias (the main entity when the first
 * segment is no alias) and follows base-data properties into the base-data tables. The context's
 * filters, distinct flag and sort fields apply; with sort fields each row carries its position in
 * the column rptdbsortidx. Rows come back as they are stored: grouping is left to the caller; a
 * summary query (mode 2) pages and counts by distinct group values in the order of their first row,
 * a page holding all their rows.
 */
package kd.hr.hbp.business.service.complexobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.SqlEngine;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.common.model.complexobj.HRComplexObjConditionRow;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;

public abstract class AbstractReportQueryPlan implements IReportQueryPlan {
    public static final String SORT_INDEX = "rptdbsortidx";
    protected final HRComplexObjContext context;
    private final Map<String, String> entityOfAlias = new HashMap<>();
    /** The alias of the base-data table joined on each reference column, and the joins' SQL. */
    private final Map<String, String> baseDataAliases = new HashMap<>();
    private final StringBuilder baseDataJoins = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    protected AbstractReportQueryPlan(HRComplexObjContext context) {
        this.context = context;
    }

    public HRComplexObjContext getContext() {
        return context;
    }

    private static String table(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        return type == null ? entityNumber : type.getAlias();
    }

    /** The SQL column of a field path. */
    private String column(String path) {
        String[] segments = path.split("\\.");
        int i = entityOfAlias.containsKey(segments[0]) && segments.length > 1 ? 1 : 0;
        String alias = i == 1 ? segments[0] : context.getEntityNumber();
        String entity = entityOfAlias.get(alias);
        for (; i < segments.length; i++) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            DynamicProperty property = type == null ? null : type.getProperty(segments[i]);
            String column = alias + "." + (property == null ? segments[i] : property.getAlias());
            boolean idOfBaseData = i + 2 == segments.length && "id".equals(segments[i + 1]);
            if (i + 1 == segments.length || !(property instanceof BasedataProp) || idOfBaseData) {
                return column;
            }
            String baseEntity = ((BasedataProp) property).getBaseEntityId();
            alias = baseDataAliases.computeIfAbsent(column, reference -> {
                String joinAlias = "bd" + baseDataAliases.size();
                baseDataJoins.append(" left join ").append(table(baseEntity)).append(' ').append(joinAlias)
                    .append(" on ").append(joinAlias).append(".id = ").append(reference);
                return joinAlias;
            });
            entity = baseEntity;
        }
        throw new IllegalArgumentException(path);
    }

    private String expression(HRComplexObjFieldInfo field) {
        if (!"3".equals(field.getFieldType())) {
            return column(field.getFullPath());
        }
        String formula = field.getFullPath();
        for (HRComplexObjFieldInfo other : context.getComplexObjFieldInfoList()) {
            if (field.getRefFieldAliasSet() != null && field.getRefFieldAliasSet().contains(other.getAlias())) {
                formula = formula.replace(other.getAlias(), column(other.getFullPath()));
            }
        }
        return formula;
    }

    private List<HRComplexObjFieldInfo> selectedFields() {
        Map<String, HRComplexObjFieldInfo> fields = new LinkedHashMap<>();
        context.getComplexObjFieldInfoList().stream().filter(field -> !"4".equals(field.getFieldType()))
            .forEach(field -> fields.putIfAbsent(field.getAlias(), field));
        return new ArrayList<>(fields.values());
    }

    /** The query without paging; fills params. */
    private String sql(List<HRComplexObjFieldInfo> fields, boolean distinct) {
        params.clear();
        baseDataAliases.clear();
        baseDataJoins.setLength(0);
        entityOfAlias.clear();
        entityOfAlias.put(context.getEntityNumber(), context.getEntityNumber());
        context.getJoinRelationList().forEach(join -> entityOfAlias.put(join.getRelEntityAlias(), join.getRelEntityNumber()));
        String select = fields.stream().map(field -> expression(field) + " as \"" + field.getAlias() + "\"")
            .collect(Collectors.joining(", "));
        StringBuilder joins = new StringBuilder();
        for (HRComplexObjJoinRelation join : context.getJoinRelationList()) {
            List<String> on = new ArrayList<>();
            for (HRComplexObjConditionRow row : join.getCondition()) {
                if (row.isValueIsField()) {
                    on.add(column(row.getFieldPath()) + " " + row.getCompareOp() + " " + column(row.getValue()));
                } else {
                    on.add(column(row.getFieldPath()) + " " + row.getCompareOp() + " ?");
                    params.add(row.getValue());
                }
            }
            joins.append("inner".equals(join.getJoinType()) ? " inner join " : " left join ").append(table(join.getRelEntityNumber()))
                .append(' ').append(join.getRelEntityAlias()).append(" on ").append(on.isEmpty() ? "1=1" : String.join(" and ", on));
        }
        List<String> where = new ArrayList<>();
        List<Object> whereParams = new ArrayList<>();
        for (QFilter filter : context.getQfilterList()) {
            where.add(filter.toSql(whereParams, this::column));
        }
        String order = orderBy(fields);
        params.addAll(whereParams);
        return "select " + (distinct ? "distinct " : "") + (select.isEmpty() ? "1 as \"none\"" : select) + " from "
            + (context.getEntityTable() == null ? table(context.getEntityNumber()) : context.getEntityTable()) + " "
            + context.getEntityNumber() + joins + baseDataJoins + (where.isEmpty() ? "" : " where " + String.join(" and ", where))
            + order;
    }

    private String orderBy(List<HRComplexObjFieldInfo> fields) {
        List<String> items = new ArrayList<>();
        for (SortFieldInfo sort : context.getSortFieldInfoList()) {
            boolean selected = fields.stream().anyMatch(field -> field.getAlias().equals(sort.getFieldAlias()));
            if (selected && !SortFieldInfo.SORTORD_USER_DEFINED.equals(sort.getSortord())) {
                items.add("\"" + sort.getFieldAlias() + "\"" + (SortFieldInfo.SORTORD_DESC.equalsIgnoreCase(sort.getSortord()) ? " desc" : " asc"));
            }
        }
        return items.isEmpty() ? "" : " order by " + String.join(", ", items);
    }

    @Override
    public DataSet queryDataSet() {
        return queryDataSet(-1, -1);
    }

    /**
     * The selected group fields of a summary query (query mode 2); empty otherwise. Such a query
     * pages and counts distinct group values, and a page holds every row of its groups.
     */
    private List<HRComplexObjFieldInfo> pagedGroupFields() {
        List<HRComplexObjFieldInfo> fields = selectedFields();
        if (!"2".equals(context.getQueryMode()) || context.getGroupFieldList() == null) {
            return new ArrayList<>();
        }
        return context.getGroupFieldList().stream().filter(group -> fields.stream().anyMatch(field -> field.getAlias().equals(group.getAlias())))
            .collect(Collectors.toList());
    }

    @Override
    public DataSet queryDataSet(int start, int limit) {
        List<HRComplexObjFieldInfo> groups = pagedGroupFields();
        String sql;
        if (groups.isEmpty() || start < 0 || limit < 0) {
            sql = sql(selectedFields(), context.isDistinct());
            if (start >= 0 && limit >= 0) {
                sql = sql + " limit " + limit + " offset " + start;
            }
        } else {
            // The groups in the order of their first row, so that pages follow each other.
            String groupColumns = groups.stream().map(group -> "\"" + group.getAlias() + "\"").collect(Collectors.joining(", "));
            String tupleSql = "select " + groupColumns + " from (select q.*, rownum() as \"rptdbtuplerow\" from ("
                + sql(selectedFields(), context.isDistinct()) + ") q) numbered group by " + groupColumns
                + " order by min(\"rptdbtuplerow\") limit " + limit + " offset " + start;
            List<Object[]> tuples = DB.query(null, tupleSql, params.toArray(),
                resultSet -> {
                    List<Object[]> values = new ArrayList<>();
                    while (resultSet.next()) {
                        Object[] tuple = new Object[groups.size()];
                        for (int i = 0; i < tuple.length; i++) {
                            tuple[i] = resultSet.getObject(i + 1);
                        }
                        values.add(tuple);
                    }
                    return values;
                });
            List<HRComplexObjFieldInfo> fields = selectedFields();
            sql = sql(fields, context.isDistinct());
            String matches = tuples.stream().map(tuple -> groups.stream().map(group -> "\"" + group.getAlias() + "\" is not distinct from ?")
                .collect(Collectors.joining(" and ", "(", ")"))).collect(Collectors.joining(" or "));
            tuples.forEach(tuple -> params.addAll(Arrays.asList(tuple)));
            sql = "select * from (" + sql + ") paged where " + (matches.isEmpty() ? "1=0" : matches) + orderBy(fields);
        }
        DataSet rows = DB.query(null, sql, params.toArray(), SqlEngine::toDataSet);
        if (context.getSortFieldInfoList().isEmpty()) {
            return rows;
        }
        DataSet unnumbered = rows.addField("0", SORT_INDEX);
        int index = unnumbered.getRowMeta().getFieldIndex(SORT_INDEX);
        DataSetBuilder numbered = Algo.create("plan").createDataSetBuilder(unnumbered.getRowMeta());
        int next = Math.max(start, 0);
        for (Row row : unnumbered) {
            Object[] values = row.values().clone();
            values[index] = next++;
            numbered.append(values);
        }
        return numbered.build();
    }

    @Override
    public long queryDataCount(int start, int limit) {
        List<HRComplexObjFieldInfo> groups = pagedGroupFields();
        String sql = "select count(*) from (" + (groups.isEmpty() ? sql(selectedFields(), context.isDistinct()) : sql(groups, true))
            + ") counted";
        return DB.query(null, sql, params.toArray(), resultSet -> resultSet.next() ? resultSet.getLong(1) : 0L);
    }

    @Override
    public List<Map<String, DimensionData>> queryDimensionData() {
        List<HRComplexObjFieldInfo> fields = selectedFields();
        DataSet values = DB.query(null, sql(fields, true), params.toArray(), SqlEngine::toDataSet);
        List<Map<String, DimensionData>> result = new ArrayList<>();
        for (Row row : values) {
            Map<String, DimensionData> dimension = new LinkedHashMap<>();
            for (HRComplexObjFieldInfo field : fields) {
                Object value = row.get(field.getAlias());
                dimension.put(field.getAlias(), new DimensionData(value, value, value == null, value));
            }
            result.add(dimension);
        }
        return result;
    }

    @Override
    public List<OrderField> getOrderFields() {
        Map<String, HRComplexObjFieldInfo> fields = selectedFields().stream()
            .collect(Collectors.toMap(HRComplexObjFieldInfo::getAlias, field -> field, (a, b) -> a));
        return context.getSortFieldInfoList().stream().filter(sort -> fields.containsKey(sort.getFieldAlias()))
            .map(sort -> new OrderField(sort.getFieldAlias(), sort.getFieldAlias(), fields.get(sort.getFieldAlias()).getDataType(),
                sort.getSortord(), false)).collect(Collectors.toList());
    }
}
