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
	 * Returns null for an id that matches no constant, including a null id, since the comparison
	 * calls equals on each constant's own id.
	 */
	public static PushNotification	findById(final String id)
	{
		for (final PushNotification n : PushNotification.values())
		{
			if (n.id.equals(id) == true) return n;
		}

		return null;
	}
}
