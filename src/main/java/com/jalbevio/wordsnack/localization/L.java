/*
 * Holds the lookup keys for the game's translated text, plus thin static helpers that resolve a
 * key through the shared Localization instance. Each constant is a dot-separated key string;
 * callers pass one of them to loc or locU, which forward the key and any format arguments to
 * Localization.getInstance() and return the resulting text. The class keeps no lookup state of its
 * own: everything the helpers return comes from the singleton. The per-instance value field and
 * its accessor are separate from the constants, which are plain Strings rather than instances of
 * this class.
 */
package com.jalbevio.wordsnack.localization;

import com.jalbevio.commons.localization.Localization;

/**
 * Final, so no subclass can add keys or override the helpers. Every key below is a compile-time
 * constant (static final String with a literal initializer), so the Java compiler copies its text
 * into each calling class; changing a key's text only takes effect in callers that are recompiled.
 */
public final class L {

	/**
	 * Key text, not the constant's name, is what loc and locU hand to Localization. Renaming a
	 * constant is source-only, while editing the quoted string changes which entry is looked up.
	 */
	public static final String APP_NAME = "app.name";

	/**
	 * Keys under the dialog prefix down to DIALOG_CLOSE are short, one-level button labels.
	 * Constant names mirror the key with dots turned into underscores and the text upper-cased.
	 */
	public static final String DIALOG_OK = "dialog.ok";

	public static final String DIALOG_CANCEL = "dialog.cancel";

	public static final String DIALOG_YES = "dialog.yes";

	public static final String DIALOG_NO = "dialog.no";

	public static final String DIALOG_CONTINUE = "dialog.continue";

	public static final String DIALOG_NO_THANKS = "dialog.no_thanks";

	public static final String DIALOG_DELAY = "dialog.delay";

	public static final String DIALOG_NEXT = "dialog.next";

	public static final String DIALOG_BACK = "dialog.back";

	public static final String DIALOG_CLOSE = "dialog.close";

	/**
	 * Keys that share a middle segment form one family: title, message and button for the skip
	 * prompt here, and the same pattern for survey and rate below.
	 */
	public static final String DIALOG_SKIP_TITLE = "dialog.skip.title";

	public static final String DIALOG_SKIP_MESSAGE = "dialog.skip.message";

	public static final String DIALOG_SKIP_BUTTON = "dialog.skip.button";

	public static final String DIALOG_SURVEY_TITLE = "dialog.survey.title";

	/**
	 * Survey message text is split across two numbered keys, so the two parts are resolved by
	 * separate loc calls.
	 */
	public static final String DIALOG_SURVEY_MESSAGE1 = "dialog.survey.message1";

	public static final String DIALOG_SURVEY_MESSAGE2 = "dialog.survey.message2";

	public static final String DIALOG_SURVEY_BUTTON = "dialog.survey.button";

	/**
	 * Rate keys go beyond the title/message/button triple with reward, thanks and reason entries
	 * under the same dialog.rate prefix.
	 */
	public static final String DIALOG_RATE_TITLE = "dialog.rate.title";

	public static final String DIALOG_RATE_MESSAGE = "dialog.rate.message";

	public static final String DIALOG_RATE_REWARD = "dialog.rate.reward";

	public static final String DIALOG_RATE_BUTTON = "dialog.rate.button";

	public static final String DIALOG_RATE_THANKS = "dialog.rate.thanks";

	public static final String DIALOG_RATE_REASON = "dialog.rate.reason";

	/**
	 * Keys under the menu.button prefix.
	 */
	public static final String MENU_BUTTON_PLAY = "menu.button.play";

	public static final String MENU_BUTTON_LOGIN = "menu.button.login";

	public static final String MENU_BUTTON_CONNECT = "menu.button.connect";
	
	/**
	 * Single-segment key with no prefix, unlike the grouped keys around it.
	 */
	public static final String WORD = "word";

	/**
	 * Keys under the status prefix.
	 */
	public static final String STATUS_LEVEL = "status.level";

	public static final String STATUS_EXTRA = "status.extra";

	public static final String STATUS_BONUS = "status.bonus";

	public static final String STATUS_PRIZE = "status.prize";

	/**
	 * Underscores inside a segment, as in extra_words, are part of the key text itself and are not
	 * level separators.
	 */
	public static final String GAME_EXTRA_WORDS_TITLE = "game.extra_words.title";

	public static final String GAME_EXTRA_WORDS_DESCRIPTION = "game.extra_words.description";

	public static final String GAME_EXTRA_WORDS_WORD = "game.extra_words.word";

	public static final String GAME_EXTRA_WORDS_COLLECT = "game.extra_words.collect";

	/**
	 * Two-level game keys, followed by three-level keys under game.chapter and game.level.
	 */
	public static final String GAME_HINT = "game.hint";

	public static final String GAME_SHUFFLE = "game.shuffle";

	public static final String GAME_SKIP = "game.skip";

	public static final String GAME_ASK_FRIENDS = "game.ask_friends";

	public static final String GAME_CHAPTER_COMPLETE = "game.chapter.complete";

	public static final String GAME_LEVEL_COMPLETE = "game.level.complete";

	public static final String GAME_LEVEL_CONTINUE = "game.level.continue";

	/**
	 * Keys under the bonus, offer, invite and share prefixes; each prefix has its own small set of
	 * leaf names.
	 */
	public static final String BONUS_TITLE = "bonus.title";

	public static final String BONUS_SPIN = "bonus.spin";

	public static final String BONUS_COLLECT = "bonus.collect";

	public static final String OFFER_TITLE = "offer.title";

	public static final String OFFER_MESSAGE = "offer.message";

	public static final String INVITE_TITLE = "invite.title";

	public static final String INVITE_MESSAGE = "invite.message";

	public static final String SHARE_MESSAGE = "share.message";

	public static final String SHARE_HELP = "share.help";

	/**
	 * "notification.error" is a key in its own right and also the prefix of the three keys after
	 * it. Both forms coexist as separate entries, so resolving one never yields the text of
	 * another.
	 */
	public static final String NOTIFICATION_ERROR = "notification.error";

	public static final String NOTIFICATION_ERROR_FACEBOOK_LOGIN = "notification.error.facebook.login";

	public static final String NOTIFICATION_ERROR_FACEBOOK_PERMISSIONS = "notification.error.facebook.permissions";

	public static final String NOTIFICATION_ERROR_SHARE = "notification.error.share";

	/**
	 * Coupon outcome keys: three success variants under notification.coupon.success, plus one
	 * invalid key.
	 */
	public static final String NOTIFICATION_COUPON_SUCCESS_LEVEL = "notification.coupon.success.level";

	public static final String NOTIFICATION_COUPON_SUCCESS_PREMIUM = "notification.coupon.success.premium";

	public static final String NOTIFICATION_COUPON_SUCCESS_CREDITS = "notification.coupon.success.credits";

	public static final String NOTIFICATION_COUPON_INVALID = "notification.coupon.invalid";

	public static final String NOTIFICATION_INVITE_SUCCESS = "notification.invite.success";

	/**
	 * Numbered keys start at 1. A key formed as a prefix plus a number only matches an entry here
	 * when that number is in the declared range, e.g. 1 to 2 for video and 1 to 3 for bonus.
	 */
	public static final String NOTIFICATION_VIDEO1 = "notification.video1";

	public static final String NOTIFICATION_VIDEO2 = "notification.video2";

	public static final String NOTIFICATION_BONUS1 = "notification.bonus1";

	public static final String NOTIFICATION_BONUS2 = "notification.bonus2";

	public static final String NOTIFICATION_BONUS3 = "notification.bonus3";

	/**
	 * Numbered game keys run 1 to 4, and the named game keys under notification.game follow.
	 */
	public static final String NOTIFICATION_GAME1 = "notification.game1";

	public static final String NOTIFICATION_GAME2 = "notification.game2";

	public static final String NOTIFICATION_GAME3 = "notification.game3";

	public static final String NOTIFICATION_GAME4 = "notification.game4";

	public static final String NOTIFICATION_GAME_INSTRUCTION = "notification.game.instruction";

	public static final String NOTIFICATION_GAME_WORD = "notification.game.word";

	public static final String NOTIFICATION_GAME_EXTRA_WORD = "notification.game.extra_word";

	/**
	 * Four levels deep; it extends the notification.game.extra_word key just above, which also
	 * stays a key on its own.
	 */
	public static final String NOTIFICATION_GAME_EXTRA_WORD_BUBBLE = "notification.game.extra_word.bubble";

	public static final String NOTIFICATION_GAME_ALL_WORDS = "notification.game.all_words";

	/**
	 * Shop keys: purchase, restore and incentive outcomes, each nested under notification.shop.
	 */
	public static final String NOTIFICATION_SHOP_PURCHASE_ERROR = "notification.shop.purchase.error";

	public static final String NOTIFICATION_SHOP_PURCHASE_CREDITS_SUCCESS = "notification.shop.purchase.credits.success";

	public static final String NOTIFICATION_SHOP_PURCHASE_REMOVEADS_SUCCESS = "notification.shop.purchase.removeads.success";

	public static final String NOTIFICATION_SHOP_PURCHASE_PREMIUM_SUCCESS = "notification.shop.purchase.premium.success";

	public static final String NOTIFICATION_SHOP_RESTORE_ERROR = "notification.shop.restore.error";

	public static final String NOTIFICATION_SHOP_RESTORE_SUCCESS = "notification.shop.restore.success";

	public static final String NOTIFICATION_SHOP_INCENTIVE_VIDEO_MAX = "notification.shop.incentive.video.max";

	/**
	 * Single and multiple forms are separate keys, so choosing between them by a count happens
	 * wherever loc is called.
	 */
	public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_SINGLE = "notification.shop.incentive.earn.single";

	public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_MULTIPLE = "notification.shop.incentive.earn.multiple";

	/**
	 * Fourteen numbered keys, from celebration1 through celebration14. A key built from
	 * "game.win.celebration" and an index n only exists for n in 1..14; n = 0 or 15 would name a
	 * key not declared here.
	 */
	public static final String GAME_WIN_CELEBRATION1 = "game.win.celebration1";

	public static final String GAME_WIN_CELEBRATION2 = "game.win.celebration2";

	public static final String GAME_WIN_CELEBRATION3 = "game.win.celebration3";

	public static final String GAME_WIN_CELEBRATION4 = "game.win.celebration4";

	public static final String GAME_WIN_CELEBRATION5 = "game.win.celebration5";

	public static final String GAME_WIN_CELEBRATION6 = "game.win.celebration6";

	public static final String GAME_WIN_CELEBRATION7 = "game.win.celebration7";

	public static final String GAME_WIN_CELEBRATION8 = "game.win.celebration8";

	public static final String GAME_WIN_CELEBRATION9 = "game.win.celebration9";

	public static final String GAME_WIN_CELEBRATION10 = "game.win.celebration10";

	public static final String GAME_WIN_CELEBRATION11 = "game.win.celebration11";

	public static final String GAME_WIN_CELEBRATION12 = "game.win.celebration12";

	public static final String GAME_WIN_CELEBRATION13 = "game.win.celebration13";

	public static final String GAME_WIN_CELEBRATION14 = "game.win.celebration14";

	/**
	 * Keys under game.complete, then a share key under game.win.chapter.
	 */
	public static final String GAME_COMPLETE_TITLE = "game.complete.title";

	public static final String GAME_COMPLETE_MESSAGE = "game.complete.message";

	public static final String GAME_WIN_CHAPTER_SHARE = "game.win.chapter.share";

	/**
	 * Dialog keys, each grouped by a middle segment: notification.enable, removeads, then the earn
	 * family with video, promo, login and invite sub-groups.
	 */
	public static final String DIALOG_NOTIFICATION_ENABLE_TITLE = "dialog.notification.enable.title";

	public static final String DIALOG_NOTIFICATION_ENABLE_MESSAGE = "dialog.notification.enable.message";

	public static final String DIALOG_REMOVEADS_TITLE = "dialog.removeads.title";

	public static final String DIALOG_REMOVEADS_MESSAGE = "dialog.removeads.message";

	public static final String DIALOG_EARN_VIDEO_TITLE = "dialog.earn.video.title";

	public static final String DIALOG_EARN_VIDEO_MESSAGE = "dialog.earn.video.message";

	public static final String DIALOG_EARN_VIDEO_BUTTON = "dialog.earn.video.button";

	public static final String DIALOG_EARN_PROMO_TITLE = "dialog.earn.promo.title";

	public static final String DIALOG_EARN_PROMO_MESSAGE = "dialog.earn.promo.message";

	public static final String DIALOG_EARN_LOGIN_TITLE = "dialog.earn.login.title";

	public static final String DIALOG_EARN_LOGIN_MESSAGE = "dialog.earn.login.message";

	public static final String DIALOG_EARN_LOGIN_CONNECT = "dialog.earn.login.connect";

	public static final String DIALOG_EARN_INVITE_TITLE = "dialog.earn.invite.title";

	public static final String DIALOG_EARN_INVITE_MESSAGE = "dialog.earn.invite.message";

	/**
	 * Offer keys nest one level below dialog.earn.invite, beside that dialog's own title and
	 * message.
	 */
	public static final String DIALOG_EARN_INVITE_OFFER_TITLE = "dialog.earn.invite.offer.title";

	public static final String DIALOG_EARN_INVITE_OFFER_MESSAGE = "dialog.earn.invite.offer.message";

	/**
	 * Settings keys, all under dialog.settings. Some entries have deeper children, e.g. facebook
	 * with login and logout, coupon with input, language with select.title.
	 */
	public static final String DIALOG_SETTINGS_TITLE = "dialog.settings.title";

	public static final String DIALOG_SETTINGS_MUSIC = "dialog.settings.music";

	public static final String DIALOG_SETTINGS_SOUND = "dialog.settings.sound";

	public static final String DIALOG_SETTINGS_NOTIFICATIONS = "dialog.settings.notifications";

	public static final String DIALOG_SETTINGS_ADVERTISEMENTS = "dialog.settings.advertisements";

	public static final String DIALOG_SETTINGS_FACEBOOK = "dialog.settings.facebook";

	public static final String DIALOG_SETTINGS_FACEBOOK_LOGIN = "dialog.settings.facebook.login";

	public static final String DIALOG_SETTINGS_FACEBOOK_LOGOUT = "dialog.settings.facebook.logout";

	public static final String DIALOG_SETTINGS_PRIVACY = "dialog.settings.privacy";

	public static final String DIALOG_SETTINGS_HELP = "dialog.settings.help";

	public static final String DIALOG_SETTINGS_COUPON = "dialog.settings.coupon";

	public static final String DIALOG_SETTINGS_COUPON_INPUT = "dialog.settings.coupon.input";

	public static final String DIALOG_SETTINGS_SUPPORT = "dialog.settings.support";

	public static final String DIALOG_SETTINGS_LANGUAGE = "dialog.settings.language";

	public static final String DIALOG_SETTINGS_LANGUAGE_SELECT_TITLE = "dialog.settings.language.select.title";

	public static final String DIALOG_SETTINGS_CONTACT = "dialog.settings.contact";

	/**
	 * The wrong_word entry and its confirm title and message share the dialog.settings.wrong_word
	 * prefix.
	 */
	public static final String DIALOG_SETTINGS_WRONG_WORD = "dialog.settings.wrong_word";

	public static final String DIALOG_SETTINGS_WRONG_WORD_CONFIRM_TITLE = "dialog.settings.wrong_word.confirm.title";

	public static final String DIALOG_SETTINGS_WRONG_WORD_CONFIRM_MESSAGE = "dialog.settings.wrong_word.confirm.message";

	/**
	 * Shop dialog keys, grouped into earn, switch and restore sub-prefixes, then single-level
	 * labels.
	 */
	public static final String DIALOG_SHOP_TITLE = "dialog.shop.title";

	public static final String DIALOG_SHOP_FREE = "dialog.shop.free";

	public static final String DIALOG_SHOP_EARN_SHARE = "dialog.shop.earn.share";

	public static final String DIALOG_SHOP_EARN_LIKE_FANPAGE = "dialog.shop.earn.like_fanpage";

	public static final String DIALOG_SHOP_EARN_INVITE_FRIENDS = "dialog.shop.earn.invite_friends";

	public static final String DIALOG_SHOP_EARN_INVITE_FRIENDS_REWARD = "dialog.shop.earn.invite_friends.reward";

	public static final String DIALOG_SHOP_EARN_VIDEO = "dialog.shop.earn.video";

	public static final String DIALOG_SHOP_EARN_OFFERWALL = "dialog.shop.earn.offerwall";

	public static final String DIALOG_SHOP_EARN_CONNECT = "dialog.shop.earn.connect";

	public static final String DIALOG_SHOP_SWITCH_FREE = "dialog.shop.switch.free";

	public static final String DIALOG_SHOP_SWITCH_BUY = "dialog.shop.switch.buy";

	public static final String DIALOG_SHOP_RESTORE = "dialog.shop.restore";

	public static final String DIALOG_SHOP_RESTORE_BUTTON = "dialog.shop.restore.button";

	public static final String DIALOG_SHOP_BEST = "dialog.shop.best";

	public static final String DIALOG_SHOP_HOT = "dialog.shop.hot";

	public static final String DIALOG_SHOP_PREMIUM = "dialog.shop.premium";

	public static final String DIALOG_SHOP_REMOVEADS = "dialog.shop.removeads";

	/**
	 * "dialog.shop" is itself a key and also the prefix of every shop key above. As with
	 * notification.error, a leaf and its children stay separate entries.
	 */
	public static final String DIALOG_SHOP = "dialog.shop";

	/**
	 * Tutorial keys come in title/message pairs for pages 1 to 6, so page n uses the page{n}.title
	 * and page{n}.message keys.
	 */
	public static final String GAME_TUTORIAL_PAGE1_TITLE = "game.tutorial.page1.title";

	public static final String GAME_TUTORIAL_PAGE1_MESSAGE = "game.tutorial.page1.message";

	public static final String GAME_TUTORIAL_PAGE2_TITLE = "game.tutorial.page2.title";

	public static final String GAME_TUTORIAL_PAGE2_MESSAGE = "game.tutorial.page2.message";

	public static final String GAME_TUTORIAL_PAGE3_TITLE = "game.tutorial.page3.title";

	public static final String GAME_TUTORIAL_PAGE3_MESSAGE = "game.tutorial.page3.message";

	public static final String GAME_TUTORIAL_PAGE4_TITLE = "game.tutorial.page4.title";

	public static final String GAME_TUTORIAL_PAGE4_MESSAGE = "game.tutorial.page4.message";

	public static final String GAME_TUTORIAL_PAGE5_TITLE = "game.tutorial.page5.title";

	public static final String GAME_TUTORIAL_PAGE5_MESSAGE = "game.tutorial.page5.message";

	public static final String GAME_TUTORIAL_PAGE6_TITLE = "game.tutorial.page6.title";

	public static final String GAME_TUTORIAL_PAGE6_MESSAGE = "game.tutorial.page6.message";

	/**
	 * The intro page has only a title key, while the extra_words tutorial has both a title and a
	 * message.
	 */
	public static final String GAME_TUTORIAL_INTRO_TITLE = "game.tutorial.intro.title";

	public static final String GAME_TUTORIAL_EXTRA_WORDS_TITLE = "game.tutorial.extra_words.title";

	public static final String GAME_TUTORIAL_EXTRA_WORDS_MESSAGE = "game.tutorial.extra_words.message";

	/**
	 * Per-instance text, set once by the constructor and read by value(). It is separate from the
	 * static key constants.
	 */
	private String value;

	/**
	 * Package-private, so only classes in this package can create instances. It stores the given
	 * string as is, with no check for null or empty.
	 */
	L(String value) {
		this.value = value;
	}

	/**
	 * Returns exactly what the constructor stored, including null if null was passed.
	 */
	public String value() {
		return value;
	}

	/**
	 * Java picks this overload for a call with just a key, since a fixed-arity method wins over
	 * the varargs one. The text comes unchanged from Localization.get(key).
	 */
	public static String loc(String key) {
		return Localization.getInstance().get(key);
	}

	/**
	 * Reached when at least one argument follows the key, or when an Object[] is passed directly,
	 * in which case that array itself becomes args. Both key and args go to Localization.get,
	 * which fills the arguments into the resolved text.
	 */
	public static String loc(String key, Object... args) {
		return Localization.getInstance().get(key, args);
	}

	/**
	 * Same lookup as loc(key), but routed through Localization.getUpperCase, so the upper-casing
	 * is applied there rather than in this class.
	 */
	public static String locU(String key) {
		return Localization.getInstance().getUpperCase(key);
	}

	/**
	 * Upper-case counterpart of loc(key, args): the same overload rules pick it, and the key and
	 * arguments are forwarded unchanged to getUpperCase.
	 */
	public static String locU(String key, Object... args) {
		return Localization.getInstance().getUpperCase(key, args);
	}

}
