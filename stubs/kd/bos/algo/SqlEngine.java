/*
 * Stand-in for the platform's data engine: the bridge between DataSets and H2's SQL engine,
 * which evaluates the expressions that the engine's calls are given as strings.
 */
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqlEngine {
    /** Reads the remaining rows of a result set into a DataSet, the columns named by their labels. */
    public static DataSet toDataSet(ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        Field[] fields = new Field[meta.getColumnCount()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(meta.getColumnLabel(i + 1), DataType.fromSqlType(meta.getColumnType(i + 1)));
        }
        List<Object[]> rows = new ArrayList<>();
        while (resultSet.next()) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                row[i] = resultSet.getObject(i + 1);
            }
            rows.add(row);
        }
        return new DataSet(new RowMeta(fields), rows);
    }
}
