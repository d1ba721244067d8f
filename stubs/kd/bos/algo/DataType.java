/*
 * Stand-in for the platform's data engine: the type of a DataSet column, tied to its JDBC type.
 */
package kd.bos.algo;

import java.sql.Types;

public class DataType {
    public static final DataType IntegerType = new DataType("Integer", Types.INTEGER);
    public static final DataType LongType = new DataType("Long", Types.BIGINT);
    public static final DataType BigDecimalType = new DataType("BigDecimal", Types.DECIMAL);
    public static final DataType StringType = new DataType("String", Types.VARCHAR);
    public static final DataType BooleanType = new DataType("Boolean", Types.BOOLEAN);
    public static final DataType DateType = new DataType("Date", Types.DATE);
    public static final DataType TimestampType = new DataType("Timestamp", Types.TIMESTAMP);
    public static final DataType DoubleType = new DataType("Double", Types.DOUBLE);

    private final String name;
    private final int sqlType;

    private DataType(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public int toSqlType() {
        return sqlType;
    }

    /** The column type that H2 declares for values of this type. */
    String getSqlTypeName() {
        return this == StringType ? "VARCHAR" : this == BigDecimalType ? "DECIMAL(38,10)" : this == IntegerType ? "INTEGER"
            : this == LongType ? "BIGINT" : this == BooleanType ? "BOOLEAN" : this == DoubleType ? "DOUBLE"
            : this == DateType || this == TimestampType ? "TIMESTAMP" : "VARCHAR";
    }

    public static DataType fromSqlType(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return IntegerType;
            case Types.BIGINT: return LongType;
            case Types.DECIMAL: case Types.NUMERIC: return BigDecimalType;
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return DoubleType;
            case Types.BOOLEAN: case Types.BIT: return BooleanType;
            case Types.DATE: return DateType;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return TimestampType;
            default: return StringType;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
