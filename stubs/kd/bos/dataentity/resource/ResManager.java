/*
 * Stand-in for the platform's multi-language resources: every key answers with its default text.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String defaultText, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? defaultText : String.format(defaultText, args);
    }
}
