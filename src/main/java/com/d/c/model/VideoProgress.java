/*
 * Video playback milestones, each holding a percentage from 0 to 100. toString gives that number,
 * so the started value prints "0.0" and the 25 percent value prints "25.0".
 */
package com.d.c.model;

public enum VideoProgress {
    VIDEO_PROGRESS_STARTED(0.0f),
    VIDEO_PROGRESS_25_PERCENT(25.0f),
    VIDEO_PROGRESS_50_PERCENT(50.0f),
    VIDEO_PROGRESS_75_PERCENT(75.0f),
    VIDEO_PROGRESS_COMPLETED(100.0f);

    private final float percent;

    VideoProgress(float percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return Float.toString(percent);
    }
}
