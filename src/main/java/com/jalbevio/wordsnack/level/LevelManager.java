/*
 * Singleton that turns a player's level number into level data from the active language's set.
 * Sets are loaded lazily from internal files and cached per language. Above level 20, numbers are
 * shuffled within blocks using the account's random seed. getOriginalLevelNr then skips shuffled
 * entries that point beyond the loaded set. Its result depends on a per-level cache that
 * reshuffleLevels and language changes reset.
 */
package com.jalbevio.wordsnack.level;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Random;

public class LevelManager implements Localizable {

	private final ObjectMap<Language, LevelSet> loadedLevelSets = new ObjectMap<Language, LevelSet>();

	private static LevelManager instance;

	private LevelSet activeLevelSet;

	private IntIntMap shuffledLevels = new IntIntMap();
	/**
	 * Last level for which ignoredLevels was computed, or -1 once the cache is stale.
	 */
	private int lastCheckedIgnoredLevelsLevel;
	/**
	 * Count of shuffled positions up to the requested level whose original number is not in the
	 * set.
	 */
	private int ignoredLevels;

	public static LevelManager getInstance() {
		if (instance == null) {
			instance = new LevelManager();
		}
		return instance;
	}

	private LevelManager() {
		// Unregistered accounts without a seed get one here. If the seed stays at or below 0, no
		// shuffle is built and numbers map to themselves.
		if (AccountData.getInstance().getRandomSeed() <= 0 && !AccountManager.getInstance().isRegistered()) {
			AccountData.getInstance().generateRandomSeed();
		}
		reshuffleLevels();
	}

	private void loadLevelSet(Language language) {
		if (loadedLevelSets.containsKey(language)) {
			activeLevelSet = loadedLevelSets.get(language);
		} else {
			String  path = String.format("levels/%s.levels", language.getCode());
			FileHandle file = Gdx.files.internal(path);
			if (file.exists()) {
				activeLevelSet = StorageManager.getInstance().get(LevelSet.class, file);
				// Numbers must match 1-based list positions before the set is cached.
				activeLevelSet.updateLevelNrs();
				loadedLevelSets.put(language, activeLevelSet);
			} else {
				throw new RuntimeException("LevelSet not found: "+path);
			}
		}
	}

	private LevelSet getActiveLevelSet() {
		if (activeLevelSet == null) {
			loadLevelSet(Localization.getInstance().getLanguage());
		}
		return activeLevelSet;
	}

	public int getLevelCount() {
		return getActiveLevelSet().getLevelCount();
	}

	public Level getLevelData(int level) {
		// With legacy numbering the shuffle is bypassed entirely.
		if (!Settings.getInstance().isUsingLegacyLevelNrs()) {
			level = getOriginalLevelNr(level);
		}

		return getActiveLevelSet().getLevel(level);
	}

	public int getOriginalLevelNr(int level) {
		// Levels at or above the set size and super users keep their number unchanged. Unmapped
		// positions, including those above 1000, fall back to identity.
		if (level < getActiveLevelSet().getLevelCount() && !Debug.isSuperUser()) {
			if (lastCheckedIgnoredLevelsLevel != level) {
				lastCheckedIgnoredLevelsLevel = level;
				findIgnoredLevels(level);
			}
			level = shuffledLevels.get(ignoredLevels + level, level);
		}
		return level;
	}

	public void reshuffleLevels() {
		shuffledLevels.clear();
		lastCheckedIgnoredLevelsLevel = -1;

		long randomSeed = AccountData.getInstance().getRandomSeed();
		if (randomSeed > 0) {
			Random random = new RandomXS128(randomSeed);
			// Levels 0 to 20 keep their order. Levels 21–100 and then each hundred up to 1000 are
			// shuffled only within their own block.
			for (int i = 0; i <= 20; ++i) {
				shuffledLevels.put(i, i);
			}
			addRandomLevels(21, 100, random);
			for (int i = 1; i < 10; ++i) {
				addRandomLevels(i * 100 + 1, (i + 1) * 100, random);
			}
		}
	}

	private void addRandomLevels(int start, int end, Random random) {
		int[] indices = new int[end - start + 1];
		for (int i = indices.length - 1; i >= 0; --i) {
			indices[i] = start + i;
		}

		// Fisher–Yates shuffle, so with a fixed seed each block always gets the same permutation.
		for (int i = indices.length - 1; i >= 0; --i) {
			int index = random.nextInt(i + 1);
			int swap = indices[i];
			indices[i] = indices[index];
			indices[index] = swap;
		}

		for (int i = indices.length - 1; i >= 0; --i) {
			shuffledLevels.put(start + i, indices[i]);
		}
	}

	private void findIgnoredLevels(int level) {
		ignoredLevels = 0;
		int levelCount = getActiveLevelSet().getLevelCount();
		if (level < levelCount) {
			// The bound grows as ignoredLevels rises, so each skipped entry pulls in one more
			// position. With 90 levels and a request for 50, two entries ≥90 among positions 0–51
			// make the lookup read position 52.
			for (int i = 0; i <= ignoredLevels + level; ++i) {
				int shuffledLevelOriginalNr = shuffledLevels.get(i, i);
				if (shuffledLevelOriginalNr >= levelCount) {
					++ignoredLevels;
				}
			}
		}
	}

	@Override
	public void onLanguageChanged(Language language) {
		loadLevelSet(language);
		// The new set may differ in size, so the skip count must be recomputed.
		lastCheckedIgnoredLevelsLevel = -1;
	}
}
