/*
 * Holds one level's word list, its number within a set and its earned stars. The words are sorted
 * by length and then alphabetically, so the last word is the longest and provides the letters.
 */
package com.jalbevio.wordsnack.level;

import java.util.Arrays;
import java.util.Comparator;

public class Level {

	private int level;
	private int stars;
	private String[] words;

	public static Level create(String[] words) {
		return create(words, 0);
	}

	/**
	 * The passed array itself is sorted. An empty array makes setStars fail, because getCharacters
	 * has no word to return.
	 */
	public static Level create(String[] words, int stars) {
		Level level = new Level();
		level.words = words;
		Arrays.sort(level.words, new WordComparator());
		level.setStars(stars);
		return level;
	}

	public void setNr(int level) {
		this.level = level;
	}

	public int getNr() {
		return level;
	}

	/**
	 * After sorting this is the longest word, and among equal lengths the alphabetically greatest.
	 */
	public String getCharacters() {
		return words[words.length - 1];
	}

	public String[] getWords() {
		return words;
	}

	public void setStars(int stars) {
		// Stars are capped at the letter count, e.g. 9 stars on a five-letter level store 5.
		this.stars = Math.min(stars, getCharacters().length());
	}

	public int getStars() {
		return stars;
	}

	@Override
	public String toString() {
		return level > 0 ? String.format("Level %d: %s", level, Arrays.toString(words)) : String.format("Level: %s",
				Arrays.toString(words));
	}

	private static class WordComparator implements Comparator<String> {

		@Override
		public int compare(String one, String two) {
			if (one.length() > two.length()) {
				return 1;
			} else if (one.length() < two.length()) {
				return -1;
			} else {
				return one.compareTo(two);
			}
		}

	}

}
