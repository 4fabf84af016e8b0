package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Label.ShadowStyle;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.TextButton.TextButtonStyle;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.ShopProduct;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.Switch;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Set;

import org.robovm.pods.Callback1;

public class SettingsDialog extends LargeDialog {

	/**
	 * FacebookRow also uses this color to tint its refresh icon.
	 */
	private static final Color INFO_TEXT_COLOR = new Color(0x4f2b00ff);
	
	private Table container;
	private Array<Row> rows;
	private TextButton fanpageButton, contactButton;
	private Label playerName, copyright, version, redeemCoupon;
	private BaseWidget couponSection;
	/**
	 * Assigned only when ads are on at rebuild time; after a rebuild with ads off it still points
	 * at the earlier row, which is no longer shown.
	 */
	SwitchRow adsRow;
	private SwitchRow notificationsRow;

	@Override
	protected void setup() {
		super.setup();
		// Must exist before setupRows, which iterates it to remove old rows.
		rows = new Array<>();
		{
			addActor(container = new Table());
			container.defaults().expand();
			// Must run in setup because it assigns facebookRow and notificationsRow, which
			// onLanguageChanged and willShow dereference.
			setupRows();
			addActor(contactButton = new TextButton(L.loc("dialog.settings.contact"), "red"));
			addActor(fanpageButton = new TextButton("Fanpage", "blue"));
			contactButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AppUtils.writeEmail("support@game-studio.example", AppUtils.getDefaultEmailSubject(), "Please write in English.");
				}
			});
			fanpageButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Gdx.net.openURI(SocialManager.getFacebookFanpageLink());
				}
			});
			setupInfos();
		}
	}
	
	/**
	 * Tears down every existing row, then rebuilds the list in a fixed order, so the same call
	 * works at setup, on each show and after a purchase. Each switch starts from the value
	 * currently stored in its manager.
	 */
	final void setupRows () {
		for (Row row : rows) {
			row.remove();
		}
		container.clearChildren();
		rows.clear();
		addRow(new SwitchRow("dialog.settings.sound", value->AudioManager.getInstance().setSoundOn(value))).
				getSwitchButton().setOn(AudioManager.getInstance().isSoundOn(), false);
		addRow(new SwitchRow("dialog.settings.music", value->AudioManager.getInstance().setMusicOn(value))).
				getSwitchButton().setOn(AudioManager.getInstance().isMusicOn(), false);
		notificationsRow = addRow(new SwitchRow("dialog.settings.notifications", value->PushNotifications.setNotificationsOn(value)));
		notificationsRow.getSwitchButton().setOn(PushNotifications.areNotificationsOn(), false);
		addRow(new LanguageRow());
		addRow(new ArrowRow("dialog.settings.help", () -> {
			DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.HOW_TO_PLAY);
		}));
		// facebookRow is assigned inside the call so update can run on the returned row at once.
		addRow(facebookRow = new FacebookRow()).update();
		// With ads on there are eight rows, otherwise seven; layout divides the height by this
		// count.
		if (AdManager.getInstance().areAdsOn()) {
			(adsRow = addRow(new SwitchRow("dialog.settings.advertisements", value -> {}))).getSwitchButton().setOn(true, false);
			// tapping the ads row starts the purchase that removes ads
			adsRow.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					startLoading();
					// On completion, the switch is synced to the real ad state, loading ends, and
					// the rows are rebuilt, so the ads row disappears if ads were removed.
					ShopManager.getInstance().purchaseProduct(ShopProduct.NoAds, () -> {
						if (adsRow != null) adsRow.getSwitchButton().setOn(AdManager.getInstance().areAdsOn());
						endLoading();
						setupRows();
					});
				}
			});
		}
		addRow(new ArrowRow("dialog.settings.privacy", () -> {
			PrivacyPolicyDialog dialog = DialogManager.getInstance().showDialog(PrivacyPolicyDialog.class);
		}));
	}
	
	/**
	 * Creates the footer labels and an invisible tap area over the lower left that starts coupon
	 * redemption with a loading state until the redeem callback returns.
	 */
	private void setupInfos () {
		ShadowStyle shadowStyle = new ShadowStyle(new Color(0xd6a367ff), 0, -0.04f);
		addActor(playerName = new Label(8, INFO_TEXT_COLOR));
		playerName.setShadowStyle(shadowStyle);
		redeemCoupon = new Label(8, INFO_TEXT_COLOR);
		redeemCoupon.setShadowStyle(shadowStyle);
		if (Gdx.app.getType() != ApplicationType.iOS) {
			addActor(redeemCoupon); // no coupons on ios
		}
		addActor(couponSection = new BaseWidget());
		couponSection.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				startLoading();
				CouponManager.getInstance().redeemCoupon(() -> {
					endLoading();
				});
			}
		});
		addActor(version = new Label("v" + CommonsConfig.getInstance().getAppVersion(), 16, INFO_TEXT_COLOR));
		version.setShadowStyle(shadowStyle);
		addActor(copyright = new Label("\u00a9 Sample Studio Ltd.", 16, INFO_TEXT_COLOR));
		copyright.setShadowStyle(shadowStyle);
	}
	
	/**
	 * Generic so the caller gets the concrete row type back and can chain on it, e.g.
	 * getSwitchButton.
	 */
	private <T extends Row> T addRow (T row) {
		rows.add(row);
		container.add(row);
		container.row();
		return row;
	}
	
	@Override
	public void layout() {
		super.layout();
		boolean ios = Gdx.app.getType() == ApplicationType.iOS;
		container.setSizeX(0.9f, 0.67f);
		container.setPositionX(0.5f, 0.6f, Align.center);
		// One extra slot is left free: eight rows give 1 / 9 ≈ 0.111 of the container each, seven
		// rows give 0.125.
		float rHeight = 1f / (rows.size + 1f);
		for (Row row : rows) {
			row.setSizeX(1, rHeight);
		}
		contactButton.setSizeX(-1, 0.13f);
		contactButton.setPositionX(0.48f, 0.085f, Align.bottomRight);
		fanpageButton.setSizeX(-1, 0.13f);
		fanpageButton.setPositionX(0.52f, 0.085f, Align.bottomLeft);
		playerName.setSizeX(0.42f, 0.015f);
		// On iOS the coupon label is never added, so the player name drops to 0.038, the slot the
		// coupon label holds on other platforms.
		playerName.setPositionX(0.04f, ios ? 0.038f : 0.06f, Align.bottomLeft);
		redeemCoupon.setSizeX(0.42f, 0.015f);
		redeemCoupon.setPositionX(0.04f, 0.038f, Align.bottomLeft);
		couponSection.setSizeX(0.5f, 0.07f);
		couponSection.setPositionX(0.01f, 0.015f, Align.bottomLeft);
		version.setSizeX(0.42f, 0.015f);
		version.setPositionX(0.96f, 0.06f, Align.bottomRight);
		copyright.setSizeX(0.42f, 0.015f);
		copyright.setPositionX(0.96f, 0.038f, Align.bottomRight);
		// Keeps the contact button drawn above sibling actors added after it.
		contactButton.toFront();
	}
	
	@Override
	String getTitleDrawable() {
		return "settings-title";
	}

	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);
		contactButton.setText(L.loc("dialog.settings.contact"));
		redeemCoupon.setText(L.loc("dialog.settings.coupon"));
		// Language changes can arrive while the dialog is open, so the login button text is
		// refreshed here as well.
		facebookRow.update();
	}
	
	@Override
	protected void willShow() {
		super.willShow();
		// The rows are rebuilt before texts are refreshed, so the new rows receive the current
		// language.
		setupRows();
		onLanguageChanged(Localization.getInstance().getLanguage());
		String name = AccountData.getInstance().getName();
		// Missing names show as Guest; a 25-character name keeps its first 20 characters plus
		// "...", giving 23.
		if (name == null) {
			name = "Guest";
		} else if (name.length() > 20) {
			name = name.substring(0, 20) + "...";
		}
		playerName.setText(name);
		facebookRow.update();
		// Resynced on each show because the notification setting can change outside this dialog.
		notificationsRow.getSwitchButton().setOn(PushNotifications.areNotificationsOn(), false);
	}

	/**
	 * Base row with a background and a localized description on the left; subclasses add their
	 * control on the right and override onTap or isTappable.
	 */
	private static abstract class Row extends BaseWidgetGroup {
		String descriptionKey;
		Label description;
		
		public Row (String descriptionKey) {
			this.descriptionKey = descriptionKey;
			setBackground("dialog-row");
			addActor(description = new Label(L.loc(descriptionKey), new Color(0x643800ff)));
			description.setShadowStyle(new ShadowStyle(new Color(0xd9c38fff), 0, -0.07f));
			setTouchable(Touchable.enabled);
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Returning true claims the touch so that touchUp is delivered to this
					// listener.
					return true;
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					if (!isTappable()) return;
					// A press that is dragged off the row and released outside it is ignored, with
					// no tap and no sound.
					if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return;
					onTap();
					AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
				}
			});
		}
		
		@Override
		public void layout() {
			super.layout();
			description.setSizeX(0.62f, 0.32f);
			description.setPositionX(0.05f, 0.5f, Align.left);
		}
		
		@Override
		public void onLanguageChanged(Language language) {
			// Sets the plain localized description; LanguageRow overwrites it afterwards with a
			// formatted version.
			super.onLanguageChanged(language);
			description.setText(L.loc(descriptionKey));
		}
		
		protected void onTap () {}
		
		protected boolean isTappable () {
			return true;
		}
	}
	
	private static class ArrowRow extends Row {
		private Runnable callback;
		private Image arrow;

		public ArrowRow(String descriptionKey, Runnable callback) {
			super(descriptionKey);
			this.callback = callback;
			arrow = new Image("arrow-right");
			addActor(arrow);
		}
		
		@Override
		public void layout() {
			super.layout();
			arrow.setSizeX(-1, 0.55f);
			arrow.setPositionX(0.93f, 0.5f, Align.right);
		}
		
		@Override
		protected void onTap() {
			callback.run();
		}
	}
	
	private static class LanguageRow extends Row {
		private Image flag;
		
		public LanguageRow () {
			super("dialog.settings.language");
			flag = new Image();
			addActor(flag);
			update(Localization.getInstance().getLanguage());
		}
		
		@Override
		public void layout() {
			super.layout();
			flag.setSizeX(-1, 0.7f);
			flag.setPositionX(0.83f, 0.5f, Align.center);
		}
		
		@Override
		protected void onTap() {
			DialogManager.getInstance().showDialog(LanguageSelectDialog.class);
		}
		
		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			// Must follow super, or the text without the language name would replace the formatted
			// one.
			update(language);
		}
		
		private void update (Language language) {
			// Uses the first country code of the language to pick the flag image, and passes the
			// language's localized name into the description text.
			flag.setDrawable(String.format("flag-%s", language.getCountryCodes()[0]));
			description.setText(L.loc(descriptionKey, language.getLocalizedName()));
		}
	}
	
	/**
	 * Non-static so it can reach the dialog's startLoading and endLoading.
	 */
	private class FacebookRow extends Row {
		private TextButton button;
		private Image synchronize;

		public FacebookRow() {
			super("dialog.settings.facebook");
			button = new TextButton((String) null, "facebook-small");
			addActor(button);
			// The right padding is set on a new style built from the button's current one, not on
			// the current style itself.
			TextButtonStyle style = new TextButtonStyle((TextButtonStyle) button.getStyle());
			style.right = 0.12f;
			button.setStyle(style);
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					onTap();
				}
			});
			
			{
				synchronize = new Image("refresh-icon");
				addActor(synchronize);
				synchronize.setColor(INFO_TEXT_COLOR);
				synchronize.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (FacebookManager.getInstance().isLoggedIn()) {
							AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
							AccountManager.getInstance().registerWithFacebook();
							// Spins the icon by -1800 degrees, i.e. five full turns, as feedback
							// that re-registration started.
							synchronize.addAction(Actions.rotateBy(-1800, 3));
						}
					}
				});
			}
		}
		
		@Override
		public void layout() {
			super.layout();
			button.setSizeX(-1, 0.9f);
			button.setPositionX(0.97f, 0.5f, Align.right);
			synchronize.setSizeX(-1, 0.5f);
			// Depends on button already being positioned above, since its x is read to place the
			// icon half an icon-width to its left; the centered origin makes the spin happen in
			// place.
			synchronize.setPositionX(button.getX() - synchronize.getWidth() / 2, 0.5f, Align.right);
			synchronize.setOrigin(Align.center);
		}
		
		@Override
		protected void onTap() {
			AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
			if (FacebookManager.getInstance().isLoggedIn()) {
				FacebookManager.getInstance().logout();
				update();
			} else {
				// Every login outcome ends loading; cancel skips update because the login state is
				// unchanged.
				SettingsDialog.this.startLoading();
				FacebookManager.getInstance().login(new FacebookLoginListener() {
					@Override
					public void onSuccess(FacebookUserProfile fbProfile, Set<String> deniedPermissions) {
						SettingsDialog.this.endLoading();
						update();
					}
					@Override
					public void onCancel() {
						SettingsDialog.this.endLoading();
					}
					@Override
					public void onError() {
						SettingsDialog.this.endLoading();
						update();
					}
				});
			}
		}
		
		@Override
		protected boolean isTappable() {
			// Taps on the row body do nothing, so login and logout happen only through the button.
			return false;
		}
		
		public void update () {
			boolean loggedIn = FacebookManager.getInstance().isLoggedIn();
			button.setText(L.loc(loggedIn ? "dialog.settings.facebook.logout" : "dialog.settings.facebook.login"));
			synchronize.setVisible(loggedIn);
		}
	}
	
	private FacebookRow facebookRow;

	/**
	 * Row whose tap toggles a Switch; the toggle is reported to the callback given to the
	 * constructor.
	 */
	static class SwitchRow extends Row {
		private Switch switchButton;
		
		public SwitchRow(String key, Callback1<Boolean> changeCallback) {
			super(key);
			switchButton = new Switch();
			switchButton.addChangeListener(changeCallback);
			// The switch itself ignores touches so that a tap anywhere on the row, switch
			// included, goes through the row's listener once.
			switchButton.setTouchable(Touchable.disabled);
			addActor(switchButton);
		}
		
		@Override
		protected void onTap() {
			switchButton.toggle();
		}
		
		@Override
		public void layout() {
			super.layout();
			switchButton.setSizeX(0.28f, -1);
			switchButton.setPositionX(0.97f, 0.45f, Align.right);
		}

		public Switch getSwitchButton() {
			return switchButton;
		}
	}
}
