/*
 * Runs under Robolectric because the Volley classes need Android. It serializes the payment
 * request classes with Gson and reads response classes with missing fields. It also checks
 * CacheFile naming, paths and equality. Finally it parses raw bytes through JsonRequest in the
 * charset given by the response headers.
 */
package com.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.sdk.client.payment.CacheFile;
import com.sdk.client.payment.InitRequest;
import com.sdk.client.payment.PayoutRequest;
import com.sdk.client.payment.Receipt;
import com.sdk.client.payment.SessionResponse;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
	/**
	 * Gson built this way leaves null fields out of its output, so only fields that were set
	 * appear in the JSON.
	 */
	private final Gson gson = new Gson();

	@Test
	public void requestsLeaveUnsetFieldsOutAndResponsesDefaultMissingOnes() {
		InitRequest init = new InitRequest();
		assertThrows("device ids are required", NullPointerException.class, () -> init.setUdids(null));
		init.setAppId("app");
		// IsAdvertiserTrackingEnabled is written as true although it was never set, next to the
		// one field that was set.
		assertEquals("{\"AppId\":\"app\",\"IsAdvertiserTrackingEnabled\":true}", gson.toJson(init));

		PayoutRequest payout = new PayoutRequest();
		payout.setPayoutIds("p1");
		// Calling setPayoutIds with no arguments leaves the earlier "p1" in place.
		payout.setPayoutIds();
		assertEquals("{\"PayoutIds\":[\"p1\"]}", gson.toJson(payout));

		// Fields missing from the JSON fall back to their defaults: currency and unredeemed
		// payouts true, caching frequency 0.
		SessionResponse session = gson.fromJson("{\"Session\":{\"SessionId\":\"s1\"}}", SessionResponse.class);
		assertEquals("s1", session.getSessionId());
		assertTrue(session.isCurrencyEnabled());
		assertTrue(session.hasUnredeemedPayouts());
		assertEquals(0, session.getCachingFrequency());
	}

	@Test
	public void cacheFilesAreNamedByChecksumAndFetchedFromTheirCdn() {
		CacheFile file = gson.fromJson("{\"CDN\":\"http://cdn/\",\"RelativeUrl\":\"ads/v.mp4\",\"MD5\":\"abc\",\"Ext\":\"mp4\"}", CacheFile.class);
		// The name is the MD5 plus "." plus Ext; the path is the CDN followed by the relative URL.
		assertEquals("abc.mp4", file.getFileName());
		assertEquals("http://cdn/ads/v.mp4", file.getPath());

		CacheFile same = new CacheFile();
		same.setMd5("abc");
		same.setCdnUrl("http://mirror");
		same.setRelativeUrl("v.mp4");
		assertEquals("http://mirror/v.mp4", same.getPath());
		// Equal by checksum alone, though CDN, relative URL and extension differ.
		assertEquals("files are the same by checksum", file, same);
	}

	@Test
	public void responsesAreReadInTheirCharsetAndBadJsonIsAParseError() {
		JsonRequest<Receipt> request = new JsonRequest<>(Request.Method.POST, "http://localhost/payout", Receipt.class, "{}", r -> { }, e -> { });
		assertEquals("application/json; charset=utf-8", request.getBodyContentType());

		// The accented character is one byte in ISO-8859-1, so it decodes correctly only if the
		// header's charset is used.
		byte[] latin1 = "{\"PayoutId\":\"caf\u00e9\"}".getBytes(StandardCharsets.ISO_8859_1);
		Response<Receipt> response = request.parseNetworkResponse(new NetworkResponse(latin1, Map.of("Content-Type", "application/json; charset=ISO-8859-1")));
		assertEquals("caf\u00e9", response.result.getPayoutId());

		// Truncated JSON with no headers comes back as a ParseError in response.error, not as a
		// thrown exception.
		response = request.parseNetworkResponse(new NetworkResponse("{\"PayoutId\":".getBytes(StandardCharsets.UTF_8), Map.of()));
		assertTrue(response.error instanceof ParseError);
	}
}
