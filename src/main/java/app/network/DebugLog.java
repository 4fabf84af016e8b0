/*
 * Sends every log call to android.util.Log with the tag PaymentSdk. The outer static methods and
 * the aliases log, logError and warning all forward to Logger. Messages go through String.valueOf,
 * so a null message prints as "null" instead of failing.
 */
package app.network;

import android.util.Log;

/**
 * The SDK's log: every form writes to android.util.Log under one tag.
 */
public class DebugLog {
    private static final String TAG = "PaymentSdk";

    /** Instance form of the log, for callers that write DebugLog.logger.info(...). */
    public static final Logger logger = new Logger();

    /**
     * Its methods are static, so calls made through logger or through Internal reach the same
     * code, and the instance holds no state.
     */
    public static class Logger {
        public static void debug(String msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        public static void info(String msg) {
            Log.i(TAG, String.valueOf(msg));
        }

        public static void info(String msg, Throwable t) {
            Log.i(TAG, String.valueOf(msg), t);
        }

        public static void warn(String msg) {
            Log.w(TAG, String.valueOf(msg));
        }

        public static void warn(String msg, Throwable t) {
            Log.w(TAG, String.valueOf(msg), t);
        }

        /**
         * Same as warn, under the other name.
         */
        public static void warning(String msg) {
            warn(msg);
        }

        public static void error(String msg) {
            Log.e(TAG, String.valueOf(msg));
        }

        public static void error(String msg, Throwable t) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }

    /** The same log, used by the processors and web widget classes. */
    public static class Internal extends Logger {
    }

    public static void debug(String msg) {
        Logger.debug(msg);
    }

    public static void debug(Throwable t) {
        // Logs the stack trace with an empty message.
        Log.d(TAG, "", t);
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, String.valueOf(msg), t);
    }

    public static void info(String msg) {
        Logger.info(msg);
    }

    public static void warn(String msg) {
        Logger.warn(msg);
    }

    public static void warn(String msg, Throwable t) {
        Logger.warn(msg, t);
    }

    public static void error(String msg) {
        Logger.error(msg);
    }

    public static void error(String msg, Throwable t) {
        Logger.error(msg, t);
    }

    public static void log(String msg) {
        Logger.info(msg);
    }

    /**
     * Logs the throwable at info level, not error.
     */
    public static void log(Throwable t) {
        Logger.info("", t);
    }

    public static void logError(String msg) {
        Logger.error(msg);
    }

    public static void logError(String msg, Throwable t) {
        Logger.error(msg, t);
    }

    public static void logException(Throwable t) {
        // Logs at error level under a fixed message, with the stack trace.
        Logger.error("Unexpected exception", t);
    }
}
