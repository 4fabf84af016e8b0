/*
 * Tracks per-language bonus words that go beyond a level's required words: the list of accepted
 * words, the words the player has found, and a stage counter that decides when found words pay out
 * credits. The accepted list is loaded on first lookup from an encoded asset, and the stage table
 * from extra_words.json is loaded once by get() on the instance owned by PlayerStatus. Callers
 * check isExtraWord and isExtraWordFound, record a find with setNewExtraWord, and then use
 * shouldReward and collectReward to advance the stage and add credits. Changes persist through
 * PlayerStatus.store(), and the per-language methods read the current language from Localization
 * at each call.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.Coder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ExtraWords {

	/**
	 * Only languages listed here get extra words, and isAvailable checks membership in this array.
	 */
	private static final Language[] AVAILABLE_LANGUAGES = new Language[] { Language.NL }; 
	
    /**
     * Loaded from assets on demand and marked transient, unlike the found words and stage counters
     * below.
     */
    private transient IntMap<ExtraWords.Stage> stages = new IntMap<>();
    private transient Map<Language, List<String>> availableExtraWords = new HashMap<>();
    private Map<Language, List<String>> foundExtraWords = new HashMap<>();
    /**
     * A language with no entry is treated as stage 1 by getCurrentStage.
     */
    private Map<Language, Integer> currentStage = new HashMap<>();
    
    public static class Stage {
        
        public final int words;
        public final int reward;
        
        public Stage(int words, int reward) {
            this.words = words;
            this.reward = reward;
        }
    }
    
    /**
     * Each top-level JSON key is the stage number, holding a "words" count and a "reward" amount;
     * a non-numeric key makes Integer.valueOf throw NumberFormatException.
     */
    private void readStages() {
        FileHandle fileHandle = Gdx.files.internal("extra_words.json");
        JsonReader parser = new JsonReader();
        JsonValue value = parser.parse(fileHandle);
        for (JsonValue field = value.child; field != null; field = field.next) {
            int stage = Integer.valueOf(field.name);
            int words = field.get("words").asInt();
            int reward = field.get("reward").asInt();
            stages.put(stage, new Stage(words, reward));
        }
    }
    
	private void readExtraWords(Language language) {
	    FileHandle fileHandle = Gdx.files.internal(String.format("levels/%s.extra", language.getCode()));
	    // Turkish upper-casing maps dotted and dotless i differently from English, so the Turkish
	    // locale is chosen for that language only.
	    Locale locale = Locale.ENGLISH;
	    if (language == Language.TR) {
            locale = new Locale("tr");
        }
	    String data = new Coder().decodeFile(fileHandle);
	    data = data.toUpperCase(locale);
        // Splits on LF or CRLF; empty lines are skipped before trimming.
        String[] values = data.split("\\r?\\n");
	    List<String> extraWords = new ArrayList<>();
	    for (String extraWord : values) {
	        if (extraWord == null || extraWord.isEmpty()) {
	            continue;
	        }
            extraWord = extraWord.trim();
            extraWords.add(extraWord);
        }
	    availableExtraWords.put(language, extraWords);
	}

	/**
	 * contains is case-sensitive against the upper-cased list, so the caller must pass the word
	 * upper-cased the same way.
	 */
	public boolean isExtraWord(String extraWord) {
	    Language language = Localization.getInstance().getLanguage();
	    if (!isAvailable(language)) {
	        return false;
	    }
	    if (!availableExtraWords.containsKey(language)) {
	        readExtraWords(language);
	    }
	    return availableExtraWords.get(language).contains(extraWord);
	}

	public boolean isExtraWordFound(String extraWord) {
		Language language = Localization.getInstance().getLanguage();
        // Creates an empty list as a side effect, even for a language without extra words, which
        // then returns false.
        if (!foundExtraWords.containsKey(language)) {
            foundExtraWords.put(language, new ArrayList<String>());
        }
        return isAvailable(language) && foundExtraWords.get(language).contains(extraWord);
	}

	/**
	 * No duplicate check is done here, so a repeated call counts the same word twice in
	 * getTotalFoundExtraWords.
	 */
	public void setNewExtraWord(String extraWord) {
		Language language = Localization.getInstance().getLanguage();
        if (!foundExtraWords.containsKey(language)) {
            foundExtraWords.put(language, new ArrayList<String>());
        }
        foundExtraWords.get(language).add(extraWord);
        store();
	}
	
	public int getTotalFoundExtraWords() {
	    Language language = Localization.getInstance().getLanguage();
        if (foundExtraWords.containsKey(language)) {
            return foundExtraWords.get(language).size();
        }
        return 0;
	}
	
	private int getCurrentStage() {
	    Language language = Localization.getInstance().getLanguage();
        if (currentStage.containsKey(language)) {
            return currentStage.get(language);
        }
        return 1;
	}
	
	public int getCurrentlyRequiredWords() {
        int stage = getCurrentStage();
        // A stage past the table reuses the last entry, e.g. with 3 stages, stage 5 needs stage
        // 3's word count; this assumes keys run 1..size without gaps.
        if (!stages.containsKey(stage) || stage > stages.size) {
            stage = stages.size;
        }
        return stages.get(stage).words;
	}
	
	/**
	 * Found words are never cleared, so progress is the total minus what earlier stages consumed:
	 * with stages needing 5, 10 and 15 words, stage 3 and 18 found gives 18 - 5 - 10 = 3.
	 */
	public int getCurrentlyCollectedWords() {
	    int stage = getCurrentStage();
        int words = getTotalFoundExtraWords();
        for (int i = 1; i < stage; i++) {
            Stage stageData;
            if (i > stages.size) {
                stageData = stages.get(stages.size);
            } else {
                stageData = stages.get(i);
            }
            words -= stageData.words;
        }
        return words;
	}
	
	public int getReward() {
        int stage = getCurrentStage();
        if (!stages.containsKey(stage) || stage > stages.size) {
            stage = stages.size;
        }
        return stages.get(stage).reward;
	}
	
	public boolean shouldReward() {
		return getCurrentlyCollectedWords() >= getCurrentlyRequiredWords();
	}
	
	public int collectReward() {
		int reward = getReward();
		// Only the stage advances; because found words carry over, a large surplus can leave
		// shouldReward true for the next stage as well.
		currentStage.put(Localization.getInstance().getLanguage(), getCurrentStage() + 1);
		PlayerStatus.getInstance().addCredits(reward);
		store();
		return reward;
	}
	
	private void store() {
		PlayerStatus.getInstance().store();
	}
	
	public static boolean isAvailable() {
	    return isAvailable(Localization.getInstance().getLanguage());
	}
	
	public static boolean isAvailable(Language language) {
	    return ArrayUtils.contains(AVAILABLE_LANGUAGES, language);
	}

	/**
	 * Stages are read only while the table is empty, so code that needs stage data must obtain the
	 * instance through this method.
	 */
	public static ExtraWords get() {
	    ExtraWords extraWords = PlayerStatus.getInstance().getExtraWords();
	    if (extraWords.stages.size == 0) {
	        extraWords.readStages();
	    }
	    return extraWords;
	}
}
