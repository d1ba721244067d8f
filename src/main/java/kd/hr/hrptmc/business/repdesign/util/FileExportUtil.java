/*
 * Builds an attachment download URL. It prefixes the relative url with the domain context and
 * passes the result, with the entity number and primary key, to the attachment service.
 */
package kd.hr.hrptmc.business.repdesign.util;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;

public class FileExportUtil {
    public static String getDownLoadUrl(String url, String entityNum, Object pkId) {
        String domainContext = UrlService.getDomainContextUrl();
        // Adds a separator when the context lacks one, so "ctx" and "a.xlsx" join as "ctx/a.xlsx".
        if (!domainContext.endsWith("/")) {
            domainContext = domainContext + "/";
        }
        String fullUrl = domainContext + url;
        final DisposableUrlParam urlParam = new DisposableUrlParam(fullUrl, entityNum, pkId, "4730fc9f000004ae");
        return AttachmentServiceHelper.genCustomAttachUrl(urlParam);
    }
}
