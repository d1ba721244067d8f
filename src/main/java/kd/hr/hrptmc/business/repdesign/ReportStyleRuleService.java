/*
 * Decides whether a report cell value satisfies a style rule. matchRule first rejects a rule with
 * no operator, or with no comparison value when the operator needs one, and rejects an empty cell
 * value unless the operator tests emptiness. Rule type "0" then compares against the rule's
 * literal value, or hands the value to the split-date service when a split-date type is given. Any
 * other type uses the rule's value as a key into formulaMap and compares numerically. The operand
 * list comes from the rule's value or display value, parsed as JSON where needed and converted by
 * the value type, before the operator picks a comparison helper.
 */
package kd.hr.hrptmc.business.repdesign;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.util.query.DateTimeUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.repdesign.enums.OptEnum;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;

public class ReportStyleRuleService {

    private static final Log LOGGER = LogFactory.getLog(ReportStyleRuleService.class);

    /**
     * Returns false for a rule that is null, has an empty operator, or has an empty value while
     * its operator needs one. A null or empty-string cell value is accepted only by the NULL and
     * NOT_NULL operators.
     */
    private static boolean checkValidate(Object value, ReportStyleRuleInfo rule) {

        boolean flag = null == rule
            || StringUtils.isEmpty(rule.getO())
            || (StringUtils.isEmpty(rule.getV()) && !isOnlyOpt(rule.getO()));
        if (flag) {
            return false;
        }

        if (isNull(value) && !isOptNullOrNotNull(rule.getO())) {
            return false;
        }

        return true;
    }

    public static boolean matchRule(Object value, ReportStyleRuleInfo rule, SplitDateTypeEnum splitDateTypeEnum) {
        return matchRule(value, rule, splitDateTypeEnum, null);
    }

    /**
     * Formula errors are logged and reported as a non-match rather than thrown. The literal path
     * has no such guard, so parse or cast exceptions there reach the caller.
     */
    public static boolean matchRule(Object value, ReportStyleRuleInfo rule, SplitDateTypeEnum splitDateTypeEnum,
        Map<String, Object> formulaMap) {
        if (!checkValidate(value, rule)) {
            return false;
        }

        if ("0".equals(rule.getT())) {
            if (null != splitDateTypeEnum) {
                // The value is cast to String here, so split-date styling expects the cell value
                // as text.
                return ReportSplitDateStyleRuleService.matchRule((String) value, rule);
            }
            return matchRule(value, rule);
        } else {
            try {
                return matchFormula(value, rule, formulaMap);
            } catch (Exception e) {
                LOGGER.error("matchFormula error:", e);
            }
        }
        return false;
    }

    /**
     * The rule is cloned so that replacing its value and value type does not change the caller's
     * rule. A key absent from formulaMap becomes the text "null", which fails decimal parsing and
     * so ends in false through the caller's catch.
     */
    private static boolean matchFormula(Object value, ReportStyleRuleInfo rule, Map<String, Object> formulaMap) {
        ReportStyleRuleInfo clone = rule.clone();
        clone.setV(String.valueOf(formulaMap.get(rule.getV())));
        clone.setVt(DataTypeEnum.BIGDECIMAL.getDataTypeKey());
        return matchRule(value, clone);
    }

    /**
     * A date string is tried as yyyy-MM-dd, then in the user's date format, and becomes null if
     * both fail. A decimal-typed string ending in "%" is scaled down by 100, so "12.5%" becomes
     * 0.125. Other strings stay text and are parsed later by the comparison helpers.
     */
    private static boolean matchRule(Object value, ReportStyleRuleInfo rule) {
        if (DataTypeEnum.DATETIME.getDataTypeKey().equals(rule.getVt()) && value instanceof String) {
            try {
                value = DateTimeUtils.parseDate((String) value, "yyyy-MM-dd");
            } catch (ParseException e) {
                String format = DateTimeFieldTimeZoneUtil.getUserDateFormat();
                try {
                    value = DateTimeUtils.parseDate((String) value, format);
                } catch (ParseException ex) {
                    value = null;
                }
            }
        }
        if (DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(rule.getVt()) && value instanceof String) {
            String str = (String) value;
            if (str.endsWith("%")) {
                str = str.replaceFirst("%", "");
                value = new BigDecimal(str).divide(new BigDecimal(100));
            }
        }
        return matchRule(rule.getO(),value, getValue(rule));
    }

    /**
     * These operators need no comparison value, so checkValidate lets their rules have an empty
     * value.
     */
    private static boolean isOnlyOpt(String opt) {
        return OptEnum.NULL.getOpt().equals(opt)
            || OptEnum.NOT_NULL.getOpt().equals(opt)
            || OptEnum.THIS_MONTH.getOpt().equals(opt)
            || OptEnum.LAST_MONTH.getOpt().equals(opt)
            || OptEnum.NEXT_MONTH.getOpt().equals(opt)
            || OptEnum.THIS_QUARTER.getOpt().equals(opt)
            || OptEnum.LAST_QUARTER.getOpt().equals(opt)
            || OptEnum.NEXT_QUARTER.getOpt().equals(opt)
            || OptEnum.THIS_YEAR.getOpt().equals(opt)
            || OptEnum.LAST_YEAR.getOpt().equals(opt)
            || OptEnum.NEXT_YEAR.getOpt().equals(opt);
    }

    private static boolean isOptNullOrNotNull(String opt) {
        return OptEnum.NULL.getOpt().equals(opt) || OptEnum.NOT_NULL.getOpt().equals(opt);
    }

    /**
     * Enum and boolean parameters with a display value use that JSON list. Between operators and
     * base-data or admin-org parameters with a non-empty value parse that value as a JSON list
     * instead, which overrides the display value. For example, a between rule with value
     * ["10","20"] and decimal type yields [10, 20].
     */
    private static List<Object> getValue(ReportStyleRuleInfo rule) {
        String opt = rule.getO();
        Object value = rule.getV();
        if ((ParamTypeEnum.ENUM.getType().equals(rule.getPt())
            || ParamTypeEnum.BOOLEAN.getType().equals(rule.getPt()))
            && StringUtils.isNotEmpty(rule.getDv())) {
            value = SerializationUtils.fromJsonStringToList(rule.getDv(), String.class);
        }
        if ((opt.startsWith("between")
            || ParamTypeEnum.BASEDATA.getType().equals(rule.getPt())
            || ParamTypeEnum.ADMINORG.getType().equals(rule.getPt())) && StringUtils.isNotEmpty(rule.getV())) {
            value = SerializationUtils.fromJsonStringToList(rule.getV(), String.class);
        }

        return getValues(value, rule.getVt());
    }

    /**
     * A list from JSON is converted element by element into a new list, while a single string
     * becomes a singleton list. The in operator tells these two shapes apart.
     */
    private static List<Object> getValues(Object v, String vt) {
        if (v instanceof List) {
            return ((List<?>) v).stream().map(t -> getValue((String) t, vt)).collect(Collectors.toList());
        }
        return Collections.singletonList(getValue((String) v, vt));
    }

    /**
     * Boolean values stay as text, and unrecognised types also return the text unchanged.
     */
    public static Object getValue(String value, String valueType) {
        switch (DataTypeEnum.of(valueType)) {
            case INTEGER:
                return Integer.valueOf(value);
            case LONG:
                return Long.valueOf(value);
            case BIGDECIMAL:
                return new BigDecimal(value);
            case BOOLEAN:
            case STRING:
                return value;
            case DATETIME:
                return DateUtils.stringToDate(value);
            default:
                return value;
        }
    }

    /**
     * Objects.requireNonNull turns a null from OptEnum.of into a NullPointerException.
     * Single-operand operators read only the first element of right.
     */
    private static boolean matchRule(String opt, Object left, List<Object> right) {
        switch (Objects.requireNonNull(OptEnum.of(opt))) {
            case EQUALS:
                return equals(left, right);
            case NOT_EQUALS:
                return !equals(left, right);
            case NULL:
                return isNull(left);
            case NOT_NULL:
                return !isNull(left);
            case LESS:
                return less(left, right.get(0));
            case GREATER:
                return greater(left, right.get(0));
            case LESS_OR_EQUAL:
                return lessOrEquals(left, right.get(0));
            case GREATER_OR_EQUAL:
                return greaterOrEquals(left, right.get(0));
            case BETWEEN1:
                return between1(left, right);
            case BETWEEN2:
                return between2(left, right);
            case BETWEEN3:
                return between3(left, right);
            case BETWEEN4:
                return between4(left, right);
            case BETWEEN5:
                return between5(left, right);
            case IN:
                return in(left, right);
            case NOT_IN:
                return !in(left, right);
            case CONTAINS:
                return contains(left, right.get(0));
            case NOT_CONTAINS:
                return !contains(left, right.get(0));
            case STARTS_WITH:
                return startsWith(left, right.get(0));
            case ENDS_WITH:
                return endsWith(left, right.get(0));
            default:
                return false;
        }
    }

    /**
     * With more than one right value, left must equal the JSON text of the whole list. With one
     * value, two Dates compare directly; otherwise left is compared with the value's text, so only
     * a String left can match.
     */
    private static boolean equals(Object left, Object right) {
        List<Object> rs = (List<Object>) right;
        if (rs.size() > 1) {
            return Objects.equals(left, SerializationUtils.toJsonString(right));
        }
        if (left instanceof Date && rs.get(0) instanceof Date) {
            return Objects.equals(left, rs.get(0));
        }
        return Objects.equals(left, String.valueOf(rs.get(0)));
    }

    /**
     * An empty string counts as null here, the same rule checkValidate applies.
     */
    private static boolean isNull(Object left) {
        if (left == null) {
            return true;
        }
        if (left instanceof String) {
            return StringUtils.isEmpty((String) left);
        }
        return false;
    }

    private static boolean less(Object left, Object right) {
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).before((Date) right);
        }
        return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right))) < 0;
    }

    /**
     * Defined as not greater, so equal values, including equal dates, satisfy it.
     */
    private static boolean lessOrEquals(Object left, Object right) {
        return !greater(left, right);
    }

    private static boolean greater(Object left, Object right) {
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).after((Date) right);
        }
        return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right))) > 0;
    }

    private static boolean greaterOrEquals(Object left, Object right) {
        return !less(left, right);
    }

    /**
     * Half-open range [low, high): with bounds 10 and 20, the value 10 matches but 20 does not.
     */
    private static boolean between1(Object left, List<Object> right) {
        return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(0)))) >= 0
            && new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(1)))) < 0;
    }

    /**
     * Range (low, high]: with bounds 10 and 20, the value 20 matches but 10 does not.
     */
    private static boolean between2(Object left, List<Object> right) {
        return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(0)))) > 0
            && new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(1)))) <= 0;
    }

    /**
     * Open range (low, high): neither bound itself matches.
     */
    private static boolean between3(Object left, List<Object> right) {
        return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(0)))) > 0
            && new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(1)))) < 0;
    }

    /**
     * Closed range [low, high]: both bounds match.
     */
    private static boolean between4(Object left, List<Object> right) {
        return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(0)))) >= 0
            && new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right.get(1)))) <= 0;
    }

    /**
     * Date-only closed range; both values must already be Dates, or the casts throw.
     */
    private static boolean between5(Object left, List<Object> right) {
        return !((Date) left).before((Date) right.get(0)) && !((Date) left).after((Date) right.get(1));
    }

    /**
     * A singleton list means the rule value was one string, so the test is a substring check. For
     * example, right "a,b,c" with left "b" matches. A JSON-parsed list, even with one element,
     * uses list membership instead.
     */
    private static boolean in(Object left, List<Object> right) {
        if ("SingletonList".equals(right.getClass().getSimpleName())) {
            return ((String) right.get(0)).contains((String) left);
        }
        return right.contains(left);
    }

    /**
     * A null left never matches. Both operands are cast to String, so non-text values throw.
     */
    private static boolean contains(Object left, Object right) {
        return left != null && ((String) left).contains((String) right);
    }

    private static boolean startsWith(Object left, Object right) {
        return left != null && ((String) left).startsWith((String) right);
    }

    private static boolean endsWith(Object left, Object right) {
        return left != null && ((String) left).endsWith((String) right);
    }

}
