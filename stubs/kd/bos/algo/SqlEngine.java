/*
 * Stand-in for the platform's data engine: the bridge between DataSets and H2's SQL engine,
 * which evaluates the expressions that the engine's calls are given as strings. The rows go into
 * a temporary table of a separate in-memory database, where column names match without regard
 * to case, and come back in their order.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SqlEngine {
    private static final String URL = "jdbc:h2:mem:hrptmc_algo;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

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

    /**
     * Selects the items (column names or "expression as alias") from the unread rows of the
     * source, keeping those that meet the condition when one is given. A plain column keeps its
     * type and values; a computed one takes the type that H2 gives it.
     */
    static DataSet query(DataSet source, String[] items, String condition) {
        RowMeta meta = source.getRowMeta();
        String columns = Arrays.stream(meta.getFields()).map(f -> quote(f.getName()) + " " + f.getDataType().getSqlTypeName())
            .collect(Collectors.joining(", "));
        String select = Arrays.stream(items).map(item -> meta.getFieldIndex(item.trim(), false) >= 0 ? quote(item.trim()) : item)
            .collect(Collectors.joining(", "));
        try (Connection connection = DriverManager.getConnection(URL); Statement statement = connection.createStatement()) {
            statement.execute("create local temporary table t_rows (" + columns + (columns.isEmpty() ? "" : ", ") + "t_rowno int)");
            String marks = String.join(", ", Collections.nCopies(meta.getFieldCount() + 1, "?"));
            try (PreparedStatement insert = connection.prepareStatement("insert into t_rows values (" + marks + ")")) {
                int number = 0;
                for (Object[] row : source.rows()) {
                    for (int i = 0; i < row.length; i++) {
                        insert.setObject(i + 1, row[i]);
                    }
                    insert.setInt(row.length + 1, number++);
                    insert.addBatch();
                }
                insert.executeBatch();
            }
            List<Object[]> sourceRows = source.rows();
            source.close();
            try (ResultSet resultSet = statement.executeQuery("select " + select + ", t_rowno from t_rows"
                + (condition == null ? "" : " where " + condition) + " order by t_rowno")) {
                DataSet result = toDataSet(resultSet);
                Field[] fields = Arrays.copyOf(result.getRowMeta().getFields(), items.length);
                List<Object[]> rows = new ArrayList<>();
                for (Object[] row : result.rows()) {
                    Object[] sourceRow = sourceRows.get((Integer) row[items.length]);
                    for (int i = 0; i < items.length; i++) {
                        int index = meta.getFieldIndex(items[i].trim(), false);
                        row[i] = index >= 0 ? sourceRow[index] : row[i] instanceof BigDecimal ? plain((BigDecimal) row[i]) : row[i];
                    }
                    rows.add(Arrays.copyOf(row, items.length));
                }
                for (int i = 0; i < items.length; i++) {
                    int index = meta.getFieldIndex(items[i].trim(), false);
                    fields[i] = index >= 0 ? meta.getField(index) : fields[i];
                }
                return new DataSet(new RowMeta(fields), rows);
            }
        } catch (SQLException e) {
            throw new AlgoException(e.getMessage(), e);
        }
    }

    /** A computed decimal without the zeros that the column's scale adds: 20.0000000000 is 20. */
    private static BigDecimal plain(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
