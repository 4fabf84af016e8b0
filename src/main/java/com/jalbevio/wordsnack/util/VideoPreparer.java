/*
 * Puts the game into a fixed state for one Language. It disables the server connection, localizes
 * the graphics, gives the player 1408 credits, level 12 and all free credits, mutes music and
 * removes ads. After a delay it loads a three-word level on the GameScreen and queues a second
 * level to follow it, both chosen by the same language.
 */
package com.jalbevio.wordsnack.util;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.TimerUtils;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;

public final class VideoPreparer {

	private static final int LEVEL = 12;
	private static final int COINS = 1408;

	public static void prepare(final Language language) {
		Debug.disableServerConnection();
		GraphicsLocalizer.changeLanguage(language);
		PlayerStatus.getInstance().setCredits(COINS);
		PlayerStatus.getInstance().getLevelProgress().setLevel(LEVEL);
		PlayerStatus.getInstance().getRewardStatus().setAllFreeCreditsEarned();
		AudioManager.getInstance().setMusicOn(false);
		AdManager.getInstance().removeAds();
		// Level setup is scheduled through TimerUtils with a 3.0f delay rather than run at once.
		// The lambda captures language, so both custom levels match the localized graphics.
		TimerUtils.schedule(() -> prepareLevel(language), 3.0f);
	}

	private static void prepareLevel(final Language language) {
		// The first level is loaded at once, while the second is only set as the one to follow.
		final GameScreen screen = ScreenManager.getInstance().getScreen(GameScreen.class);
		screen.loadCustomLevel(getLevel1(language));
		screen.setNextCustomLevel(getLevel2(language));
	}

	/**
	 * Every case builds a level with the unlimited flag false from three short words. A Language
	 * with no case here returns null, and a null language makes the switch throw
	 * NullPointerException.
	 */
	private static Level getLevel1(final Language language) {
		Level level = null;
		switch (language) {
			case DE:
				level = newLevel(false, "TOR", "ORT", "WORT");
				break;
			case EN:
				level = newLevel(false, "DO", "ROW", "WORD");
				break;
			case DA:
				level = newLevel(false, "SI", "IS", "RIS");
				break;
			case ES:
				level = newLevel(false, "LIS", "SAL", "ISLA");
				break;
			case FI:
				level = newLevel(false, "JO", "AJO", "JANO");
				break;
			case FR:
				level = newLevel(false, "OR", "NORD", "ROND");
				break;
			case IT:
				level = newLevel(false, "NO", "NASO", "SANO");
				break;
			case NL:
				level = newLevel(false, "HET", "HEET", "THEE");
				break;
			case NO:
				level = newLevel(false, "DU", "SJU", "DUSJ");
				break;
			case PL:
				level = newLevel(false, "SOS", "STO", "STOS");
				break;
			case PT:
				level = newLevel(false, "OVO", "VOO", "POVO");
				break;
			case RU:
				level = newLevel(false, "КОТ", "РОТ", "КРОТ");
				break;
			case SV:
				level = newLevel(false, "ARM", "RAM", "VARM");
				break;
		}
		return level;
	}

	/**
	 * Uses the same per-language mapping as getLevel1, but every case passes true and uses longer
	 * words, for example PAN, PLAN and PLANT for EN.
	 */
	private static Level getLevel2(final Language language) {
		Level level = null;
		switch (language) {
			case DE:
				level = newLevel(true, "EIS", "TIER", "STIER");
				break;
			case EN:
				level = newLevel(true, "PAN", "PLAN", "PLANT");
				break;
			case DA:
				level = newLevel(true, "NI", "ENG", "IGEN");
				break;
			case ES:
				level = newLevel(true, "GOL", "LAGO", "LARGO");
				break;
			case FI:
				level = newLevel(true, "VOI", "HUVI", "VUOHI");
				break;
			case FR:
				level = newLevel(true, "GRUE", "ROUE", "ROUGE");
				break;
			case IT:
				level = newLevel(true, "TRE", "REMO", "METRO");
				break;
			case NL:
				level = newLevel(true, "DAK", "DANK", "DRANK");
				break;
			case NO:
				level = newLevel(true, "OG", "GREN", "NORGE");
				break;
			case PL:
				level = newLevel(true, "AŻ", "ŁYK", "ŁYŻKA");
				break;
			case PT:
				level = newLevel(true, "MÃO", "LEÃO", "MELÃO");
				break;
			case RU:
				level = newLevel(true, "БОЛТ", "СТОЛ", "СТОЛБ");
				break;
			case SV:
				level = newLevel(true, "ÅR", "ÅRA", "TÅRTA");
				break;
		}
		return level;
	}

	/**
	 * The flag picks the second argument to Level.create: true gives Integer.MAX_VALUE and false
	 * gives 0, so newLevel(false, "DO", "ROW", "WORD") passes 0.
	 */
	private static Level newLevel(final boolean unlimited, final String... words) {
		return Level.create(words, unlimited ? Integer.MAX_VALUE : 0);
	}
}
