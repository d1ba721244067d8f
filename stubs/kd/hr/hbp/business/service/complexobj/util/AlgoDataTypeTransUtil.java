/*
 * Stand-in for the platform's type helper: the data engine type of a field data type key.
 */
package kd.hr.hbp.business.service.complexobj.util;

import kd.bos.algo.DataType;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class AlgoDataTypeTransUtil {
    public static DataType getDataType(String dataTypeKey) {
        DataTypeEnum type = DataTypeEnum.of(dataTypeKey);
        if (type == null) {
            return DataType.StringType;
        }
        switch (type) {
            case INTEGER: return DataType.IntegerType;
            case LONG: return DataType.LongType;
            case BIGDECIMAL: return DataType.BigDecimalType;
            case BOOLEAN: return DataType.BooleanType;
            case DATETIME: return DataType.TimestampType;
            default: return DataType.StringType;
        }
    }
}
