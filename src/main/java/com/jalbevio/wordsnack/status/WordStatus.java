package com.jalbevio.wordsnack.status;

/**
 * A word of the current level with the player's progress on it: whether it was found and how many
 * of its letters were revealed by hints.
 */
public class WordStatus {

    public String word;
    public boolean completed;
    public int hints;

    /**
     * No-argument constructor for deserialization.
     */
    private WordStatus() {
    }

    /**
     * A new word starts not completed and with no letters revealed by hints.
     */
    public WordStatus(String word) {
        this.word = word;
    }
}
