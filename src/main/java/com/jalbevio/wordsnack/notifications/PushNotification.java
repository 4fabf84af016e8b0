package com.jalbevio.wordsnack.notifications;

public enum PushNotification
{
	BONUS("bonus"),
	GAME("game"),
	VIDEO("video");
	
	public String id;
	
	private PushNotification(String id)
	{
		this.id = id;
	}
	
	/**
	 * Finds the constant for a bare id ("game") or a scheduled one, the id followed by its number
	 * ("game2"); returns null for a null id or one that matches no constant.
	 */
	public static PushNotification	findById(final String id)
	{
		for (final PushNotification n : PushNotification.values())
		{
			if (id != null && id.matches(n.id + "\\d*") == true) return n;
		}

		return null;
	}
}
