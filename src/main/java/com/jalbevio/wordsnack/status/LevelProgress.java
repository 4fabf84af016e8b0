/*
 * Holds the player's position in one language's level sequence and the completion state of each
 * word of the current level. startLevel copies the level's characters, star count and words from
 * LevelManager, and isLevelStarted compares that copy against the current level data to see
 * whether saved progress still matches. Word completion and starting a level persist through
 * PlayerStatus, and setLevel also notifies level-progress listeners.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.level.LevelManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LevelProgress {

	private int level = 1;
	private final List<WordStatus> words = new ArrayList<WordStatus>();
    private String characters;
    private int stars;
    public Language language;
    
    private LevelProgress() {
    }
    
    public LevelProgress(Language language) {
    	this.language = language;
	}

	public void startLevel(int level) {
        startLevel(level, LevelManager.getInstance().getLevelData(level));
    }
    
    public void startLevel(int level, Level levelData) {
        this.level = level;
        characters = levelData.getCharacters();
        stars = levelData.getStars();
        words.clear();
        for (String word : levelData.getWords()) {
			words.add(new WordStatus(word));
		}
        store();
    }

    public boolean isLevelStarted() {
        Level levelData = LevelManager.getInstance().getLevelData(level);
        // Saved progress matches only if characters and stars are equal, the word counts are
        // equal, and every current word is found among the saved ones ignoring case.
        if (StringUtils.equals(characters, levelData.getCharacters()) && this.stars == levelData.getStars()) {
            String[] newWords = levelData.getWords();
            if (this.words.size() == newWords.length) {
				for (String newWord : newWords) {
					boolean found = false;
					for (WordStatus oldWord : this.words) {
						if (oldWord.word.equalsIgnoreCase(newWord)) {
							found = true;
							break;
						}
					}
					if (!found) {
						return false;
					}
				}
				return true;
			}
		}
        return false;
    }
    
    public List<WordStatus> getWordStatuses() {
		return words;
	}
    
    public WordStatus getWordStatus(int wordId) {
    	// Ids past the end are clamped to the last word; with no words the index becomes -1 and
    	// get throws IndexOutOfBoundsException.
    	if (wordId >= words.size()) {
    		wordId = words.size() - 1;
    	}
		return words.get(wordId);
	}
    
    public WordStatus findWord(String word) {
    	for (WordStatus wordStatus : words) {
			if (wordStatus.word.equalsIgnoreCase(word)) {
				return wordStatus;
			}
		}
    	return null;
    }
    
    /**
     * Stores only on the first completion, so repeated calls cause no writes.
     */
    public void completeWord(WordStatus word) {
    	if (!word.completed) {
    		word.completed = true;
    		store();
    	}
    }
    
    /**
     * An empty word list counts as completed, which is the state right after reset or setLevel.
     */
    public boolean isLevelCompleted() {
    	for (WordStatus word : words) {
			if (!word.completed) {
				return false;
			}
		}
    	return true;
    }

	public String getCharacters() {
		return characters;
	}

	public int getStars() {
		return stars;
	}
	
	public void store() {
        PlayerStatus.getInstance().store();
    }
	
	public void reset() {
		words.clear();
	}
	
	public int level() {
	    return level;
	}
	
	/**
	 * Clears the word state, so the new level needs startLevel before play; PlayerStatus stores
	 * and then notifies listeners.
	 */
	public void setLevel(int level) {
	    this.level = level;
	    reset();
	    reportLevelProgressChanged();
	}
	
	private void reportLevelProgressChanged() {
	    PlayerStatus.getInstance().reportLevelProgressChanged(this);
	}
	
}
