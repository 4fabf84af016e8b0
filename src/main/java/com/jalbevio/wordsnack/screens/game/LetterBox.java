/*
 * Arranges the playable letters of a word on a ring and turns touch input on them into word
 * selection. setupLetters takes letters from a pool and places them in slots around the center;
 * the input listener then selects letters as the finger moves, and on release the game screen
 * checks the word and everything is deselected. shuffleLetters only sets a timer: act then spins
 * and collapses the ring each frame and, when the timer runs out, reorders the letters and
 * animates them to their new slots. A negative shuffleTime means no shuffle is running, and input
 * is ignored while one is.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LetterBox extends BaseWidgetGroup {
    private final static float SHUFFLE_DURATION = 0.4f;
    private final static float SHUFFLE_ROT_PER_SEC = 11;
    private final static float MAX_ROTATION = 12;
    /**
     * Pooled letters are always the non-fixed kind, so they are touchable and draw a shadow.
     */
    private final Pool<Letter> letterPool = new Pool<Letter>() {
        @Override
        protected Letter newObject() {
            return new Letter(false);
        }
    };
    private final Array<Letter> letters = new Array<Letter>();
    private final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);
    /**
     * The list's own lock must still be held while iterating it, which unselectAll does.
     */
    private final List<Letter> selectedLetters = Collections.synchronizedList(new ArrayList<Letter>());
    private float shuffleTime = -1;
    private int simpleTaps;
    private float shuffleRot;

    public LetterBox() {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Presses are ignored while the word display animates an extra word or a shuffle
                // is running.
                if (!gameController.getGameBoard().getWordDisplay().isAnimatingExtraWord() && shuffleTime < 0) {
                    Actor hit = hit(x, y, true);
                    if (hit instanceof Letter) {
                        trySelect((Letter) hit);
                    }
                }
                // Returning true even on a miss keeps drag and release events coming to this
                // listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!gameController.getGameBoard().getWordDisplay().isAnimatingExtraWord() && shuffleTime < 0) {
                    Actor hit = hit(x, y, true);
                    if (hit instanceof Letter) {
                        trySelect((Letter) hit);
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Unlike press and drag, release does not check the shuffle timer, so a selection
                // made before a shuffle still gets resolved.
                if (!gameController.getGameBoard().getWordDisplay().isAnimatingExtraWord() && selectedLetters.size() > 0) {
                    onTouchUp();
                }
            }
        });
    }

    public void setupLetters(String word) {
        setupLetters(word, true);
    }

    public void setupLetters(String word, boolean shuffle) {
        // Returns the previous letters to the pool before new ones are taken.
        reset();
        char[] wordLetters = word.toCharArray();
        if (shuffle) {
            shuffleArray(wordLetters);
        }
        int size = wordLetters.length;
        float radius = getLetterDiameter(size);
        float period = 360f / size;
        for (int i = 0; i < size; i++) {
            Letter letter = letterPool.obtain();
            addActor(letter);
            letter.setCharacter(wordLetters[i]);
            float x, y;
            // Slot i sits i·period degrees clockwise from the right-hand side, in radians; with 4
            // letters the slots are right, bottom, left and top.
            float angle = -(i * period) * 3.1415927f / 180;
            x = getWidth() / 2 + MathUtils.cos(angle) * radius;
            y = getHeight() / 2 + MathUtils.sin(angle) * radius;
            letter.setSizeX(getLetterSize(size), -1f);
            letter.setPosition(x, y, Align.center);
            letter.setOrigin(Align.center);
            letter.setRotation(MathUtils.random(-MAX_ROTATION, MAX_ROTATION));
            letters.add(letter);
        }
    }

    private void showLetters() {
        int size = letters.size;
        float radius = getLetterDiameter(size);
        float period = 360f / size;
        for (int i = 0; i < size; i++) {
            Letter letter = letters.get(i);
            float x, y;
            float angle = -(i * period) * 3.1415927f / 180;
            x = getWidth() / 2 + MathUtils.cos(angle) * radius;
            y = getHeight() / 2 + MathUtils.sin(angle) * radius;

            // Rotating by the negated angle first brings the letter upright; it then tilts to a
            // quarter of the new angle, pauses, and settles on it.
            float startRotation = -letter.getRotation();
            float endRotation = MathUtils.random(-MAX_ROTATION, MAX_ROTATION);
            // Drops any running animation so two moves do not fight over the position.
            letter.clearActions();
            letter.addAction(Actions.parallel(Actions.moveToAligned(x, y, Align.center, 0.5f, Interpolation.swingOut),
                                              Actions.sequence(Actions.rotateBy(startRotation, 0.1f, Interpolation.sineOut), Actions.rotateTo(endRotation / 4, 0.15f), Actions.delay(0.08f), Actions.rotateTo(endRotation, 0.1f))));
        }
    }

    public void shuffleLetters() {
        // A shuffle can't start while another is running, on an empty ring, or while the first
        // letter is still animating, for example from showLetters.
        if (shuffleTime < 0 && letters.size > 0 && !letters.first().hasActions()) {
            shuffleTime = SHUFFLE_DURATION;
            shuffleRot = 0;
            AudioManager.getInstance().playSound(GameAudioTrack.SHUFFLE);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (shuffleTime >= 0) {
            int size = letters.size;
            // Progress falls from 1 to 0 as the timer counts down, so swingOut shrinks the radius
            // and the letters collapse toward the center.
            float progress = shuffleTime / SHUFFLE_DURATION;
            float radius = getLetterDiameter(size) * Interpolation.swingOut.apply(progress);
            float period = 360f / size;
            // The step is added to a radian angle, so the ring turns 11 radians per second; at 60
            // fps that is about 0.18 per frame.
            shuffleRot += SHUFFLE_ROT_PER_SEC * delta % 360;
            for (int i = 0; i < size; i++) {
                Letter letter = letters.get(i);
                float x, y;
                float angle = -(i * period) * 3.1415927f / 180 + shuffleRot;
                x = getWidth() / 2 + MathUtils.cos(angle) * radius;
                y = getHeight() / 2 + MathUtils.sin(angle) * radius;
                letter.setPosition(x, y, Align.center);
                // Each letter also spins 1500 degrees per second, wrapped to 360.
                letter.setRotation((letter.getRotation() - 1500 * delta) % 360);
            }
            shuffleTime -= delta;
            if (shuffleTime < 0) {
                // Slot positions are computed from array order, so reordering the array and
                // calling showLetters sends each letter to a new slot.
                letters.shuffle();
                showLetters();
            }
        }
    }

    /**
     * Fisher–Yates shuffle: each position from the end swaps with a random index at or below it.
     */
    private static void shuffleArray(char[] ar) {
        Random rnd = MathUtils.random;
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            char a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    private void trySelect(Letter letter) {
        // Dragging back onto the second-to-last selected letter undoes the last pick; a letter
        // already selected anywhere else is ignored.
        if (isPreviouslySelected(letter)) {
            unselectLast();
        } else if (!letter.isSelected()) {
            selectLetter(letter);
        }
    }

    private boolean isPreviouslySelected(Letter letter) {
        return selectedLetters.size() > 1 && letter == selectedLetters.get(selectedLetters.size() - 2);
    }

    private void unselectLast() {
        if (selectedLetters.size() > 0) {
            // Removes from the end so the list stays in the same order as the word on the game
            // screen.
            selectedLetters.remove(selectedLetters.size() - 1).setSelected(false, false);
            gameController.removeLastLetter();
            AudioManager.getInstance().playSound(GameAudioTrack.LETTER_SELECT);
        }
    }

    public void selectLetter(Letter letter) {
        letter.setSelected(true, false);
        gameController.addLetterToWord(letter);
        selectedLetters.add(letter);
        AudioManager.getInstance().playSound(GameAudioTrack.LETTER_SELECT);
    }

    private void onTouchUp() {
        if (selectedLetters.size() == 1) {
            // Counts releases in a row with just one letter selected; the fifth shows the
            // instruction notification and restarts the count.
            simpleTaps++;
            if (simpleTaps >= 5) {
                NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.game.instruction"));
                simpleTaps = 0;
            }
        } else {
            simpleTaps = 0;
        }
        boolean correctWord = gameController.checkWordCompletion();
        // Passes whether the word was wrong.
        gameController.clearWord(!correctWord);
        // Only a wrong word of two or more letters gets the wrong-word sound and the fail shake.
        boolean alert = !correctWord && selectedLetters.size() > 1;
        unselectAll(alert);
    }

    private void unselectAll(boolean alert) {
        if (alert && selectedLetters.size() > 1) {
            AudioManager.getInstance().playSound(GameAudioTrack.WRONG_WORD);
        }
        synchronized (selectedLetters) {
            for (Letter letter : selectedLetters) {
                letter.setSelected(false, alert);
            }
            selectedLetters.clear();
        }
    }

    @Override
    public void reset() {
        for (Letter letter : letters) {
            letterPool.free(letter);
        }
        letters.clear();
        // After the letters are freed, the pool itself is emptied, so the next setup creates new
        // Letter objects.
        letterPool.clear();
        selectedLetters.clear();
    }

    /**
     * Letter side is a fraction of the box height that shrinks as letters are added; with 5
     * letters and height 400 it is 0.23·400 = 92.
     */
    private float getLetterSize(int numLetters) {
        float ratio;
        if (numLetters >= 9) {
            ratio = 0.17f;
        } else if (numLetters >= 7) {
            ratio = 0.20f;
        } else if (numLetters == 6) {
            ratio = 0.22f;
        } else if (numLetters == 5) {
            ratio = 0.23f;
        } else if (numLetters == 4) {
            ratio = 0.24f;
        } else {
            ratio = 0.26f;
        }
        return ratio * getHeight();
    }

    /**
     * Despite its name, the returned value is used as the ring radius; with 5 letters and height
     * 400 it is 0.34·400 = 136.
     */
    private float getLetterDiameter(int numLetters) {
        float ratio;
        if (numLetters >= 9) {
            ratio = 0.36f;
        } else if (numLetters >= 7) {
            ratio = 0.37f;
        } else if (numLetters == 6) {
            ratio = 0.35f;
        } else if (numLetters >= 4) {
            ratio = 0.34f;
        } else {
            ratio = 0.32f;
        }
        return ratio * getHeight();
    }

    public Array<Letter> getLetters() {
        return letters;
    }
}
