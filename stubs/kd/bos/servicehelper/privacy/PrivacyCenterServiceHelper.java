/*
 * Stand-in for the platform's privacy center. No privacy configuration exists here, so no field
 * is encrypted.
 */
package kd.bos.servicehelper.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterServiceHelper {
    public static boolean isEncryptField(IDataEntityProperty property) {
        return false;
    }
}
