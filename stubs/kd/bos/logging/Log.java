/*
 * Stand-in for the platform's logger: the members the module calls, written to java.util.logging.
 */
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);

    void error(String message, Throwable throwable);

    void error(Throwable throwable);
}
