/*
 * Level.create sorts words by length and alphabetically within a length, takes its letters from
 * the longest word, and caps the stars at that word's letter count, so 9 becomes 5 for TREAT.
 */
package com.jalbevio.wordsnack.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelTest {

	@Test
	public void wordsAreOrderedByLengthAndTheLongestGivesTheLetters() {
		Level level = Level.create(new String[] { "TEA", "EAT", "TREAT", "ATE", "RATE" }, 9);

		assertArrayEquals(new String[] { "ATE", "EAT", "TEA", "RATE", "TREAT" }, level.getWords());
		assertEquals("TREAT", level.getCharacters());
		assertEquals("stars are capped at the letter count", 5, level.getStars());
	}
}
