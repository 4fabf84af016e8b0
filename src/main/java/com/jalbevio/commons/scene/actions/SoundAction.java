/*
 * Plays one audio track through the shared AudioManager and completes on the same act call.
 */
package com.jalbevio.commons.scene.actions;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.audio.AudioTrack;
import com.badlogic.gdx.scenes.scene2d.Action;

public class SoundAction extends Action {
    private AudioTrack track;
    /**
     * -1 means no volume was given, so the manager's overload without a volume is used. reset
     * restores -1 so that a pooled instance does not keep an earlier volume.
     */
    private float volume = -1;

    @Override
    public boolean act(float delta) {
        if (volume != -1) {
            AudioManager.getInstance().playSound(track, volume);
        } else {
            AudioManager.getInstance().playSound(track);
        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();

        track = null;
        volume = -1;
    }

    public void setTrack(AudioTrack track) {
        this.track = track;
    }

    public AudioTrack getTrack() {
        return track;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
