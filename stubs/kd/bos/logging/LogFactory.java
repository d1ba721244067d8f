/*
 * Stand-in for the platform's log factory: hands out a Log over java.util.logging, formatting
 * "{}" placeholders with the arguments in order.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            public void info(String format, Object... args) {
                log(Level.INFO, format, args);
            }

            public void warn(String format, Object... args) {
                log(Level.WARNING, format, args);
            }

            public void error(String format, Object... args) {
                log(Level.SEVERE, format, args);
            }

            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }

            public void error(Throwable throwable) {
                logger.log(Level.SEVERE, String.valueOf(throwable), throwable);
            }

            private void log(Level level, String format, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int from = 0;
                int argIndex = 0;
                int at;
                while ((at = format.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
                    text.append(format, from, at).append(args[argIndex++]);
                    from = at + 2;
                }
                logger.log(level, text.append(format.substring(from)).toString());
            }
        };
    }
}
