/*
 * Volley request that sends an optional string body as UTF-8 JSON and turns the reply into an
 * object of the given class using Gson. Headers live in one map, which gets an Accept header at
 * construction and which getHeaders returns as is. A parsed object reaches the caller through the
 * listener, while a decoding or JSON syntax failure becomes a ParseError for the error listener.
 */
package com.sdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class JsonRequest<T> extends Request<T>
{
	private final Response.Listener<T> listener;
	/**
	 * Created once per request; addHeader writes here and getHeaders returns this same map, so
	 * anything added is what Volley reads.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final String body;
	private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

	public JsonRequest(int method, String url, Class<T> clazz, String body, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		this.body = body;
		addHeader("Accept", "application/json");
	}

	@Override

	protected void deliverResponse(T response)
	{
		listener.onResponse(response);
	}

	private void addHeader(String header, String val)
	{
		headers.put(header, val);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		Response<T> result;
		try
		{
			// The charset comes from the response's Content-Type header; HttpHeaderParser falls
			// back to its default charset when none is given.
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// A cache entry is built from the response headers so Volley can cache this response
			// alongside the parsed object.
			result = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e)
		{
			result = Response.error(new ParseError(e));
		}
		catch (JsonSyntaxException e)
		{
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	public String getBodyContentType()
	{
		return CONTENT_TYPE;
	}

	@Override
	public byte[] getBody()
	{

		// Stays null when no body was given or when encoding fails, and null is what the request
		// then returns as its body.
		byte[] result = null;

		try
		{
			if (body != null)
			{
				result = body.getBytes("utf-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{

			VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
		}
		return result;
	}

}
