/*
 * Scripts play on the level screen from the desktop start. main puts
 * DesktopStartProbe.playFromStart first, then the Steps of the chosen script, and
 * DesktopStartProbe.run polls them in order. The steps share static wheel state: press records the
 * tiles it touched and the first tile's rotation, and release, lineDrawn and the wrong.shaking
 * report read that state later, so they only make sense after a press. Readers such as dialog,
 * notice, found and texts turn what the screen shows into strings. within bounds a wait using
 * DesktopStartProbe.elapsed, while until waits with no bound.
 */
package com.jalbevio.wordsnack.desktop;

import static com.jalbevio.wordsnack.desktop.DesktopStartProbe.find;
import static com.jalbevio.wordsnack.desktop.DesktopStartProbe.pause;
import static com.jalbevio.wordsnack.desktop.DesktopStartProbe.print;
import static com.jalbevio.wordsnack.desktop.DesktopStartProbe.shot;
import static com.jalbevio.wordsnack.desktop.DesktopStartProbe.tap;

import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.desktop.DesktopStartProbe.Step;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.Word;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Plays the level screen from the desktop start through the game's own input processor (drags over
 * the wheel, taps, keys) and prints "name=value" lines for DesktopLevelTest. The first argument
 * names the script: play (a new player's first levels), resume (a restart after play, then the
 * desktop keys, a chapter end and the last level) or language (change to NL and its extra words).
 */
public class DesktopLevelProbe {

    public static void main(String[] args) throws Exception {
        // Any first argument other than play or resume selects language; with no argument, args[0]
        // throws before the game starts.
        Step[] script = args[0].equals("play") ? play() : args[0].equals("resume") ? resume() : language();
        List<Step> steps = new ArrayList<>();
        // playFromStart always comes first, so every script begins from the same start step.
        steps.add(DesktopStartProbe.playFromStart());
        for (Step step : script) steps.add(step);
        // The game gets no arguments; the script name is used only to choose the steps.
        DesktopStartProbe.run(new String[0], steps.toArray(new Step[0]));
    }

    /**
     * Level 1 is played through its words, notices and hints, then level 2's status bar, shuffle,
     * ask-friends and sections, and the script ends by finding ON and calling quit, which stores
     * the state.
     */
    private static Step[] play() {
        // wrong.shaking compares the first pressed tile's rotation after release with the value
        // press saved, so a shake started by the wrong word shows as a change. Each repeated swipe
        // that should raise a notice is placed after a wait for the earlier notice to go, so the
        // next within sees a new one.
        return new Step[]{
                until(() -> !dialog().equals("none")), report("tutorial", DesktopLevelProbe::dialog), closeDialogs(),
                // Select C, A, T, go back to A; the display and the line follow; A, C is no word.
                act(() -> press("CATA")), report("drag.display", DesktopLevelProbe::display), act(() -> shot("drag")),
                report("drag.line", DesktopLevelProbe::lineDrawn),
                act(DesktopLevelProbe::release), report("wrong.shaking", () -> pressed.get(0).getRotation() != rotation[0]),
                report("credits.before", DesktopLevelProbe::credits),
                act(() -> swipe("CAT")), report("found", DesktopLevelProbe::found), pause(0.3f), act(() -> shot("found")), within(5, () -> credits() > 300), report("credits.after", DesktopLevelProbe::credits),
                act(() -> swipe("CAT")), within(3, () -> !notice().equals("none")), report("notice.again", DesktopLevelProbe::notice),
                within(8, () -> notice().equals("none")), act(() -> { for (int i = 0; i < 5; i++) swipe("C"); }),
                within(3, () -> !notice().equals("none")), report("notice.taps", DesktopLevelProbe::notice),
                act(() -> swipe("ACT")), act(() -> tap(find("HintButton"))), report("hint.credits", DesktopLevelProbe::credits),
                report("hint.found", DesktopLevelProbe::found), act(() -> shot("hint")),
                act(() -> tap(find("HintButton"))), report("hint2.credits", DesktopLevelProbe::credits), report("hint2.found", DesktopLevelProbe::found),
                within(5, () -> find("Banner") != null), report("complete.animation", () -> find("Banner") != null), act(() -> shot("complete")),
                until(() -> level() == 2 && sortedWheel().equals("ENO") && find("Banner") == null && Gdx.input.getInputProcessor() != null),
                report("next.level", DesktopLevelProbe::level), report("next.status", () -> texts(statusBar())), act(() -> shot("level2")),
                // Shown again while its hide still fades out.
                act(() -> { Navigation.getInstance().hide(); Navigation.getInstance().show(); }), pause(1), report("status.visible", () -> statusBar().isVisible()),
                act(() -> tap(find("HintButton"))), within(3, () -> !dialog().equals("none")), report("hint3.dialog", DesktopLevelProbe::dialog), closeDialogs(),
                act(() -> tap(find("ShuffleButton"))), within(3, DesktopLevelProbe::spinning), report("shuffle.spinning", DesktopLevelProbe::spinning),
                within(8, () -> !spinning() && !game().getLetterBox().getLetters().first().hasActions()), report("shuffle.ring", DesktopLevelProbe::ringRatio),
                within(8, () -> notice().equals("none")), act(() -> tap(find("AskFriendsButton"))),
                // a queued earlier notice may still come first
                within(8, () -> notice().startsWith("SOMETHING")), report("ask.notice", DesktopLevelProbe::notice),
                report("ask.screenshot", () -> new java.io.File(System.getProperty("java.io.tmpdir"), "screenshot.png").length() > 0),
                act(() -> tap(find("ShopSection"))), within(3, () -> !dialog().equals("none")), report("status.shop", DesktopLevelProbe::dialog), closeDialogs(),
                act(() -> tap(find("SettingsSection"))), within(3, () -> !dialog().equals("none")), report("status.settings", DesktopLevelProbe::dialog), closeDialogs(),
                act(() -> swipe("ON")), report("saved", () -> found() + " credits " + credits()), quit()
        };
    }

    /**
     * Debug.setSuperUser(true) runs before the first level key. Each key press is followed by an
     * until on both the level number and the sorted wheel, so the next step starts only once that
     * level's letters are in place.
     */
    private static Step[] resume() {
        // At level 5, NO, ON and PEN are swiped before chapter.credits is read, then OPEN
        // completes the chapter. The last part sets level 19, presses right and plays levels 20
        // and 21 in full until GameCompletionDialog appears.
        return new Step[]{
                report("resumed", () -> level() + " " + found() + " credits " + credits()),
                // The level keys are for super users on the desktop.
                act(() -> Debug.setSuperUser(true)), key(Keys.RIGHT), until(() -> level() == 3 && sortedWheel().equals("AEST")), report("key.right", DesktopLevelProbe::level),
                key(Keys.LEFT), until(() -> level() == 2 && sortedWheel().equals("ENO")), report("key.left", DesktopLevelProbe::level),
                key(Keys.C), until(() -> button("continue") != null && button("continue").getColor().a == 1), act(() -> shot("chapter-key")),
                report("key.c", () -> texts((Group) find("ChapterCompleteAnimation"))),
                act(() -> tap(find("ShareButton"))), within(5, () -> !notice().equals("none")), report("chapter.share", DesktopLevelProbe::notice),
                act(() -> tap(button("continue"))), until(() -> find("ChapterCompleteAnimation") == null && level() == 2 && sortedWheel().equals("ENO")),
                key(Keys.RIGHT), until(() -> level() == 3 && sortedWheel().equals("AEST")), key(Keys.RIGHT), until(() -> level() == 4 && sortedWheel().equals("ART")),
                until(() -> !dialog().equals("none")), report("hints.tutorial", DesktopLevelProbe::dialog), closeDialogs(),
                key(Keys.RIGHT), until(() -> level() == 5 && sortedWheel().equals("ENOP") && Gdx.input.getInputProcessor() != null),
                act(() -> { swipe("NO"); swipe("ON"); swipe("PEN"); }), report("chapter.credits", DesktopLevelProbe::credits), act(() -> swipe("OPEN")),
                until(() -> button("continue") != null && button("continue").getColor().a == 1), act(() -> shot("chapter")),
                report("chapter.texts", () -> texts((Group) find("ChapterCompleteAnimation"))),
                act(() -> tap(button("continue"))), within(5, () -> credits() >= 120), report("chapter.continue", DesktopLevelProbe::credits),
                until(() -> level() == 6 && sortedWheel().equals("NSTU") && find("ChapterCompleteAnimation") == null),
                // On to level 19 as the right key sets it, then the key (it stops one short of the last level).
                act(() -> PlayerStatus.getInstance().getLevelProgress().setLevel(19)), key(Keys.RIGHT), settle(20), until(() -> sortedWheel().equals("AELNPT")),
                act(() -> { for (String word : "ANT NET PAN PEN PLAN PLANE PLANT PLANET".split(" ")) swipe(word); }),
                until(() -> button("continue") != null && button("continue").getColor().a == 1), act(() -> tap(button("continue"))),
                until(() -> level() == 21 && sortedWheel().equals("AEGNOR") && find("ChapterCompleteAnimation") == null), report("last.level", DesktopLevelProbe::level),
                settle(21),
                act(() -> { for (String word : "AGO EAR ONE GEAR GONE NEAR RANGE ORANGE".split(" ")) swipe(word); }), within(15, () -> find("GameCompletionDialog") != null),
                report("last.dialog", () -> find("GameCompletionDialog") != null ? "GameCompletionDialog" : dialog()), act(() -> shot("last"))
        };
    }

    /**
     * Dutch is picked as the LanguageButton in the right half of its parent. The script then
     * checks the new wheel and the ExtraWordsButton, swipes non-board words into the extra-word
     * counter, collects, shares, and finally closes the overlay with ESCAPE.
     */
    private static Step[] language() {
        // Consecutive extraWord steps each wait for the flying animation to end before swiping, so
        // every word in the run is counted.
        return new Step[]{
                until(() -> !dialog().equals("none")), closeDialogs(),
                report("extra.button.en", () -> find("ExtraWordsButton") != null),
                act(() -> tap(find("SettingsSection"))), until(() -> !dialog().equals("none")), pause(0.5f), act(() -> shot("settings")),
                act(() -> tap(find(a -> a instanceof Label && ((Label) a).getText().toString().toLowerCase().startsWith("language")))), pause(1f), act(() -> shot("languages")),
                report("language.dialog", DesktopLevelProbe::dialog),
                // English is first, Dutch second (on the right).
                act(() -> tap(find(a -> a.getClass().getSimpleName().equals("LanguageButton") && a.getX() > a.getParent().getWidth() / 2))),
                within(10, () -> sortedWheel().equals("EORST")), report("language.wheel", DesktopLevelProbe::sortedWheel), report("language.words", () -> game().getGameBoard().getWordCount()), report("extra.button.nl", () -> find("ExtraWordsButton") != null),
                closeDialogs(),
                act(() -> swipe("TOE")), report("extra.found", () -> ExtraWords.get().getTotalFoundExtraWords()), within(3, () -> find("ExtraWordsButton") != null),
                report("extra.button", () -> find("ExtraWordsButton") != null),
                until(() -> !dialog().equals("none")), report("extra.tutorial", DesktopLevelProbe::dialog), closeDialogs(),
                act(() -> swipe("TOE")), within(3, () -> texts((Group) find("ExtraWordsButton")).length() > 0), report("extra.bubble", () -> texts((Group) find("ExtraWordsButton"))),
                extraWord("ROES"), extraWord("ROTS"), extraWord("REST"), extraWord("ERTS"),
                act(() -> tap(find("ExtraWordsButton"))), within(3, () -> statusBar().getExtraWordsOverlay().isShown()), pause(1.5f), act(() -> shot("overlay")),
                report("overlay.texts", () -> texts(statusBar().getExtraWordsOverlay())), report("overlay.credits", DesktopLevelProbe::credits),
                act(() -> tap(find("RewardButton"))), within(5, () -> credits() > 300), report("collect.credits", DesktopLevelProbe::credits),
                within(3, () -> button(L.loc("dialog.close")) != null), act(() -> tap(button(L.loc("dialog.close")))),
                within(3, () -> !statusBar().getExtraWordsOverlay().isShown()), report("close.shown", () -> statusBar().getExtraWordsOverlay().isShown()),
                extraWord("SORT"), extraWord("ROS"), extraWord("TOR"), extraWord("OER"), extraWord("TROS"), extraWord("TORS"), extraWord("EROS"), extraWord("STOER"), extraWord("OS"), extraWord("ER"),
                within(3, () -> !game().getGameBoard().getWordDisplay().isAnimatingExtraWord()),
                act(() -> tap(find("ExtraWordsButton"))), within(3, () -> statusBar().getExtraWordsOverlay().isShown()), pause(1.5f),
                report("share.texts", () -> texts(statusBar().getExtraWordsOverlay())),
                // Share sits right of Collect.
                act(() -> tap(find(a -> a.getClass().getSimpleName().equals("RewardButton") && a.getX() > a.getParent().getWidth() / 2))),
                within(5, () -> credits() > 325), report("share.credits", DesktopLevelProbe::credits), report("share.notice", DesktopLevelProbe::notice),
                within(3, () -> button(L.loc("dialog.close")) != null), act(() -> tap(button(L.loc("dialog.close")))), within(3, () -> !statusBar().getExtraWordsOverlay().isShown()),
                act(() -> tap(find("ExtraWordsButton"))), within(3, () -> statusBar().getExtraWordsOverlay().isShown()), report("reopen.shown", () -> statusBar().getExtraWordsOverlay().isShown()),
                pause(1f), key(Keys.ESCAPE), within(3, () -> !statusBar().getExtraWordsOverlay().isShown()), report("back.shown", () -> statusBar().getExtraWordsOverlay().isShown())
        };
    }

    // --- steps

    static Step act(Runnable action) {
        // Wraps an action as a step that finishes on its first poll.
        return () -> {
            action.run();
            return true;
        };
    }

    static Step until(BooleanSupplier condition) {
        // The condition is the step's result, so the runner polls it with no time limit.
        return condition::getAsBoolean;
    }

    /** Waits until the condition holds or the seconds are over, whichever comes first. */
    static Step within(float seconds, BooleanSupplier condition) {
        // Bounds are doubled: on a loaded machine the game's clock runs behind the wall clock.
        return () -> condition.getAsBoolean() || DesktopStartProbe.elapsed() > 2 * seconds;
    }

    /** Swipes the word once the wheel takes input (not while an extra word flies to the basket). */
    static Step extraWord(String word) {
        // Returns false while the display is animating an extra word, so the runner polls again;
        // the swipe happens exactly once, on the first poll that finds the display idle.
        return () -> {
            if (game().getGameBoard().getWordDisplay().isAnimatingExtraWord()) return false;
            swipe(word);
            return true;
        };
    }

    static Step report(String name, Supplier<Object> value) {
        // Unlike DesktopDialogProbe's report, this adds no REPORT prefix, and the value is read
        // when the step runs.
        return () -> {
            print(name + "=" + value.get());
            return true;
        };
    }

    /** Presses the key once the screen takes input again (it takes none while a transition runs). */
    static Step key(int keycode) {
        return () -> {
            // Returns false while no processor is set, so the key waits for the screen instead of
            // being lost.
            if (Gdx.input.getInputProcessor() == null) return false;
            Gdx.input.getInputProcessor().keyDown(keycode);
            // Checked again because the keyDown may itself leave no processor, for example when it
            // starts a level change.
            if (Gdx.input.getInputProcessor() != null) Gdx.input.getInputProcessor().keyUp(keycode);
            return true;
        };
    }

    /** Closes the dialogs on show (a tutorial opens at levels 1 and 4) with the back key. */
    static Step closeDialogs() {
        // Kept per step instance and starting at 0, so the first poll that has an input processor
        // presses at once.
        long[] pressedAt = {0};
        return () -> {
            // Finishes only when no visible dialog remains, so stacked dialogs are closed one a
            // second until none is left.
            if (dialog().equals("none")) return true;
            // One press a second: a dialog takes a moment to close.
            if (Gdx.input.getInputProcessor() != null && System.currentTimeMillis() - pressedAt[0] > 1000) {
                Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE);
                pressedAt[0] = System.currentTimeMillis();
            }
            return false;
        };
    }

    /** Waits on the level until its prompts have opened and are closed (the daily bonus by spinning it). */
    static Step settle(int level) {
        // quietSince moves forward on every poll that is not yet calm. The step ends after 500 ms
        // in a row on the given level with no dialog, a set input processor and no board actions.
        long[] pressedAt = {0}, quietSince = {0};
        return () -> {
            String dialog = dialog();
            long now = System.currentTimeMillis();
            // The prompts open a second after the level loads, by an action of the board.
            if (level() != level || !dialog.equals("none") || Gdx.input.getInputProcessor() == null || game().getGameBoard().hasActions()) quietSince[0] = now;
            if (!dialog.equals("none") && Gdx.input.getInputProcessor() != null && now - pressedAt[0] > 1000) {
                // The daily bonus is answered with SPIN and then COLLECT instead of the back key;
                // any other dialog gets ESCAPE, at most once a second.
                Actor bonus = button("SPIN") != null ? button("SPIN") : button("COLLECT");
                if (bonus != null) tap(bonus);
                else Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE);
                pressedAt[0] = now;
            }
            return now - quietSince[0] > 500;
        };
    }

    /** Closes the window as a player does; the game stores its state on the way out. */
    static Step quit() {
        return () -> {
            Gdx.app.exit();
            // Never finishes, so no later step can run against an exiting app; quit is used only
            // as the last step.
            return false;
        };
    }

    // --- the wheel

    private static final float[] rotation = new float[1];
    /**
     * Tile the latest press ended on; release lifts the touch at its centre.
     */
    private static Letter lastTile;
    /**
     * Tiles of the latest press, in order, cleared at each press. lineDrawn reads entries 0 and 1,
     * and wrong.shaking reads entry 0.
     */
    private static final List<Letter> pressed = new ArrayList<>();

    /** Touches the word's first tile and drags over the others, in small moves, without letting go. */
    static void press(String word) {
        // Tiles not yet used by this word, so a letter that appears twice in the word takes a
        // second tile with that letter while one is free.
        List<Letter> free = new ArrayList<>();
        for (Letter letter : game().getLetterBox().getLetters()) free.add(letter);
        Vector2 from = null;
        pressed.clear();
        for (char ch : word.toCharArray()) {
            Letter tile = null;
            // The loop does not break, so the last matching free tile is the one kept.
            for (Letter letter : free) if (letter.getCharacter() == ch) tile = letter;
            // A letter already passed is taken again (dragging back onto it).
            if (tile == null) for (Letter letter : game().getLetterBox().getLetters()) if (letter.getCharacter() == ch) tile = letter;
            // When the tile came from the fallback loop it is no longer in free, and removing it
            // changes nothing.
            free.remove(tile);
            Vector2 to = tileCenter(tile);
            if (from == null) {
                // The first letter touches down at its tile's centre. Each later letter is reached
                // in four straight moves; from (100, 200) to (180, 240) the moves go through (120,
                // 210), (140, 220), (160, 230) and (180, 240).
                Gdx.input.getInputProcessor().touchDown((int) to.x, (int) to.y, 0, Input.Buttons.LEFT);
            } else {
                for (int step = 1; step <= 4; step++) {
                    Gdx.input.getInputProcessor().touchDragged((int) (from.x + (to.x - from.x) * step / 4), (int) (from.y + (to.y - from.y) * step / 4), 0);
                }
            }
            from = to;
            lastTile = tile;
            pressed.add(tile);
        }
        // The first tile's rotation just after the press is the baseline that the wrong.shaking
        // report compares against.
        rotation[0] = pressed.get(0).getRotation();
    }

    static void release() {
        Vector2 at = tileCenter(lastTile);
        // Lifts at the last tile's centre, where the drag ended, so the game sees the whole path
        // before the release.
        Gdx.input.getInputProcessor().touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
    }

    static void swipe(String word) {
        press(word);
        release();
    }

    // --- what the screen shows

    /** The visible text button whose label reads the text (in any case). */
    static Actor button(String text) {
        // Compares the whole collected text while ignoring case, not a prefix, so continue matches
        // only a button that reads exactly that.
        return find(actor -> actor instanceof TextButton && texts((Group) actor).equalsIgnoreCase(text));
    }

    static GameScreen game() {
        // The cast throws ClassCastException unless the level screen is active, so callers run
        // only while it is.
        return (GameScreen) ScreenManager.getInstance().getActiveScreen();
    }

    static StatusBar statusBar() {
        // Casts the navigation bar, so the steps that use it expect the level screen's StatusBar
        // to be the bar on show.
        return (StatusBar) Navigation.getInstance().getNavigationBar();
    }

    static int level() {
        return PlayerStatus.getInstance().getLevelProgress().level();
    }

    static int credits() {
        return PlayerStatus.getInstance().getAvailableCredits();
    }

    static String wheel() {
        StringBuilder wheel = new StringBuilder();
        // Letters come in the wheel's current order, which a shuffle changes.
        for (Letter letter : game().getLetterBox().getLetters()) wheel.append(letter.getCharacter());
        return wheel.toString();
    }

    static String sortedWheel() {
        char[] letters = wheel().toCharArray();
        // Sorting removes the shuffle order, so TAC gives ACT; the scripts compare this with a
        // level's known letters to tell when that level is on screen.
        Arrays.sort(letters);
        return new String(letters);
    }

    /** The letters in the word display above the wheel. */
    static String display() {
        StringBuilder word = new StringBuilder();
        // Letters of the display that are hidden are skipped, so only the letters currently
        // spelled are returned.
        for (Actor actor : game().getGameBoard().getWordDisplay().getChildren()) {
            if (actor instanceof Letter && actor.isVisible()) word.append(((Letter) actor).getCharacter());
        }
        return word.toString();
    }

    /** Board words that are found, and in brackets the letters that hints revealed. */
    static String found() {
        StringBuilder found = new StringBuilder();
        for (Actor actor : game().getGameBoard().getChildren()) {
            if (!(actor instanceof Word)) continue;
            Word word = (Word) actor;
            // A completed word adds its full text, and an unfinished word with hints adds that
            // many leading letters in brackets. For example, CAT completed and ACT with one hint
            // give CAT [A].
            if (word.getStatus().completed) found.append(word.getStatus().word).append(' ');
            else if (word.getStatus().hints > 0) found.append('[').append(word.getStatus().word, 0, word.getStatus().hints).append("] ");
        }
        return found.toString().trim();
    }

    /** Whether the swipe line's colour shows halfway between the first two selected tiles. */
    static boolean lineDrawn() {
        // Needs at least two pressed tiles, because entry 1 is read.
        Vector2 a = tileCenter(pressed.get(0)), b = tileCenter(pressed.get(1));
        // Reads one framebuffer pixel at the midpoint of the first two tiles. The y value is
        // flipped because the screen coordinates count from the top, while the framebuffer counts
        // from the bottom.
        Pixmap pixel = Pixmap.createFromFrameBuffer((int) (a.x + b.x) / 2, Gdx.graphics.getBackBufferHeight() - (int) (a.y + b.y) / 2, 1, 1);
        Color color = new Color(pixel.getPixel(0, 0));
        pixel.dispose();
        // A channel sum under 0.5 is taken as the line's dark colour. White sums to 3 and black to
        // 0.
        return color.r + color.g + color.b < 0.5f;
    }

    static Vector2 tileCenter(Letter tile) {
        // Screen coordinates, with y counted from the top, as the input events use them.
        return tile.localToScreenCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2));
    }

    /** The tiles' mean distance from the wheel's centre over the ring's radius for 3 letters (1 when they sit on it). */
    static float ringRatio() {
        float sum = 0;
        Group box = game().getLetterBox();
        for (Letter letter : game().getLetterBox().getLetters()) {
            // Distances are measured between tile centres and the box centre in the box's own
            // space.
            sum += Vector2.dst(letter.getX(Align.center), letter.getY(Align.center), box.getWidth() / 2, box.getHeight() / 2);
        }
        float radius = box.getHeight() * 0.32f;
        // The radius is 32% of the box height, and the ratio is rounded to one decimal. For a box
        // 300 high, three tiles each 96 from the centre give 96 / 96 = 1.0.
        return Math.round(sum / game().getLetterBox().getLetters().size / radius * 10) / 10f;
    }

    /** Whether a tile turns further than a resting tile's tilt (12 degrees either way), as in a shuffle. */
    static boolean spinning() {
        // The limit of 13 leaves one degree of margin above the 12 degree resting tilt, so a tile
        // at rest never counts.
        for (Letter letter : game().getLetterBox().getLetters()) if (Math.abs(letter.getRotation()) > 13) return true;
        return false;
    }

    /** The text of the notice on show, or "none". */
    static String notice() {
        Actor popup = find("GameNotificationPopup");
        String text = popup == null ? "" : texts((Group) popup);
        // A popup whose labels are all empty also gives none.
        return text.isEmpty() ? "none" : text;
    }

    /** The dialog on top, or "none". */
    static String dialog() {
        String shown = "none";
        for (Actor actor : DialogManager.getInstance().getStage().getActors()) {
            // The last visible Dialog in stage order wins, which is the one drawn on top, and its
            // simple class name is returned.
            if (actor instanceof Dialog && actor.isVisible()) shown = actor.getClass().getSimpleName();
        }
        return shown;
    }

    static String texts(Group group) {
        StringBuilder texts = new StringBuilder();
        collect(group, texts);
        // Trimmed, so the space after the last label is dropped; labels Earn and +50 give Earn
        // +50.
        return texts.toString().trim();
    }

    private static void collect(Group group, StringBuilder texts) {
        for (Actor child : group.getChildren()) {
            // An invisible child is skipped together with all of its descendants.
            if (!child.isVisible()) continue;
            // Labels with empty text add nothing, unlike DesktopDialogProbe.texts, which still
            // adds a separator for them.
            if (child instanceof Label && ((Label) child).getText().length() > 0) texts.append(((Label) child).getText()).append(' ');
            if (child instanceof Group) collect((Group) child, texts);
        }
    }
}
