/*
 * Wires the game's local notifications to the NotificationManager. It schedules four localized
 * game reminders in shuffled order plus the reward bonus reminder, turns notifications on or off
 * through device registration, asks the player once for permission, and installs the handler that
 * runs when a notification is delivered. Settings holds the on/off flag that guards scheduling,
 * and it changes only inside registration success callbacks; when registration succeeds,
 * setNotificationsOn(true) also reschedules everything.
 */
package com.jalbevio.wordsnack.notifications;

import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationManager;
import com.jalbevio.commons.notifications.NotificationRegistrationListener;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.AlertDialog;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.utils.IntArray;

import java.util.Collections;

public final class PushNotifications
{
	private static final float GAME_NOTIF_TIME = 233280f;
	
	public static void registerNotificationHandler()
	{
		// The handler maps the delivered id back to a type with findById, so "game3" resolves to
		// GAME; an id that matches no type is ignored.
		NotificationManager.getInstance().setNotificationHandler(id ->
		{
			PushNotification notification = PushNotification.findById(id);
			
			if (notification != null)
			{
				Runnable action = null;
				
				switch (notification)
				{
					case BONUS:
					case GAME:
						// Bonus and game notifications both queue the daily bonus dialog through
						// registerStartAction instead of showing it at once; when that runs, the
						// dialog opens only if the bonus is ready, or always in debug mode.
						action = () ->
						{
							if (Debug.isDebugMode() || PlayerStatus.getInstance().getRewardStatus().getBonus().isBonusReady())
								DialogManager.getInstance().showDialog(DailyBonusDialog.class);
						};
						break;
					case VIDEO:
						break;
					default:
						break;
				}
				
				EventManager.getInstance().registerStartAction(action);
			}
		});
	}
	
	public static void scheduleNotification(PushNotification type, int id, float minTimeForNotification)
	{
		if (areNotificationsOn())
		{
			// The message key and the scheduled id both append the number to the type id: GAME
			// with 3 gives the key "notification.game3" and the id "game3".
			String msg = L.loc(String.format("notification.%s%d", type.id, id));
			NotificationManager.getInstance().scheduleNotification(type.id + id, L.loc("app.name"), msg, minTimeForNotification);
		}
	}

	public static void cancelNotification(PushNotification type)
	{
		NotificationManager.getInstance().cancelNotification(type.id);
	}

	public static void scheduleNotifications()
	{
		// Localization must be ready because every message text is looked up through L.loc.
		if (Localization.getInstance().isSetup())
		{
			// Clearing first means a second call replaces the schedule instead of adding a second
			// set.
			cancelAllNotifications();
			
			IntArray ids = new IntArray();
			ids.add(1, 2, 3, 4);
			// Shuffling only decides which of the four messages goes into each slot; the delays
			// stay 233280, 466560, 699840 and 933120.
			ids.shuffle();
			
			for (int i = 0; i < ids.size; ++i)
			{
				int id = ids.get(i);
				scheduleNotification(PushNotification.GAME, id, GAME_NOTIF_TIME * (i+1));
			}
			
			PlayerStatus.getInstance().getRewardStatus().getBonus().scheduleBonusNotification();
		}
	}

	public static void cancelAllNotifications()
	{
		NotificationManager.getInstance().cancelAllNotifications();
	}

	public static void askForNotifications()
	{
		if (areNotificationsOn() == false && Settings.getInstance().hasAskedForNotifications() == false)
		{
			// The flag is stored before the dialog opens, so later calls skip the prompt even when
			// the player answered no.
			Settings.getInstance().setAskedForNotifications();
			AlertDialog.show(L.loc("dialog.notification.enable.title"),
							L.loc("dialog.notification.enable.message"), L.loc("dialog.no"), null, L.loc("dialog.yes"), () ->
							{
								setNotificationsOn(true);
							});
		}			
	}

	public static void setNotificationsOn(boolean notificationsOn)
	{
		// Acts only on a real change of state; the stored flag flips only in onSuccess, so an
		// error or cancel leaves the setting as it was.
		if (notificationsOn == true && Settings.getInstance().areNotificationsOn() == false)
		{
			NotificationManager.getInstance().registerDevice(Collections.singletonList("default"), new NotificationRegistrationListener()
			{
				@Override public void onSuccess() { Settings.getInstance().setNotificationsOn(true); PushNotifications.scheduleNotifications(); }
				@Override public void onError() { }
				@Override public void onCancel() { }
			});
		}
		else if (notificationsOn == false && Settings.getInstance().areNotificationsOn() == true)
		{
			NotificationManager.getInstance().unregisterDevice(new NotificationRegistrationListener()
			{
				@Override public void onSuccess() { Settings.getInstance().setNotificationsOn(false); PushNotifications.cancelAllNotifications(); }
				@Override public void onError() { }
				@Override public void onCancel() { }
			});
		}			
	}

	public static boolean areNotificationsOn()
	{
		return Settings.getInstance().areNotificationsOn();
	}
}
