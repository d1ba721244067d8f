/*
 * Stand-in for the platform's privacy center: a field is encrypted when the host has registered
 * it as such (its privacy configuration); no other field is.
 */
package kd.bos.servicehelper.privacy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterServiceHelper {
    private static final Set<IDataEntityProperty> ENCRYPTED = ConcurrentHashMap.newKeySet();

    public static void registerEncryptField(IDataEntityProperty property) {
        ENCRYPTED.add(property);
    }

    public static boolean isEncryptField(IDataEntityProperty property) {
        return ENCRYPTED.contains(property);
    }
}
