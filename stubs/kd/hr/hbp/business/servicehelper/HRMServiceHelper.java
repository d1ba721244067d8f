/*
 * Stand-in for the platform's call to the services of other HR applications (org structure,
 * permissions). Those applications are not here: the host registers what each service answers,
 * and a call to a service nobody registered fails.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

public class HRMServiceHelper {
    private static final Map<String, Function<Object[], Object>> SERVICES = new ConcurrentHashMap<>();

    public static void register(String appId, String serviceName, String methodName, Function<Object[], Object> service) {
        SERVICES.put(appId + "." + serviceName + "." + methodName, service);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        Function<Object[], Object> service = SERVICES.get(appId + "." + serviceName + "." + methodName);
        if (service == null) {
            throw new KDBizException("service not available: " + appId + "." + serviceName + "." + methodName);
        }
        return service.apply(params);
    }
}
