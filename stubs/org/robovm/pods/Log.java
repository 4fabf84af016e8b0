// Stand-in for the RoboPods cross-platform layer's Log (org.robovm.pods, not served by any registry).
package org.robovm.pods;

/**
 * The layer's log. Messages go to standard out (debug) and standard error (errors); on Android both
 * reach logcat. Below the log level nothing is written.
 */
public final class Log {

    public enum LogLevel {
        DEBUG, ERROR
    }

    /**
     * Receives log lines; the commons framework plugs its own into its debug switch.
     */
    public interface Logger {
        void log(String message);

        void err(String message);
    }

    private static LogLevel level = LogLevel.DEBUG;

    private Log() {
    }

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    /**
     * Writes a debug message, formatted with String.format when arguments are given.
     */
    public static void log(String message, Object... args) {
        if (level == LogLevel.DEBUG) {
            System.out.println(format(message, args));
        }
    }

    /**
     * Writes an error message, formatted with String.format when arguments are given.
     */
    public static void err(String message, Object... args) {
        System.err.println(format(message, args));
    }

    /**
     * Writes an error message under a tag.
     */
    public static void err(String tag, String message) {
        System.err.println("[" + tag + "] " + message);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
