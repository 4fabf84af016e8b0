/*
 * Lists the game's sound tracks, each pairing an asset key with a playback volume. Tracks built
 * with the one-argument constructor keep the default volume of 1. BUTTON and LETTER_SELECT play
 * quieter, at 0.5 and 0.6.
 */
package com.jalbevio.wordsnack.audio;

import com.jalbevio.commons.audio.AudioTrack;

public enum GameAudioTrack implements AudioTrack {
    MUSIC("background"),
    BUTTON("button", 0.5f),
    BONUS_END("bonus_end"),
    BONUS_START("bonus_start"),
    BONUS_WHEEL_NEEDLE("bonus_wheel_needle"),
    CHAPTER_COMPLETE("chapter_complete"),
    DIALOG_CLOSE("dialog_close"),
    DIALOG_OPEN("dialog_open"),
    EXTRA_WORD("extra_word"),
    EXTRA_WORD_REWARD("extra_word_reward"),
    HINT("hint"),
    LETTER_SELECT("letter_select", 0.6f),
    LEVEL_COMPLETE("level_complete"),
    REWARD("reward"),
    SHUFFLE("shuffle"),
    WORD_COMPLETE("word_complete"),
    WRONG_WORD("wrong_word");

    private String key;
    private float volume = 1f;

    GameAudioTrack(String key) {
        this.key = key;
    }

    GameAudioTrack(String key, float volume) {
        this.key = key;
        this.volume = volume;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public float getVolume() {
        return volume;
    }
}
