/*
 * Picks whichever of two values sorts first under an ASC or DESC order string, matched
 * case-insensitively.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import kd.hr.hrptmc.business.repdesign.enums.SortEnum;

/**
 * @description 比较两个值，取按排序方式排在前面的一个
 */
public class ObjectComparable {

    /**
     * 升序取小者，降序取大者；两值不可比较或排序方式不是升降序时返回 null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object getHeadMostObject(Object first, Object second, String order) {
        int sign = SortEnum.DESC.getValue().equalsIgnoreCase(order) ? -1
                : SortEnum.ASC.getValue().equalsIgnoreCase(order) ? 1 : 0;
        if (sign == 0 || !(first instanceof Comparable) || first.getClass() != second.getClass()) {
            return null;
        }
        // sign flips the comparison for DESC, and ties return first: 3 and 7 give 3 for asc and 7
        // for desc. Values of different classes, such as Integer and Long, return null.
        return sign * ((Comparable) first).compareTo(second) <= 0 ? first : second;
    }
}
