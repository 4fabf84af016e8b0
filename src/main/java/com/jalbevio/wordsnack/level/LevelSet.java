/*
 * Ordered, language-tagged list of levels addressed by 1-based number.
 */
package com.jalbevio.wordsnack.level;

import com.jalbevio.commons.localization.Language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LevelSet implements Iterable<Level> {

	public Language language;
	public List<Level> levels = new ArrayList<Level>();

	/**
	 * Leaves language null and levels empty.
	 */
	protected LevelSet() {
	}

	public LevelSet(Language language) {
		this.language = language;
	}

	public int getLevelCount() {
		return levels.size();
	}

	public Level getLevel(int level) {
		// Returns null for 0, negatives and numbers past the end. Level n is list index n-1.
		return level <= 0 || level > getLevelCount() ? null : levels.get(level - 1);
	}

	public void updateLevelNrs() {
		int size = getLevelCount();
		for (int i = 1; i <= size; ++i) {
			getLevel(i).setNr(i);
		}
	}

	@Override
	public Iterator<Level> iterator() {
		return levels.iterator();
	}

	@Override
	public String toString() {
		return "LevelSet: "+language;
	}
}
