/*
 * Stand-in for the platform's plugin proxy factory: the plugins of an extension point are the
 * implementations of its interface that java.util.ServiceLoader finds.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(Object bizObj, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(type).forEach(plugins::add);
        return new HRPluginProxy<>(plugins);
    }
}
