package com.sdk.client;

public class ClientInfo
{
	/**
	 * The application name.
	 */
	private String name="";

	/**
	 * The client region.
	 */
	private String region="";

	/**
	 * The user locale.
	 */
	private String locale="";

	/**
	 * Unlike the string fields above, the token starts as null until setToken is called.
	 */
	private String token;

	public String getName()
	{
		return name;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String sessionId)
	{
		token=sessionId;
	}

	public String getRegion()
	{
		return region;
	}
}
