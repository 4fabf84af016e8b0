/*
 * Support-contact helpers: a language-specific site address, a mail composer call, and a support
 * email subject built from app, platform, account and level-progress singletons, which must be
 * initialised before getDefaultEmailSubject runs.
 */
package com.jalbevio.wordsnack.util;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.util.Objects;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;

import org.robovm.pods.mobile.MailComposer;

public final class AppUtils {

    public final static String SUPPORT_MAIL = "support@game.example";
    private final static String APP_URL = "https://game.example/";

    public static String getAppUrl() {
        // The result follows whichever language Localization holds at call time, with the language
        // code appended to the base address.
        return APP_URL + Localization.getInstance().getLanguage().getCode();
    }

    public static void writeEmail(String to, String subject, String body) {
        new MailComposer().setTo(to).setSubject(subject).setMessage(body).show();
        System.out.println(subject+": "+body);
    }

    public static String getDefaultEmailSubject() {
        String appName = L.loc("app.name");
        // A missing localized app name falls back to the configured app name.
        if (appName == null) {
            appName = CommonsConfig.getInstance().getAppName();
        }
        String appVersion = CommonsConfig.getInstance().getAppVersion();
        String platform = Gdx.app.getType().name();
        String locale = Localization.getInstance().getLanguage().name();
        String id = AuthenticationData.getInstance().getUserId();
        String playerName = AccountData.getInstance().getName();
        int levelNr = PlayerStatus.getInstance().getLevelProgress().level();
        int origNr = LevelManager.getInstance().getOriginalLevelNr(levelNr);
        // When the user id equals the player name, the name is left out and only the id is shown.
        // Level numbers are zero-padded to three digits, so level 7 with original number 12
        // renders as lvl: 007/012.
        return Objects.equals(id, playerName) ?
                String.format("%s Support (v%s) %s %s id: %s - lvl: %03d/%03d", appName, appVersion, platform, locale, id, levelNr, origNr) :
                String.format("%s Support (v%s) %s %s user: %s - id: %s - lvl: %03d/%03d", appName, appVersion, platform, locale, playerName, id, levelNr, origNr);
    }
}
