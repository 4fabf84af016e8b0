/*
 * Plays the game through a timed chain of scenes and saves a numbered PNG of each one for one
 * language and screen size. make sets the language, credits, level, reward and ad state, then
 * starts the chain with TimerUtils. Each later step first captures the frame already on screen,
 * then in the capture callback builds the next scene and schedules the next step. The levels and
 * the game screen are kept in fields that later steps read, so the steps work only in the order
 * make starts them. The chain ends by exiting the process.
 */
package com.jalbevio.wordsnack.util;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.ScreenSize;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.screens.Transition;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.Screenshots;
import com.jalbevio.commons.util.TimerUtils;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.utils.Array;

public class ScreenshotMaker {

  private static final boolean GAME_LINE = false;
  private static final int COINS = 1408;
  private static final int FIRST_LEVEL = 12;
  /**
   * Shown in the level-complete animation, then stored as the player's level just before the
   * second level is loaded.
   */
  private static final int SECOND_LEVEL = 218;

  private Language language;
  private ScreenSize screenSize;
  private Level level1;
  private Level level2;
  private GameScreen gameScreen;

  /**
   * Both arguments are stored because makeScreenshot builds every output path from them.
   */
  public void make(Language language, ScreenSize screenSize) {
    this.language = language;
    this.screenSize = screenSize;

    // Either level is null for a language that has no case in the switches below.
    level1 = getLevel1(language);
    level2 = getLevel2(language);

    Debug.disableServerConnection();

    GraphicsLocalizer.changeLanguage(language);
    PlayerStatus.getInstance().setCredits(COINS);
    PlayerStatus.getInstance().getLevelProgress().setLevel(FIRST_LEVEL);
    PlayerStatus.getInstance().getRewardStatus().setAllFreeCreditsEarned();

    AdManager.getInstance().removeAds();

    // The one-second delay lets the global state set above take effect before the first screen
    // change.
    TimerUtils.schedule(() -> prepareSplashScreenshot(), 1f);
  }

  /**
   * Nothing is captured here; the start screen is saved as file 4 when the next step runs two
   * seconds later.
   */
  final void prepareSplashScreenshot() {
    ScreenManager.getInstance()
        .changeScreen(StartScreen.class, Transition.fade, 0.1f)
        .hideLoginButton();

    TimerUtils.schedule(() -> prepareFirstLevelScreenshot(), 2f);
  }

  final void prepareFirstLevelScreenshot() {
    // The capture for number 4 happens before the level loads, so it holds the start screen, not
    // this level.
    makeScreenshot(4, () -> {
      String[] words = level1.getWords();
      gameScreen = ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade, 0.1f);
      gameScreen.loadCustomLevel(level1);

      // Only the third word is laid out in the letter box, and only when it has at most five
      // letters. A four-letter word swaps its last two letters ("WORD" becomes "WODR"), and a
      // five-letter word swaps both end pairs ("VESLO" becomes "EVSOL"). Shorter words go in
      // unchanged.
      boolean isWord5 = words[2].length() <= 5;
      if (isWord5) {
        // shuffle a few letters so the letter box doesn't spell the word directly
        char[] letters = words[2].toCharArray();
        if (letters.length == 4) {
          char c = letters[3];
          letters[3] = letters[2];
          letters[2] = c;
        } else if (letters.length == 5) {
          char c = letters[0];
          letters[0] = letters[1];
          letters[1] = c;
          char c1 = letters[4];
          letters[4] = letters[3];
          letters[3] = c1;
        }
        gameScreen.getLetterBox().setupLetters(new String(letters), false);
      }

      // Filling the first two words leaves only the third open on the board.
      gameScreen.getGameBoard().completeWord(words[0]);
      gameScreen.getGameBoard().completeWord(words[1]);

      final LetterBox letterBox = gameScreen.getLetterBox();
      final Array<Letter> letters = letterBox.getLetters();
      char[] word3 = words[2].toCharArray();
      // For each character of the third word, the first tile that matches and is not yet selected
      // is taken. This gives repeated letters separate tiles, as with the two U's in "RUUM". A
      // character with no free matching tile is skipped.
      for (char c : word3) {
        for (Letter letter : letters) {
          if (!letter.isSelected() && letter.getCharacter() == c) {
            letterBox.selectLetter(letter);
            break;
          }
        }
      }

      TimerUtils.schedule(() -> prepareLevelFinishScreenshot(), 2f);
    });
  }

  final void prepareLevelFinishScreenshot() {
    // Saves the first level with the third word selected as file 1. It then clears the selection
    // and the word display so neither shows behind the animation.
    makeScreenshot(1, () -> {
      gameScreen.getGameLine().clearLine();
      gameScreen.getGameBoard().getWordDisplay().reset();
      ((StatusBar) Navigation.getInstance().getNavigationBar()).showLevelCompleteAnimation(SECOND_LEVEL);

      TimerUtils.schedule(() -> prepareSecondLevelScreenshot(), 1.5f);
    });
  }

  final void prepareSecondLevelScreenshot() {
    // Saves the level-complete animation as file 3. The two-second wait below lets the level
    // change settle before the second level replaces the first in the same game screen.
    makeScreenshot(3, () -> {
      PlayerStatus.getInstance().getLevelProgress().setLevel(SECOND_LEVEL);

      TimerUtils.schedule(() -> {
        String[] words = level2.getWords();
        gameScreen.loadCustomLevel(level2);
        // Words 0 and 2 are filled, so words 1 and 3 stay open, for example "ANT" and "PLANT" in
        // English.
        gameScreen.getGameBoard().completeWord(words[0]);
        gameScreen.getGameBoard().completeWord(words[2]);

        TimerUtils.schedule(() -> finish(), 1f);
      }, 2f);
    });
  }

  final void finish() {
    // Saves the second level as file 2, then ends the process once every file has been written.
    makeScreenshot(2, () -> {
      System.out.println("All screenshot made!");
      System.exit(0);
    });
  }

  private void makeScreenshot(int number, Runnable runnable) {
    // The path is relative to the working directory and ends in the language code, the screen size
    // name and the number, e.g. ".../<code>/<size>/4.png".
    final com.badlogic.gdx.files.FileHandle file = new com.badlogic.gdx.files.FileHandle(
        String.format("../../_design/screenshots/%s/%s/%d.png", language.getCode(), screenSize.name, number));
    // The runnable runs only inside the capture callback, so the next scene change cannot reach
    // the frame being saved.
    Screenshots.make(screenshot -> {
      screenshot.savePNG(file);
      System.out.println(String.format("Screenshot #%d made!", number));
      runnable.run();
    });
  }

  /**
   * Gives three words per language: the first two are filled on the board and the third is spelled
   * in the letter box. The default case returns null.
   */
  private static Level getLevel1(Language language) {
    Level level1;
    switch (language) {
    case EN:
      level1 = newLevel(false, "DO", "ROW", "WORD");
      break;
    case BG:
      level1 = newLevel(false, "ДОЛ", "ПОД", "ПЛОД");
      break;
    case CS:
      level1 = newLevel(false, "LEV", "LES", "VESLO");
      break;
    case DA:
      level1 = newLevel(false, "NI", "ENG", "IGEN");
      break;
    case DE:
      level1 = newLevel(false, "TOR", "ORT", "WORT");
      break;
    case EL:
      level1 = newLevel(false, "ΚΑΙ", "ΣΑΚΙ", "ΣΚΙΑ");
      break;
    case ES:
      level1 = newLevel(false, "LIS", "SAL", "ISLA");
      break;
    case ET:
      level1 = newLevel(false, "MUU", "MURU", "RUUM");
      break;
    case FI:
      level1 = newLevel(false, "JO", "AJO", "JANO");
      break;
    case FR:
      level1 = newLevel(false, "OR", "NORD", "ROND");
      break;
    case HU:
      level1 = newLevel(false, "EGY", "MEG", "MEGY");
      break;
    case IT:
      level1 = newLevel(false, "NO", "NASO", "SANO");
      break;
    case LT:
      level1 = newLevel(false, "SU", "UPĖ", "PUSĖ");
      break;
    case LV:
      level1 = newLevel(false, "ALA", "ASA", "SALA");
      break;
    case NL:
      level1 = newLevel(false, "HET", "HEET", "THEE");
      break;
    case NO:
      level1 = newLevel(false, "DU", "SJU", "DUSJ");
      break;
    case PL:
      level1 = newLevel(false, "BYK", "KRAB", "RYBAK");
      break;
    case PT:
      level1 = newLevel(false, "OVO", "VOO", "POVO");
      break;
    case RO:
      level1 = newLevel(false, "EU", "OU", "ECOU");
      break;
    case RU:
      level1 = newLevel(false, "КОТ", "РОТ", "КРОТ");
      break;
    case SK:
      level1 = newLevel(false, "LEV", "LES", "VESLO");
      break;
    case SL:
      level1 = newLevel(false, "OB", "BAS", "SOBA");
      break;
    case SV:
      level1 = newLevel(false, "ARM", "RAM", "VARM");
      break;
    case TR:
      level1 = newLevel(false, "TOZ", "TUZ", "OTUZ");
      break;
    case UK:
      level1 = newLevel(false, "НІС", "СОН", "СІНО");
      break;
    default:
      level1 = null;
    }
    return level1;
  }

  /**
   * Gives four words per language; the second-level step fills indexes 0 and 2 and leaves the
   * other two open.
   */
  private static Level getLevel2(Language language) {
    Level level;
    switch (language) {
    case EN:
      level = newLevel(true, "PAN", "ANT", "PLAN", "PLANT");
      break;
    case BG:
      level = newLevel(true, "ОТ", "БРАТ", "ОБРАТ", "ТОРБА");
      break;
    case CS:
      level = newLevel(true, "STO", "PRST", "STROP", "SPORT");
      break;
    case DA:
      level = newLevel(true, "ÆG", "PÅ", "LÅG", "PÅLÆG");
      break;
    case DE:
      level = newLevel(true, "EIS", "SIE", "TIER", "STIER");
      break;
    case EL:
      level = newLevel(true, "ΟΛΟΙ", "ΛΟΦΟΣ", "ΦΙΛΟΣ", "ΦΛΟΙΟΣ");
      break;
    case ES:
      level = newLevel(true, "GOL", "ALGO", "LAGO", "LARGO");
      break;
    case ET:
      level = newLevel(true, "KIIR", "KIRI", "TIIK", "KRIIT");
      break;
    case FI:
      level = newLevel(true, "OVI", "VOI", "HUVI", "VUOHI");
      break;
    case FR:
      level = newLevel(true, "GRUE", "ORGE", "ROUE", "ROUGE");
      break;
    case HU:
      level = newLevel(true, "KI", "IS", "SOK", "KOCSI");
      break;
    case IT:
      level = newLevel(true, "ME", "TRE", "REMO", "METRO");
      break;
    case LT:
      level = newLevel(true, "AVIS", "ILGAS", "VAGIS", "VALGIS");
      break;
    case LV:
      level = newLevel(true, "OLA", "OTA", "OSTA", "SLOTA");
      break;
    case NL:
      level = newLevel(true, "DAK", "DAN", "DANK", "DRANK");
      break;
    case NO:
      level = newLevel(true, "OG", "REGN", "GREN", "NORGE");
      break;
    case PL:
      level = newLevel(true, "AŻ", "ŁYK", "ŻYŁA", "ŁYŻKA");
      break;
    case PT:
      level = newLevel(true, "LÃ", "MÃO", "LEÃO", "MELÃO");
      break;
    case RO:
      level = newLevel(true, "SAT", "STAT", "TATĂ", "TASTĂ");
      break;
    case RU:
      level = newLevel(true, "ЛОБ", "БОЛТ", "СТОЛ", "СТОЛБ");
      break;
    case SK:
      level = newLevel(true, "PO", "POT", "PLOT", "LOPTA");
      break;
    case SL:
      level = newLevel(true, "OKO", "TOK", "OTOK", "OTROK");
      break;
    case SV:
      level = newLevel(true, "ÅR", "TÅ", "ÅRA", "TÅRTA");
      break;
    case TR:
      level = newLevel(true, "İLE", "İLE", "BİLE", "BİLYE");
      break;
    case UK:
      level = newLevel(true, "ВОДА", "МОВА", "МОДА", "ВДОМА");
      break;
    default:
      level = null;
    }
    return level;
  }

  /**
   * Passes 0 to Level.create when normalNumber is true and Integer.MAX_VALUE when it is false, so
   * the first level uses MAX_VALUE and the second uses 0.
   */
  private static Level newLevel(boolean normalNumber, String... words) {
    return Level.create(words, normalNumber ? 0 : Integer.MAX_VALUE);
  }

}
