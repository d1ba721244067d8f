/*
 * Stand-in for the HR base platform's analysis-object helpers: field types and the property
 * behind a dotted field alias.
 */
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

public class AnalyseObjectUtil {
    public static boolean isBaseDataType(String complexType) {
        FieldComplexType type = FieldComplexType.getEnum(complexType);
        return type != null && type != FieldComplexType.NORMAL;
    }

    /**
     * A report alias carries a suffix after the δ separator (a split date, a repeated field);
     * the field alias of the analysis object is the part before it.
     */
    public static String getOriginFieldAlias(String fieldAlias) {
        int separator = fieldAlias.indexOf('\u03b4');
        return separator < 0 ? fieldAlias : fieldAlias.substring(0, separator);
    }

    public static boolean isEnumType(String controlType) {
        return FieldControlType.COMBO.getValue().equals(controlType)
            || FieldControlType.MUL_COMBO.getValue().equals(controlType);
    }

    /**
     * Walks "a.b.c" from the entity: each base-data segment leads into its referenced entity.
     */
    public static IDataEntityProperty parseFieldAliasGetProperty(String entityNumber, String fieldAlias,
        MainEntityTypeUtil mainEntityTypeUtil) {
        MainEntityType entityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
        IDataEntityProperty property = null;
        for (String segment : fieldAlias.split("\\.")) {
            if (property instanceof BasedataProp) {
                entityType = mainEntityTypeUtil.getMainEntityType(((BasedataProp) property).getBaseEntityId());
            }
            property = entityType.getAllFields().get(segment);
            if (property == null) {
                return null;
            }
        }
        return property;
    }

    public static LocaleString getLocaleString(OrmLocaleValue value) {
        LocaleString localeString = new LocaleString();
        if (value != null) {
            localeString.putAll(value);
        }
        return localeString;
    }
}
