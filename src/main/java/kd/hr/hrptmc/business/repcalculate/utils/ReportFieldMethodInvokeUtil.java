/*
 * Calls a public no-argument method named methodName on the object by reflection and returns its
 * result. A missing method, an access failure or an exception thrown inside becomes a
 * KDBizException naming the class and method.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.lang.reflect.InvocationTargetException;

import kd.bos.exception.KDBizException;

/**
 * @description 按方法名调用报表字段的无参方法
 */
public class ReportFieldMethodInvokeUtil {

    public static Object invokeSetMethod(Object field, String methodName) {
        try {
            return field.getClass().getMethod(methodName).invoke(field);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new KDBizException(field.getClass().getSimpleName() + "." + methodName + ": " + e);
        }
    }
}
