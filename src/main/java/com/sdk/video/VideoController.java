/*
 * Shared playback state lives in one process-wide instance. play records the video and options and
 * starts the activity; the activity then attaches its screen and reports surface creation, pause,
 * resume and errors back here. onSurfaceCreated builds a MediaPlayer that prepares asynchronously,
 * and the prepared listener starts the once-a-second tick on the main thread. attach must come
 * before onSurfaceCreated, because the player listeners call the screen. stop releases the player,
 * drops the screen and clears the playing flag, which is what lets play accept the next video.
 */
package com.sdk.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.adsdk.core.util.ContainerRegistry;
import com.adsdk.logging.AppLogger;

/**
 * Plays one ad video at a time on the {@link VideoActivity} it starts. Once the screen's surface
 * exists the video is prepared and played; every second the screen gets the seconds left, the
 * skip countdown, and the close button once the close or skip delay has passed, or the video has
 * ended. Leaving the screen ends playback.
 */
public final class VideoController {
    private static final VideoController instance = new VideoController();

    /**
     * Bound to the main looper, so each tick updates the screen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable is kept so removeCallbacks cancels the very object postDelayed queued; a
     * new method reference would not match it.
     */
    private final Runnable ticker = this::tick;
    private int systemUiVisibility;
    private String video;
    private PlayerConfig.Options options;
    private VideoScreen screen;
    private MediaPlayer player;
    /**
     * True from play until stop; while set, play refuses a second video.
     */
    private boolean playing;
    /**
     * Remembered across the asynchronous prepare, so a screen paused before preparation ends does
     * not start playing.
     */
    private boolean paused;

    private VideoController() {
    }

    public static VideoController getInstance() {
        return instance;
    }

    public void setSystemUiVisibility(int systemUiVisibility) {
        this.systemUiVisibility = systemUiVisibility;
    }

    /**
     * Starts the player screen for the video at the given URI; false while another video plays.
     */
    public boolean play(String video, PlayerConfig.Options options, Context context, ContainerRegistry registry, AppLogger logger) {
        if (playing) {
            return false;
        }
        playing = true;
        paused = false;
        this.video = video;
        this.options = options;
        Intent intent = new Intent(context, VideoActivity.class);
        // Carries the last value given to setSystemUiVisibility, or 0 if it was never set.
        intent.putExtra("videoSystemUIVisibility", systemUiVisibility);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    void attach(VideoScreen screen) {
        this.screen = screen;
    }

    PlayerConfig.Options getOptions() {
        return options;
    }

    void onSurfaceCreated(SurfaceHolder holder, Activity activity) {
        try {
            // A recreated surface gets a fresh player; release also cancels any pending tick of
            // the old one.
            release();
            player = new MediaPlayer();
            player.setDisplay(holder);
            player.setOnPreparedListener(prepared -> {
                screen.setLoadingVisible(false);
                // Skips the aspect when the height is 0 to avoid dividing by zero; 1920x1080 gives
                // about 1.78.
                if (prepared.getVideoHeight() > 0) {
                    screen.setVideoAspect((float) prepared.getVideoWidth() / prepared.getVideoHeight());
                }
                if (!paused) {
                    prepared.start();
                }
                // The first tick runs as soon as the video is prepared and then reschedules
                // itself.
                tick();
            });
            player.setOnCompletionListener(completed -> ended());
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener((failed, what, extra) -> {
                handleException(new IllegalStateException("Playback error " + what + "/" + extra));
                return true;
            });
            player.setDataSource(activity, Uri.parse(video));
            screen.setLoadingVisible(true);
            player.prepareAsync();
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void tick() {
        // Returns once the player was released or the screen detached, and this also ends the
        // repeating schedule.
        if (player == null || screen == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int elapsed = position / 1000;
        // Rounds the remaining milliseconds up: with a duration of 30000 and a position of 28500,
        // (1500 + 999) / 1000 gives 2.
        screen.setEndCountdown((player.getDuration() - position + 999) / 1000);
        // A negative skipDelay means the video has no skip, so the countdown is left as it is.
        if (options.skipDelay >= 0) {
            // With skipDelay 5, an elapsed time of 3 shows 2; from 5 onward it shows -1.
            screen.setSkipCountdown(elapsed < options.skipDelay ? options.skipDelay - elapsed : -1);
        }
        // Either delay being reached shows close; a negative delay takes no part. tick never hides
        // the button again.
        if ((options.closeDelay >= 0 && elapsed >= options.closeDelay) || (options.skipDelay >= 0 && elapsed >= options.skipDelay)) {
            screen.setCloseButtonVisible(true);
        }
        handler.postDelayed(ticker, 1000);
    }

    private void ended() {
        // Cancels the tick first, so the cleared countdowns are not overwritten a second later.
        handler.removeCallbacks(ticker);
        screen.setEndCountdown(-1);
        screen.setSkipCountdown(-1);
        screen.setCloseButtonVisible(true);
    }

    void pause() {
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    void resume() {
        paused = false;
        if (player != null) {
            player.start();
        }
    }

    /**
     * Back is ignored until the video may be closed.
     */
    void onBackPressed() {
    }

    /**
     * The screen was left, closed or not: playback ends.
     */
    void onActivityPaused(Activity activity) {
        stop();
    }

    void handleException(Exception e) {
        AppLogger.error("VideoPlayer error", e);
        // The screen is captured before stop clears the field, so it can still be closed.
        VideoScreen failed = screen;
        stop();
        if (failed != null) {
            failed.close();
        }
    }

    private void stop() {
        release();
        screen = null;
        playing = false;
    }

    private void release() {
        // The pending tick is cancelled before the player is released, so tick never queries a
        // released player.
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
