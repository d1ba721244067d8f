/*
 * Stand-in for the platform's request context: the current user, language, date format and trace
 * id of the calling thread (inherited by threads it starts; set by the caller that plays the
 * platform).
 */
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }
    };

    private long currUserId = 1L;
    private Lang lang = Lang.zh_CN;
    private String dateFormat = "yyyy/MM/dd";
    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public Lang getLang() {
        return lang;
    }

    /**
     * The user's date format.
     */
    public String getDateFormat() {
        return dateFormat;
    }

    public String getTraceId() {
        return traceId;
    }
}
