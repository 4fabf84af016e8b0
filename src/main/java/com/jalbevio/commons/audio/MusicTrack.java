/*
 * Wraps one libGDX Music asset with a logical playing state, a target volume, a start delay and
 * linear fades. isPlaying records whether the track should be playing, apart from the Music's own
 * state. This lets the global music switch and app interruptions silence a track and later bring
 * it back. play, fadeIn and the delayed start reach the Music only while AudioManager reports
 * music on and not interrupted. Delays and fades advance only in update, which AudioManager.render
 * calls each frame.
 */
package com.jalbevio.commons.audio;

import com.jalbevio.commons.graphics.Assets;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public final class MusicTrack {

    private static final float DEFAULT_FADE_DURATION = 2;

    /**
     * Silent Music behind EMPTY: each call does nothing, it never plays, and its volume reads as
     * 1.
     */
    private static final Music EMPTY_DATA = new Music() {
        @Override
        public void setVolume(float volume) {

        }

        public float getPosition() {
            return 0;
        }

        @Override
        public void dispose() {

        }

        @Override
        public void stop() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void play() {

        }

        public void setPan(float pan, float volume) {

        }

        public void setPosition(float position) {

        }

        @Override
        public void setLooping(boolean isLooping) {

        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public boolean isLooping() {
            return false;
        }

        @Override
        public float getVolume() {
            return 1;
        }

        @Override
        public void setOnCompletionListener(Music.OnCompletionListener listener) {

        }

    };

    /**
     * Shared silent track returned for missing assets; any state set on it is seen by every
     * holder.
     */
    protected static final MusicTrack EMPTY = new MusicTrack();
    protected static boolean isLoaded(String path) {
        return Assets.getInstance().isLoaded(path);
    }

    private final Music data;
    /**
     * Target volume: play applies it directly and a fade-in stops at it.
     */
    private float volume = 1;
    private boolean isPlaying;
    /**
     * Seconds for a full sweep between 0 and 1 volume; zero means no fade is running.
     */
    private float fadeDuration;
    private boolean fadeOut;
    /**
     * Marks a fade-out started by interrupt, so its end pauses without clearing isPlaying.
     */
    private boolean fadeInterrupt;
    /**
     * Seconds left before a delayed start; -1 means none is pending.
     */
    private float playDelay = -1;
    /**
     * When set, a finished fade-out stops the track instead of pausing it.
     */
    private boolean fadeStop;

    private MusicTrack() {
        this.data = EMPTY_DATA;
    }

    protected MusicTrack(String path) {
        this.data = Assets.getInstance().get(path, Music.class);
        // A finished non-looping track drops its logical playing state, so setMusicOn and resume
        // won't restart it.
        data.setOnCompletionListener(music -> isPlaying = false);
        setVolume(1);
    }

    /**
     * Volume is applied only when playback actually starts through play; the start after the delay
     * does not set it.
     */
    public void playDelayed(float delay, float volume) {
        this.volume = volume;
        playDelay = delay;
    }

    public void playDelayed(float delay, boolean looping) {
        data.setLooping(looping);
        playDelay = delay;
    }

    /**
     * Unlike the other delayed overloads, this one pushes the volume to the Music before the wait.
     */
    public void playDelayed(float delay, float volume, boolean looping) {
        this.volume = volume;
        data.setVolume(volume);
        data.setLooping(looping);
        playDelay = delay;
    }

    public void play(float volume) {
        this.volume = volume;
        play();
    }

    public void play(boolean looping) {
        data.setLooping(looping);
        play();
    }

    public void play(float volume, boolean looping) {
        this.volume = volume;
        data.setLooping(looping);
        play();
    }

    public void play() {
        // isPlaying is set even when the start is held back, so resume or setMusicOn can start it
        // later. Zeroing fadeDuration cancels a running fade.
        isPlaying = true;

        fadeDuration = 0;
        data.setVolume(volume);

        // We support pause behaviour, don't start the track if it shouldn't be playing yet because of interruption!
        if (AudioManager.getInstance().isMusicOn() && !AudioManager.getInstance().isInterrupted()) {
            playOnly();
        }
    }

    /**
     * Calls play only when the Music isn't already playing; playback errors are printed, not
     * thrown.
     */
    protected void playOnly() {
        if (!data.isPlaying()) {
            try {
                data.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        isPlaying = false;
        pauseOnly();
    }

    /**
     * Pauses the Music but keeps isPlaying, for cases where playback should come back later.
     */
    protected void pauseOnly() {
        data.pause();
    }

    public void stop() {
        isPlaying = false;
        data.stop();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setLooping(boolean isLooping) {
        data.setLooping(isLooping);
    }

    public boolean isLooping() {
        return data.isLooping();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        data.setVolume(volume);
    }

    public void fadeIn() {
        fadeIn(DEFAULT_FADE_DURATION);
    }

    /**
     * Starts the track if it isn't logically playing, then ramps up from the Music's current
     * volume to the target. The ramp doesn't drop to zero first, so a track already at its target
     * ends the fade on the next update.
     */
    public void fadeIn(float duration) {
        if (!isPlaying()) {
            isPlaying = true;
            if (AudioManager.getInstance().isMusicOn() && !AudioManager.getInstance().isInterrupted()) {
                playOnly();
            }
        }
        fadeOut = false;
        fadeInterrupt = false;
        fadeDuration = duration;
    }

    public void fadeOut() {
        fadeOut(DEFAULT_FADE_DURATION);
    }

    public void fadeOut(float duration) {
        fadeOut(duration, false);
    }

    public void fadeOut(boolean stop) {
        fadeOut(DEFAULT_FADE_DURATION, stop);
    }

    /**
     * Ramps down from the Music's current volume, and update picks the end action. fadeInterrupt
     * is cleared here, which is why interrupt sets it after calling this.
     */
    public void fadeOut(float duration, boolean stop) {
        fadeOut = true;
        fadeDuration = duration;
        fadeInterrupt = false;
        fadeStop = stop;
    }

    protected void interrupt() {
        // On Android the Music is paused at once. Elsewhere it fades out over one second and then
        // pauses without clearing isPlaying.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            pauseOnly();
        } else {
            fadeOut(1, false);
            fadeInterrupt = true;
        }
    }

    protected void resumeFromInterruption() {
        // Restarts only tracks still meant to play. Off Android the Music is still at its
        // faded-out volume, so it fades back in over one second.
        fadeInterrupt = false;
        if (isPlaying) {
            playOnly();
            if (Gdx.app.getType() != Application.ApplicationType.Android) {
                fadeIn(1);
            }
        }
    }

    protected void update(float delta) {
        // Handle playback delay
        if (playDelay >= 0) {
            // Counts down by frame time. A delay of 1 with delta 0.4 goes 0.6, 0.2, -0.2 and
            // starts on the third update; a delay of 0 starts on the next update.
            playDelay -= delta;
            if (playDelay <= 0) {
                playDelay = -1;
                isPlaying = true;
                if (AudioManager.getInstance().isMusicOn() && !AudioManager.getInstance().isInterrupted()) {
                    playOnly();
                }
            }
        }

        // Handle fade behaviour
        if (fadeDuration > 0) {
            final int direction = fadeOut ? -1 : 1;
            // The step per frame is delta/fadeDuration. With fadeDuration 2 and delta 0.5 the
            // volume moves 0.25, so a fade-out from 1 to 0 takes 2 seconds and a fade-in from 0 to
            // 0.5 takes 1 second.
            final float vol = data.getVolume() + direction * (1 / fadeDuration) * delta;
            if (fadeOut) {
                if (vol <= 0) {
                    // Fade out is finished
                    if (fadeStop) {
                        stop();
                    } else if (fadeInterrupt) {
                        // If it is a fade out because of interruption then we need to pause differently
                        pauseOnly();
                    } else {
                        pause();
                    }
                    // Ends the fade. The Music keeps the last positive volume it was given until
                    // the next play reapplies the target.
                    fadeDuration = 0;
                } else {
                    // If we fade out the track it should be playing and we need to fade the volume
                    data.setVolume(vol);
                }
            } else {
                // Reaching or passing the target sets the volume to it exactly.
                if (vol >= volume) {
                    // Fade in is finished
                    data.setVolume(volume);
                    fadeDuration = 0;
                } else {
                    // If we fade in the track needs to be playing and we need to fade the volume
                    data.setVolume(vol);
                }
            }
        }
    }

}
