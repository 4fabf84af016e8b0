/*
 * Measures wall-clock durations of named processes. start records the current millisecond time
 * under a name, and end records the finish time and returns the elapsed span. The getters and the
 * printer read both maps. Starting a name again overwrites its earlier start time, and names that
 * were never started or have not finished report 0.
 */
package com.jalbevio.commons.util;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class ProcessingTimeRecorder {

  private static final ProcessingTimeRecorder defaultInstance = new ProcessingTimeRecorder();

  private ObjectMap<String, Long> startTimes = new ObjectMap<String, Long>();
  private ObjectMap<String, Long> endTimes = new ObjectMap<String, Long>();

  public static ProcessingTimeRecorder getDefault() {
    return defaultInstance;
  }

  public void start(String process) {
    startTimes.put(process, System.currentTimeMillis());
  }

  public long end(String process) {
    final long now = System.currentTimeMillis();
    final long start = getStartTime(process);
    endTimes.put(process, now);
    // With no recorded start, the end time is still stored but 0 is returned; for example, a start
    // at 1000 and an end at 1250 gives 250.
    return start > 0 ? now - start : 0L;
  }

  public long getStartTime(String process) {
    // Processes that were never started report 0.
    final Long start = startTimes.get(process);
    return start != null ? start : 0L;
  }

  public long getEndTime(String process) {
    // Processes that have not ended yet report 0.
    final Long end = endTimes.get(process);
    return end != null ? end : 0L;
  }

  public long getProcessDuration(String process) {
    final long start = getStartTime(process);
    final long end = getEndTime(process);
    // Processes without a start time or end time report 0.
    return start > 0 && end > 0 ? end - start : 0L;
  }

  public void printProcessDurations() {
    final Iterator<ObjectMap.Entry<String, Long>> iterator = startTimes.entries().iterator();
    while (iterator.hasNext()) {
      final ObjectMap.Entry<String, Long> entry = iterator.next();
      final String process = entry.key;
      final long start = entry.value;
      // Processes that have not ended yet have no end time.
      final Long endValue = endTimes.get(process);
      final long end = endValue != null ? endValue : 0L;
      // The duration is only printed when an end exists; without one, end - start would be
      // negative.
      final long duration = end - start;
      if (end > 0) {
        System.out.println(String.format("%s: %d (start: %d, end: %d)", process, duration, start, end));
      } else {
        System.out.println(String.format("%s: started at: %d", process, start));
      }
    }
  }

}
