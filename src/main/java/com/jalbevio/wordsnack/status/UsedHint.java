/*
 * Hint counts for one level in one language, one slot per word index. setWordCount allocates
 * slots, reads past them return 0 and writes past them are ignored.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;

import java.util.ArrayList;
import java.util.List;

public class UsedHint {

    public Language language;
	public int level;
	private List<Integer> usedHints;

	/**
	 * Leaves usedHints null, so the other methods throw until the list is set.
	 */
	public UsedHint() {
	}
	
	public UsedHint(Language language, int level) {
	    this.language = language;
	    this.level = level;
		this.usedHints = new ArrayList<Integer>();
	}
	
	public void setWordCount(int count) {
		// Only grows: with 3 slots, a count of 5 adds two zeros, and a smaller count changes
		// nothing.
		for (int i = usedHints.size(); i < count; i++) {
			usedHints.add(0);
		}
	}
	
	public int getWordCount() {
		return usedHints.size();
	}
	
	public void addHintForWord(int wordId) {
		setHintsForWord(wordId, getHintsForWord(wordId) + 1);
	}
	
	public int getHintsForWord(int wordId) {
		if (wordId < getWordCount()) {
			return usedHints.get(wordId);
		}
		return 0;
	}
	
	public void setHintsForWord(int wordId, int hints) {
	    // Writes past the allocated slots are dropped, so addHintForWord needs setWordCount first,
	    // as PlayerStatus.useHint does.
	    if (wordId < getWordCount()) {
	        usedHints.set(wordId, hints);
	    }
	}
	
	public int getTotalHintCount() {
		int hints = 0;
		for (Integer wordHints : usedHints) {
			hints += wordHints;
		}
		return hints;
	}
	
	public void resetHintCount() {
		// Removes the slots as well as the counts, so the word count drops to 0.
		usedHints.clear();
	}
}
