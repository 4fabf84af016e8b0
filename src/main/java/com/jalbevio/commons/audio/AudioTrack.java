/*
 * Names a sound or music asset by key with its default volume, including a full-volume click.
 */
package com.jalbevio.commons.audio;

public interface AudioTrack {

    AudioTrack DEFAULT_CLICK_AUDIO_TRACK = new AudioTrack() {
        @Override
        public String getKey() {
            return "click";
        }

        @Override
        public float getVolume() {
            return 1;
        }
    };

    String getKey();
    float getVolume();

}
