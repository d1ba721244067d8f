/*
 * Stand-in for the platform's attachment service: a one-time url is the file's url with the
 * entity, primary key, app and a fresh token as query parameters.
 */
package kd.bos.servicehelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kd.bos.attachment.DisposableUrlParam;

public class AttachmentServiceHelper {
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        String url = param.getUrl();
        return url + (url.contains("?") ? "&" : "?") + "entityNum=" + encode(param.getEntityNum())
                + "&pkId=" + encode(String.valueOf(param.getPkId())) + "&appId=" + encode(param.getAppId())
                + "&token=" + UUID.randomUUID();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
