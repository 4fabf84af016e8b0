/*
 * Queues notifications and shows them one at a time through a single popup shared by the whole
 * app. show builds a NotificationData, picks its style from the popup style by type, drops
 * duplicates and appends it to the queue. update, when a popup is set and nothing is showing,
 * removes the head and passes clearData as the finished callback, so the next update can show the
 * next entry. The popup style is taken lazily from AppSkin, or built from defaults, and validated
 * so missing style fields are filled.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.badlogic.gdx.utils.Array;

public class AppNotification implements Localizable {

	public enum NotificationType {
		Credits, Info, Warning
	}

	/**
	 * Equal when all four fields are equal; clickAction is compared with its own equals, which for
	 * a lambda is identity.
	 */
	public static class NotificationData {

		public String text;
		public float duration;
		public AppNotificationPopup.NotificationStyle style;
		public Runnable clickAction;

		@Override
		public boolean equals(Object o) {
			return o instanceof NotificationData
					&& equals(style, ((NotificationData) o).style)
					&& equals(duration, ((NotificationData) o).duration)
					&& equals(text, ((NotificationData) o).text)
					&& equals(clickAction, ((NotificationData) o).clickAction);
		}

		private static boolean equals(Object o0, Object o1) {
			return o0 == null ? o1 == null : o0.equals(o1);
		}
	}

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AppNotification instance;
	private AppNotificationPopup popup;
	private AppNotificationPopup.AppNotificationPopupStyle popupStyle;
	/**
	 * Time of the last enqueue in milliseconds, used for the one-second duplicate window in show.
	 */
	private long lastNewNotificationTime;
	/**
	 * Non-null while the popup shows an entry; cleared through the onFinished callback given to
	 * the popup.
	 */
	private NotificationData currentData;
	private Array<NotificationData> notificationData = new Array<NotificationData>();

	private AppNotification() {

	}

	public static AppNotification getInstance() {
		return instance != null ? instance : (instance = new AppNotification());
	}

	/**
	 * The bound lets the same object be added to the dialog stage as a widget group and driven as
	 * a popup.
	 */
	public <T extends BaseWidgetGroup & AppNotificationPopup> void setPopup(T popup) {
		this.popup = popup;
		DialogManager.getInstance().getStage().addActor(popup);
		Localization.getInstance().registerLocalizable(popup);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseWidgetGroup & AppNotificationPopup> T getPopup() {
		return (T) popup;
	}

	public void setPopupStyle(AppNotificationPopup.AppNotificationPopupStyle popupStyle) {
		this.popupStyle = popupStyle;
		this.popupStyle.validate();
	}

	public AppNotificationPopup.AppNotificationPopupStyle getPopupStyle() {
		if (popupStyle == null) {
			// A style found in the skin is validated to fill its null fields; a freshly built one
			// already holds the defaults.
			popupStyle = AppSkin.getInstance().get(AppNotificationPopup.AppNotificationPopupStyle.class);
			if (popupStyle == null) {
				popupStyle = new AppNotificationPopup.AppNotificationPopupStyle();
			} else {
				popupStyle.validate();
			}
		}
		return popupStyle;
	}

	public void update() {
		// Nothing new is shown until the popup has called back and currentData is null.
		if (popup != null && currentData == null && notificationData.size > 0) {
			currentData = notificationData.removeIndex(0);
			popup.show(currentData, () -> clearData());
		}
	}

	public void show(NotificationType type, String text, Runnable clickAction, float duration) {
		final NotificationData data = new NotificationData();
		data.text = text;
		data.duration = duration;
		data.clickAction = clickAction;
		switch (type) {
			case Credits:
				data.style = getPopupStyle().credits;
				break;
			case Warning:
				data.style = getPopupStyle().warning;
				break;
			case Info:
			default:
				data.style = getPopupStyle().info;
		}

		// An entry equal to the one showing is dropped; one equal to the last queued entry is
		// dropped within 1000 ms of the last enqueue, e.g. repeats at 0 ms and 600 ms keep one, at
		// 1500 ms both are queued.
		if (currentData == null || !data.equals(currentData)) {
			if (notificationData.size > 0 && data.equals(notificationData.peek())
					&& System.currentTimeMillis() - lastNewNotificationTime <= 1000) {
				return;
			}
			notificationData.add(data);
			lastNewNotificationTime = System.currentTimeMillis();
		}
	}

	/**
	 * Passed to the popup as its onFinished callback.
	 */
	final void clearData() {
		currentData = null;
	}

	@Override
	public void onLanguageChanged(Language language) {
		if (popup != null) {
			((BaseGroup) popup).onLanguageChanged(language);
		}
	}
}
