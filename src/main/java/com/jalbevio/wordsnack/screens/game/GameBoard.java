/*
 * Builds the word list shown on the game board, with one Word actor per WordStatus, stacked in one
 * column for up to four words and in two columns otherwise, all sized from this widget's current
 * width and height. Word actors come from a pool whose new objects share the board's letter pool,
 * label draw layer and particle effect pool. The words array keeps setup's order, so completeWord,
 * useHint and showHint can find a word by text or by index. Call setup only after the board has
 * its size, and call reset before setting up again, since setup only ever appends to the words
 * array.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.wordsnack.scene.ParticleEffectPool;
import com.jalbevio.wordsnack.status.WordStatus;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.List;

public class GameBoard extends BaseWidgetGroup {
    /**
     * New Words are created only when obtain finds the pool empty, which happens after the
     * constructor has assigned labelDrawLayer and effectPool; obtaining a Word earlier would pass
     * nulls to it.
     */
    private final Pool<Word> wordPool = new Pool<Word>() {
        @Override
        protected Word newObject() {
            return new Word(letterPool, labelDrawLayer, effectPool);
        }
    };
    private final Pool<Letter> letterPool = new Pool<Letter>() {
        @Override
        protected Letter newObject() {
            return new Letter(true);
        }
    };
    /**
     * Holds words in the same order as the status list given to setup, so an index here is also
     * the hint index used by useHint and showHint.
     */
    private final Array<Word> words = new Array<>();

    private WordDisplay wordDisplay;
    private LabelDrawLayer labelDrawLayer;
    private ParticleEffectPool effectPool;

    public GameBoard() {
        setBackground("wordlist-bg");

        wordDisplay = new WordDisplay(letterPool);
        addActor(wordDisplay);

        labelDrawLayer = new LabelDrawLayer();
        addActor(labelDrawLayer);

        ParticleEffect effect = Assets.getInstance().get("img/word-win.p", ParticleEffect.class);
        effectPool = new ParticleEffectPool(effect, 6, 50);
    }

    /**
     * The list must not be empty, because both layouts read the last word's length; only the last
     * word receives levelReward, and every other word gets 0.
     */
    public void setup(List<WordStatus> wordStatusList, int levelReward) {
        // For example, 7 words give modulo 2 and columnHeight ceil(7 / 2) = 4, while 3 words give
        // one column of 3 rows.
        int modulo = wordStatusList.size() <= 4 ? 1 : 2;
        int columnHeight = (int) Math.ceil((double) wordStatusList.size() / modulo);

        float paddingX = getWidth() * 0.20f;
        float paddingY = getHeight() * 0.09f;
        float boardWidth = getWidth() - paddingX;
        float boardHeight = getHeight() - paddingY;

        int wordCount = wordStatusList.size();
        // The extra half row leaves spare vertical space, so with 4 rows each row gets boardHeight
        // / 4.5.
        float height = boardHeight / (columnHeight + 0.5f);

        if (modulo >= 2) {
            int minertialLetters = wordStatusList.get(wordCount / 2).word.length();
            int maxertialLetters = wordStatusList.get(wordCount - 1).word.length();

            // Fits one word from each column side by side, using the word at wordCount / 2 and the
            // last word, plus a 0.6-letter gap; for lengths 5 and 7 on an 800-wide board,
            // letterWidth is 800 / 12.6, about 63.5.
            float letterWidth = boardWidth / (minertialLetters + maxertialLetters + 0.6f);
            float letterHeight = letterWidth / Letter.DRAWABLE_FIXED.getMinWidth() * Letter.DRAWABLE_FIXED.getMinHeight();
            // Caps the letter height at 90% of a row and rescales the width to keep the drawable's
            // aspect ratio, so tall letters cannot overlap the next row.
            if (letterHeight >= height * 0.9f) {
                letterHeight = height * 0.9f;
                letterWidth = letterHeight / Letter.DRAWABLE_FIXED.getMinHeight() * Letter.DRAWABLE_FIXED.getMinWidth();
            }
            float wordXLeft = minertialLetters * letterWidth;
            float wordXRight = maxertialLetters * letterWidth;
            float letterDist = 0.6f * letterWidth;

            float xStart = paddingX / 2f;

            for (int col = 0; col < modulo; col++) {
                // Centres the block of rows vertically and starts at the middle of its top row;
                // each placed word then moves down by one row height.
                float startY = (getHeight() - columnHeight * height) / 2 + (columnHeight - 0.5f) * height;
                for (int rowi = 0; rowi < columnHeight; rowi++) {
                    // Fills the columns top to bottom before moving right, so with 7 words the
                    // first column holds indices 0 to 3 and the second holds 4 to 6.
                    int wordIndex = col * columnHeight + rowi;
                    if (wordIndex < wordCount) {
                        WordStatus wordStatus = wordStatusList.get(wordIndex);

                        Word word = wordPool.obtain();
                        addActor(word);
                        word.setSizeX(wordStatus.word.length() * letterWidth, letterHeight);
                        word.setPositionX(xStart, startY, 8);
                        startY -= height;

                        word.setup(wordStatus, wordIndex == wordCount - 1 ? levelReward : 0);
                        words.add(word);
                    }
                }
                // calc next column position
                xStart = wordXLeft + wordXRight + letterDist < boardWidth ? getWidth() - paddingX / 2 - wordXRight : wordXLeft + letterDist + xStart;
            }
        } else {
            // single column
            float letterWidth = boardWidth / wordStatusList.get(wordCount - 1).word.length();
            float letterHeight = letterWidth / Letter.DRAWABLE_FIXED.getMinWidth() * Letter.DRAWABLE_FIXED.getMinHeight();
            if (letterHeight >= height * 0.9f) {
                letterHeight = height * 0.9f;
                letterWidth = letterHeight / Letter.DRAWABLE_FIXED.getMinHeight() * Letter.DRAWABLE_FIXED.getMinWidth();
            }
            float barOff = getHeight() * 0.02f;
            // The whole single column is raised by 2% of the board height.
            float startY = (getHeight() - columnHeight * height) / 2 + (columnHeight - 0.5f) * height + barOff;
            for (int index = 0; index < wordStatusList.size(); index++) {
                WordStatus wordStatus = wordStatusList.get(index);

                Word word = wordPool.obtain();
                addActor(word);
                word.setSizeX(wordStatus.word.length() * letterWidth, letterHeight);
                word.setPositionX(0.5f, startY, 1);
                startY -= height;

                word.setup(wordStatus, index == wordCount - 1 ? levelReward : 0);
                words.add(word);
            }
        }
    }

    public Word completeWord(String wordStr) {
        Word word = findWord(wordStr);
        if (word != null) {
            word.complete();
        }
        return word;
    }

    private Word findWord(String word) {
        for (Word w : words) {
            // Matching ignores case and returns the first match, so completeWord returns null and
            // changes nothing for text that is not on the board.
            if (w.getStatus().word.equalsIgnoreCase(word)) {
                return w;
            }
        }
        return null;
    }

    /**
     * Picks the unfinished word with the fewest hints whose hint count is still below its length,
     * and returns its index, or -1 when no word qualifies.
     */
    public int useHint() {
        int wordIndex = -1;

        int lowestHints = Integer.MAX_VALUE;
        int lowestIndex = -1;
        for (int i = 0; i < words.size; i++) {
            Word word = words.get(i);
            WordStatus status = word.getStatus();
            // The strict less-than keeps the earliest word on a tie; for example, hint counts {1,
            // 0, 0} select index 1.
            if (!status.completed && status.hints < status.word.length() && status.hints < lowestHints) {
                lowestHints = status.hints;
                lowestIndex = i;
            }
        }
        if (lowestIndex >= 0) {
            Word word = words.get(lowestIndex);
            WordStatus status = word.getStatus();
            status.hints += 1;
            // The letter at the old hint count is revealed only while the new count stays below
            // the word length, so the hint that brings the count up to the length reveals no
            // letter, although the count is still raised and the index is still returned.
            if (status.hints < status.word.length()) {
                showHint(lowestIndex, lowestHints);
            }
            wordIndex = lowestIndex;
        }

        return wordIndex;
    }

    private void showHint(int wordIndex, int letterIndex) {
        if (wordIndex < words.size) {
            words.get(wordIndex).showHint(letterIndex);
        }
    }

    @Override
    public void reset() {
        // Frees every Word and then clears both pools, so the next setup builds fresh Words and
        // Letters.
        for (Word word : words) {
            wordPool.free(word);
        }
        wordPool.clear();
        words.clear();

        wordDisplay.reset();
        letterPool.clear();
        labelDrawLayer.clearLabels();
    }

    @Override
    public void layout() {
        super.layout();

        wordDisplay.setSizeX(0.90f, 0.27f);
        wordDisplay.setPositionX(0.5f, 0, 1);
    }

    public int getWordCount() {
        return words.size;
    }

    public WordDisplay getWordDisplay() {
        return wordDisplay;
    }
}
