/*
 * Wraps one libGDX Sound asset with a stored volume, looping, a delayed start and a pause flag.
 * Each play starts a new instance of the Sound at the stored volume, unless a pause is pending, in
 * which case it resumes instead. The global sound switch and interruption gate every start.
 * update, driven by AudioManager.render, fires delayed starts.
 */
package com.jalbevio.commons.audio;

import com.jalbevio.commons.graphics.Assets;
import com.badlogic.gdx.audio.Sound;

public final class SoundTrack {

    /**
     * Silent Sound behind EMPTY: calls do nothing, and play and loop return id 0.
     */
    private static final Sound EMPTY_DATA = new Sound() {
        public long play() {
            return 0;
        }

        @Override
        public long play(float volume) {
            return 0;
        }

        public long play(float volume, float pitch, float pan) {
            return 0;
        }

        public long loop() {
            return 0;
        }

        @Override
        public long loop(float volume) {
            return 0;
        }

        public long loop(float volume, float pitch, float pan) {
            return 0;
        }

        @Override
        public void stop() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void resume() {

        }

        @Override
        public void dispose() {

        }

        public void stop(long soundId) {

        }

        public void pause(long soundId) {

        }

        public void resume(long soundId) {

        }

        public void setLooping(long soundId, boolean looping) {

        }

        public void setPitch(long soundId, float pitch) {

        }

        public void setVolume(long soundId, float volume) {

        }

        public void setPan(long soundId, float pan, float volume) {

        }
    };

    /**
     * Shared silent track returned for missing sounds; settings made on it are shared by all
     * holders.
     */
    protected static final SoundTrack EMPTY = new SoundTrack();
    protected static boolean isLoaded(String path) {
        return Assets.getInstance().isLoaded(path);
    }

    private final Sound data;
    private float volume = 1;
    private boolean isLooping;
    /**
     * Set by pause so the next play resumes instead of starting afresh; stop clears it.
     */
    private boolean isPaused;
    /**
     * Logical state set by play and cleared by pause or stop.
     */
    private boolean isPlaying;
    private float playDelay = -1;

    private SoundTrack() {
        this.data = EMPTY_DATA;
    }

    protected SoundTrack(String path) {
        this.data = Assets.getInstance().get(path, Sound.class);
        setVolume(1);
    }

    /**
     * Delayed starts go through play in update, so they use the volume and looping in effect when
     * the delay runs out.
     */
    public void playDelayed(float delay) {
        playDelay = delay;
    }

    public void playDelayed(float delay, float volume) {
        this.volume = volume;
        playDelay = delay;
    }

    public void playDelayed(float delay, boolean isLooping) {
        this.isLooping = isLooping;
        playDelay = delay;
    }

    public void playDelayed(float delay, float volume, boolean isLooping) {
        this.volume = volume;
        this.isLooping = isLooping;
        playDelay = delay;
    }

    public void play(float volume) {
        this.volume = volume;
        play();
    }

    public void play(boolean isLooping) {
        this.isLooping = isLooping;
        play();
    }

    public void play(float volume, boolean isLooping) {
        this.volume = volume;
        this.isLooping = isLooping;
        play();
    }

    public void play() {
        // Set even when the switch or interruption blocks the start.
        isPlaying = true;

        if (AudioManager.getInstance().isSoundOn() && !AudioManager.getInstance().isInterrupted()) {
            // Resume and pause use the Sound's whole-asset calls, which act on all of its
            // instances.
            if (isPaused) {
                isPaused = false;
                data.resume();
            } else {
                playOnly();
            }
        }
    }

    /**
     * Starts a new instance on each call, looping or played once, at the stored volume; errors are
     * printed, not thrown.
     */
    protected void playOnly() {
        try {
            if (isLooping) {
                data.loop(volume);
            } else {
                data.play(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        isPlaying = false;
        isPaused = true;
        pauseOnly();
    }

    protected void pauseOnly() {
        data.pause();
    }

    /**
     * Stops every instance of the Sound and clears the pause, so the next play starts fresh.
     */
    public void stop() {
        isPlaying = false;
        isPaused = false;
        data.stop();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;

        // Turning looping on while logically playing starts an extra looping instance at once;
        // turning it off only affects later plays.
        if (isPlaying && isLooping) {
            data.loop(volume);
        }
    }

    public boolean isLooping() {
        return isLooping;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Stored only; takes effect on the next play.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void update(float delta) {
        // Handle playback delay
        if (playDelay >= 0) {
            // Counts down by frame time. A delay of 0.5 with delta 0.3 reaches -0.1 on the second
            // update, then resets to -1 and calls play.
            playDelay -= delta;
            if (playDelay <= 0) {
                playDelay = -1;
                play();
            }
        }
    }

}
