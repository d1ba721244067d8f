/*
 * Stand-in for the platform's entity service helper. An entity is the table of the same name in
 * the stand-in store (kd.bos.db.DB), with one column a property and "id" its key; filters become
 * SQL with bound values (QFilter.toSql).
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

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject dynamicObject = new DynamicObject(entityName);
        query("select * from " + entityName + " where 1=0", new ArrayList<>(), dynamicObject);
        return dynamicObject;
    }

    public Object saveOne(DynamicObject dynamicObject) {
        if (dynamicObject.getLong("id") == 0L) {
            dynamicObject.set("id", ID.genLongId());
        }
        Map<String, Object> values = dynamicObject.getValues();
        String columns = String.join(",", values.keySet());
        String marks = values.keySet().stream().map(key -> "?").collect(Collectors.joining(","));
        DB.execute(null, "merge into " + entityName + "(" + columns + ") key(id) values (" + marks + ")", values.values().toArray());
        return dynamicObject;
    }

    public Object[] save(Collection<DynamicObject> dynamicObjects) {
        return dynamicObjects.stream().map(this::saveOne).toArray();
    }

    public Object[] save(DynamicObject[] dynamicObjects) {
        return save(Arrays.asList(dynamicObjects));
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

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        return query("select * from " + entityName + where(filters, params), params, null).toArray(new DynamicObject[0]);
    }

    public int count(String entityName, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        return DB.query(null, "select count(*) from " + entityName + where(filters, params), params.toArray(),
            rs -> rs.next() ? rs.getInt(1) : 0);
    }

    public void deleteByFilter(QFilter[] filters) {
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
