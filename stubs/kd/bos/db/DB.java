/*
 * Stand-in for the platform's database access: one H2 in-memory database for every route,
 * created on first use from the module's schema (hrptmc-schema.sql on the class path). SQL runs
 * as given, with its values bound as parameters.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.xdb.QueryTimeout;

public class DB {
    private static final String URL = "jdbc:h2:mem:hrptmc;DB_CLOSE_DELAY=-1;NON_KEYWORDS=USER";
    private static volatile boolean initialized;

    public static Connection getConnection() throws SQLException {
        Connection connection = DriverManager.getConnection(URL, "sa", "");
        if (!initialized) {
            synchronized (DB.class) {
                if (!initialized) {
                    try (InputStream in = DB.class.getResourceAsStream("/hrptmc-schema.sql");
                         Statement statement = connection.createStatement()) {
                        statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        throw new SQLException(e);
                    }
                    initialized = true;
                }
            }
        }
        return connection;
    }

    /** Opens a query timeout scope; the in-memory store needs none. */
    public static QueryTimeout timeout(int seconds) {
        return new QueryTimeout();
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection connection = getConnection(); PreparedStatement statement = prepare(connection, sql, params)) {
            statement.execute();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = getConnection(); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i] instanceof kd.bos.dataentity.entity.ILocaleString
                ? ((kd.bos.dataentity.entity.ILocaleString) params[i]).getLocaleValue() : params[i];
            statement.setObject(i + 1, param instanceof java.util.Date && !(param instanceof java.sql.Timestamp)
                ? new java.sql.Timestamp(((java.util.Date) param).getTime()) : param);
        }
        return statement;
    }
}
