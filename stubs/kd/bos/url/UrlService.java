/*
 * Stand-in for the platform's url service. The domain context is the setting
 * "domain.contextUrl" (a system property), pointing at this machine by default.
 */
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
