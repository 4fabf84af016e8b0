package com.jalbevio.commons.util;

import org.robovm.pods.Log;

/**
 * Provides a swithc for debugging, making it easy to show debugging output or other debug related actions. This class
 * wraps the logging activity of robovm to provide better debug handling.
 */
public class Debug {

  private static boolean debugMode;
  private static boolean serverDisabled;
  private static boolean testBilling;
  private static boolean superUser;
  private static Log.Logger customAlwaysLogger;

  /**
   * Tells wether the game is in debug mode or not. Debug mode controls for example if certain log messages should be
   * displayed or not.
   * @return <code>true</code> if debug mode is enabled, <code>false</code> otherwise.
   */
  public static boolean isDebugMode() {
    return debugMode;
  }

  /**
   * Activates or deactivates debug mode.
   * @param debugMode debug mode state.
   */
  public static void setDebugMode(boolean debugMode) {
    Debug.debugMode = debugMode;
    // Outside debug mode only error-level messages reach the platform log.
    Log.setLogLevel(debugMode ? Log.LogLevel.DEBUG : Log.LogLevel.ERROR);
  }

  public static void setTestBilling(boolean testBilling) {
    Debug.testBilling = testBilling;
  }

  public static boolean shouldTestBilling() {
    return testBilling;
  }

  public static boolean isSuperUser() {
    return superUser;
  }

  public static void setSuperUser(boolean superUser) {
    Debug.superUser = superUser;
  }

  public static void disableServerConnection() {
    Debug.serverDisabled = true;
  }

  public static boolean isServerConnectionDisabled() {
    return serverDisabled;
  }

  public static void setCustomAlwaysLogger(Log.Logger logger) {
    Debug.customAlwaysLogger = logger;
  }

  // The following methods log to robovm only if debug mode is enabled.
  // The custom always-logger, if set, receives every message.

  public static void log(Object message) {
    if (debugMode) {
      Log.log(String.valueOf(message));
    }
    if (customAlwaysLogger != null) {
      customAlwaysLogger.log(String.valueOf(message));
    }
  }

  public static void log(Object message, Object... parameters) {
    if (debugMode) {
      Log.log(String.valueOf(message), parameters);
    }
    if (customAlwaysLogger != null) {
      // The always-logger gets the message already formatted with String.format, while the
      // platform log receives message and parameters separately.
      customAlwaysLogger.log(String.format(String.valueOf(message), parameters));
    }
  }

  public static void log(String tag, Object message) {
    if (debugMode) {
      // The tag prefixes only the platform log line; the always-logger receives the bare message.
      Log.log(String.format("[%s] %s", tag, String.valueOf(message)));
    }
    if (customAlwaysLogger != null) {
      customAlwaysLogger.log(String.valueOf(message));
    }
  }

  public static void log(String tag, Object message, Object... parameters) {
    if (debugMode) {
      Log.log(String.format("[%s] %s", tag, String.valueOf(message)), parameters);
    }
    if (customAlwaysLogger != null) {
      customAlwaysLogger.log(String.format(String.valueOf(message), parameters));
    }
  }

  // The following methods will log always. They will not be influenced by the debug mode.
  // They will log an error.

  public static void err(Object message) {
    // Errors are written regardless of debug mode.
    Log.err(String.valueOf(message));
    if (customAlwaysLogger != null) {
      customAlwaysLogger.err(String.valueOf(message));
    }
  }

  public static void err(Object message, Object... parameters) {
    Log.err(String.valueOf(message), parameters);
    if (customAlwaysLogger != null) {
      customAlwaysLogger.err(String.format(String.valueOf(message), parameters));
    }
  }

  public static void err(String tag, Object message) {
    Log.err(String.format("[%s] %s", tag, String.valueOf(message)));
    if (customAlwaysLogger != null) {
      customAlwaysLogger.err(String.valueOf(message));
    }
  }

  public static void err(String tag, Object message, Object... parameters) {
    Log.err(String.format("[%s] %s", tag, String.valueOf(message)), parameters);
    if (customAlwaysLogger != null) {
      customAlwaysLogger.err(String.format(String.valueOf(message), parameters));
    }
  }

}
