/*
 * Declares the contract for the notification popup and the style types it draws with. show
 * receives the data and a callback to run when the popup is done, which lets AppNotification
 * dequeue the next entry. NotificationStyle holds an icon drawable name and three colors.
 * AppNotificationPopupStyle holds one style for each notification type, starting from built-in
 * defaults, and validate fills any null field from the matching default.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.Color;

public interface AppNotificationPopup {

	/**
	 * Implementations have to run onFinished when the notification is done; until then
	 * AppNotification.update shows nothing else.
	 */
	void show(AppNotification.NotificationData data, Runnable onFinished);

	class NotificationStyle {

		public String iconDrawable;
		/**
		 * White by default, but the four-argument constructor can set it to null, which validate
		 * later replaces.
		 */
		public Color iconColor = Color.WHITE;
		public Color frontColor;
		public Color backColor;

		public NotificationStyle() {

		}

		public NotificationStyle(String iconDrawable, Color iconColor, Color frontColor, Color backColor) {
			this.iconDrawable = iconDrawable;
			this.iconColor = iconColor;
			this.frontColor = frontColor;
			this.backColor = backColor;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof NotificationStyle
					&& equals(iconDrawable, ((NotificationStyle) o).iconDrawable)
					&& equals(iconColor, ((NotificationStyle) o).iconColor)
					&& equals(frontColor, ((NotificationStyle) o).frontColor)
					&& equals(backColor, ((NotificationStyle) o).backColor);
		}

		private static boolean equals(Object o0, Object o1) {
			return o0 == null ? o1 == null : o0.equals(o1);
		}
	}

	static class AppNotificationPopupStyle {

		private static final Color ORANGE_FRONT = new Color(0.9764705882352941f, 0.7450980392156863f, 0.043137254901960784f, 1);
		private static final Color ORANGE_BACK = new Color(0.5725490196078431f, 0.43529411764705883f, 0.023529411764705882f, 1);
		private static final Color GREEN_FRONT = new Color(0.5450980392156862f, 0.8745098039215686f, 0f, 1);
		private static final Color GREEN_BACK = new Color(0.2980392156862745f, 0.47843137254901963f, 0f, 1);
		private static final Color WHITE_FRONT = new Color(0.9333333333333333f, 0.9333333333333333f, 0.9333333333333333f, 1);
		private static final Color WHITE_BACK = new Color(0.5294117647058824f, 0.5294117647058824f, 0.5294117647058824f, 1);
		/**
		 * Shared static defaults; the public fields below start out pointing at these same
		 * objects, so fixStyle on them changes nothing.
		 */
		private static final NotificationStyle DEFAULT_CREDITS = new NotificationStyle("notification-credits-icon", Color.WHITE, GREEN_FRONT, GREEN_BACK);
		private static final NotificationStyle DEFAULT_WARNING = new NotificationStyle("notification-warning-icon", Color.WHITE, ORANGE_FRONT, ORANGE_BACK);
		private static final NotificationStyle DEFAULT_INFO = new NotificationStyle("notification-info-icon", Color.WHITE, WHITE_FRONT, WHITE_BACK);

		public NotificationStyle credits = DEFAULT_CREDITS;
		public NotificationStyle warning = DEFAULT_WARNING;
		public NotificationStyle info = DEFAULT_INFO;

		/**
		 * Expects credits, warning and info to be non-null, since fixStyle reads their fields
		 * directly; each null field is replaced on its own.
		 */
		protected void validate() {
			fixStyle(credits, DEFAULT_CREDITS);
			fixStyle(warning, DEFAULT_WARNING);
			fixStyle(info, DEFAULT_INFO);
		}

		private void fixStyle(NotificationStyle style, NotificationStyle defaultStyle) {
			if (style.iconDrawable == null) {
				style.iconDrawable = defaultStyle.iconDrawable;
			}
			if (style.iconColor == null) {
				style.iconColor = defaultStyle.iconColor;
			}
			if (style.frontColor == null) {
				style.frontColor = defaultStyle.frontColor;
			}
			if (style.backColor == null) {
				style.backColor = defaultStyle.backColor;
			}
		}

	}
}
