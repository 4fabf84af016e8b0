package com.jalbevio.commons.util;

/**
 * Formats durations for display.
 */
public final class TimeFormatUtils {

  private static final long[] UNIT_MILLIS = {24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L};
  private static final String[] UNIT_NAMES = {"d", "h", "m", "s"};

  private TimeFormatUtils() {
  }

  /**
   * Formats millis as up to maxUnits units from the largest one that is not zero, for example
   * "1h 5m 3s" for maxUnits 3. Less than a second gives "0s".
   */
  public static String formatTime(long millis, int maxUnits) {
    StringBuilder builder = new StringBuilder();
    int units = 0;
    // Once a unit is shown, smaller ones count even when zero: 3,600,000 ms with maxUnits 2 gives
    // "1h 0m". Smaller units are dropped, not rounded: 90,500 ms with maxUnits 1 gives "1m".
    for (int i = 0; i < UNIT_MILLIS.length && units < maxUnits; i++) {
      long value = millis / UNIT_MILLIS[i];
      millis %= UNIT_MILLIS[i];
      if (value > 0 || units > 0) {
        if (units > 0) {
          builder.append(' ');
        }
        builder.append(value).append(UNIT_NAMES[i]);
        units++;
      }
    }
    // Negative millis, or maxUnits 0, also give "0s".
    return units == 0 ? "0s" : builder.toString();
  }

}
