/*
 * Maps level numbers to chapters and computes chapter-completion coin rewards. Chapters 1 to 5
 * have fixed, uneven end levels, and from chapter 6 on every chapter spans 20 levels.
 */
package com.jalbevio.wordsnack.level;

import com.jalbevio.wordsnack.status.PlayerStatus;

public final class Chapters {

	private static final int FIRST_CHAPTER_REWARD = 20;
	private static final int LAST_CHAPTER_REWARD = 100;

	private static final int LAST_CHAPTER = 28;

	/**
	 * For levels past 40 the chapter is 5 plus one per started block of 20, e.g. 41 and 60 give 6
	 * and 61 gives 7. Level 0 or below falls to chapter 1.
	 */
	public static int getChapterForLevel(int level) {
		if (level > 40) {
			return 5 + (int) Math.ceil((level - 40) / 20f);
		} else if (level > getLastLevelOfChapter(1)) {
			if (level <= getLastLevelOfChapter(2)) {
				return 2;
			} else if (level <= getLastLevelOfChapter(3)) {
				return 3;
			} else if (level <= getLastLevelOfChapter(4)) {
				return 4;
			}
			return 5;
		}
		return 1;
	}

	/**
	 * True only for the final level of a chapter, and never once all levels are completed.
	 */
	public static boolean shouldRewardChapterComplete(int level) {
		if (!PlayerStatus.getInstance().hasCompletedAllLevels()) {
			int lastLevelOfChapter = getLastLevelOfChapter(getChapterForLevel(level));
			return level == lastLevelOfChapter;
		}
		return false;
	}

	/**
	 * The reward grows linearly per chapter and is truncated down to a multiple of 5, e.g. chapter
	 * 3 gives 20 + 80/28*3 ≈ 28.57, then 28, then 25.
	 */
	public static int getChapterCompleteReward(int chapter) {
		int reward = (int) (FIRST_CHAPTER_REWARD + ((LAST_CHAPTER_REWARD - FIRST_CHAPTER_REWARD) / (float) LAST_CHAPTER)
				* chapter);
		return (reward / 5) * 5;
	}

	private static int getLastLevelOfChapter(int chapter) {
		switch (chapter) {
			case 1:
				return 5;
			case 2:
				return 10;
			case 3:
				return 20;
			case 4:
				return 30;
			case 5:
				return 40;
		}
		// Matches the blocks of 20 in getChapterForLevel, e.g. chapter 6 ends at 60.
		return (chapter - 5) * 20 + 40;
	}
}
