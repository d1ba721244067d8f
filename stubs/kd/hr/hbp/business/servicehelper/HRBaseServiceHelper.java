/*
 * Stand-in for the platform's entity service helper. An entity is the table of the same name in
 * the stand-in store (kd.bos.db.DB), with one column a property and "id" its key; filters become
 * SQL with bound values (QFilter.toSql). An entry (a list of child rows) named e is the table
 * "entity_e", whose rows carry their parent's id in parentid and their place in seq.
 */
package kd.hr.hbp.business.servicehelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.SqlEngine;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject dynamicObject = new DynamicObject(entityName);
        query("select * from " + entityName + " where 1=0", new ArrayList<>(), dynamicObject);
        return dynamicObject;
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        return new DynamicObjectCollection();
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new HRBaseServiceHelper(entityName + "_" + entryName).generateEmptyDynamicObject();
    }

    public Object saveOne(DynamicObject dynamicObject) {
        if (dynamicObject.getLong("id") == 0L) {
            dynamicObject.set("id", ID.genLongId());
        }
        Map<String, Object> values = new LinkedHashMap<>(dynamicObject.getValues());
        Map<String, Object> entries = new LinkedHashMap<>();
        values.entrySet().removeIf(value -> value.getValue() instanceof DynamicObjectCollection && entries.put(value.getKey(), value.getValue()) == null);
        String columns = String.join(",", values.keySet());
        String marks = values.keySet().stream().map(key -> "?").collect(Collectors.joining(","));
        DB.execute(null, "merge into " + entityName + "(" + columns + ") key(id) values (" + marks + ")", values.values().toArray());
        entries.forEach((entryName, rows) -> {
            HRBaseServiceHelper entry = new HRBaseServiceHelper(entityName + "_" + entryName);
            entry.deleteByFilter(new QFilter[]{new QFilter("parentid", "=", dynamicObject.getPkValue())});
            int seq = 1;
            for (DynamicObject row : (DynamicObjectCollection) rows) {
                row.set("parentid", dynamicObject.getPkValue());
                row.set("seq", seq++);
                entry.saveOne(row);
            }
        });
        return dynamicObject;
    }

    public Object[] save(Collection<DynamicObject> dynamicObjects) {
        return dynamicObjects.stream().map(this::saveOne).toArray();
    }

    public Object[] save(DynamicObject[] dynamicObjects) {
        return save(Arrays.asList(dynamicObjects));
    }

    /** The full row of that key, with its entries; null when there is none. */
    public DynamicObject queryOne(Object pk) {
        DynamicObject[] rows = loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(selectFields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    /**
     * Like the platform, a loaded object always carries its id, so it can be saved back.
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOriginalOne("id," + selectFields, filters);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        String sql = "select " + select(selectFields) + " from " + entityName + where(filters, params);
        return query(sql, params, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields) {
        return queryDataSet(algoKey, selectFields, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        String sql = "select " + select(selectFields) + " from " + entityName + where(filters, params);
        return DB.query(null, sql, params.toArray(), SqlEngine::toDataSet);
    }

    /** Full rows with their entries. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        DynamicObjectCollection rows = query("select * from " + entityName + where(filters, params), params, null);
        for (String entryName : entryNames()) {
            HRBaseServiceHelper entry = new HRBaseServiceHelper(entityName + "_" + entryName);
            for (DynamicObject row : rows) {
                DynamicObjectCollection entryRows = entry.query("select * from " + entry.entityName + " where parentid = ? order by seq",
                    Collections.singletonList(row.getPkValue()), null);
                row.set(entryName, entryRows);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    private List<String> entryNames() {
        String prefix = entityName.toUpperCase() + "_";
        return DB.query(null, "select table_name from information_schema.tables where table_name like ?",
            new Object[]{prefix.replace("_", "\\_") + "%"}, resultSet -> {
                List<String> names = new ArrayList<>();
                while (resultSet.next()) {
                    names.add(resultSet.getString(1).substring(prefix.length()).toLowerCase());
                }
                return names;
            });
    }

    public int count(String entityName, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        return DB.query(null, "select count(*) from " + entityName + where(filters, params), params.toArray(),
            rs -> rs.next() ? rs.getInt(1) : 0);
    }

    /** Deletes the rows and their entries. */
    public void deleteByFilter(QFilter[] filters) {
        for (String entryName : entryNames()) {
            List<Object> params = new ArrayList<>();
            DB.execute(null, "delete from " + entityName + "_" + entryName + " where parentid in (select id from " + entityName
                + where(filters, params) + ")", params.toArray());
        }
        List<Object> params = new ArrayList<>();
        DB.execute(null, "delete from " + entityName + where(filters, params), params.toArray());
    }

    private static String select(String selectFields) {
        return Arrays.stream(selectFields.split(",")).map(String::trim)
            .map(field -> QFilter.toColumn(field) + " as \"" + field + "\"").collect(Collectors.joining(","));
    }

    private static String where(QFilter[] filters, List<Object> params) {
        if (filters == null || filters.length == 0) {
            return "";
        }
        return " where " + Arrays.stream(filters).map(filter -> filter.toSql(params)).collect(Collectors.joining(" and "));
    }

    /**
     * Reads the rows of sql; with a template, only the column names are set on it, as nulls.
     */
    private DynamicObjectCollection query(String sql, List<Object> params, DynamicObject template) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        try (Connection connection = DB.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                if (template != null) {
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        template.set(meta.getColumnLabel(i).toLowerCase(), null);
                    }
                }
                while (resultSet.next()) {
                    DynamicObject row = new DynamicObject(entityName);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.set(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows;
    }
}
