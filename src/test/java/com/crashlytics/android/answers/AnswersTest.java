/*
 * Runs Answers analytics against a local HTTP server that unzips and stores every upload. The
 * tests cover the Fabric and Crashlytics event trackers, session lifecycle events, the one-time
 * install event, keeping and retrying failed uploads, attribute limits and the retry backoff gate.
 * The tests drive uploads either through the activity lifecycle or by calling flush, and read them
 * back in order through nextUpload.
 */
package com.crashlytics.android.answers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.sun.net.httpserver.HttpServer;

import io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy;
import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;
import io.fabric.sdk.android.services.concurrency.internal.RetryState;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robovm.pods.analytics.CrashlyticsEventTracker;
import org.robovm.pods.analytics.EventTracker;
import org.robovm.pods.analytics.FabricEventTracker;
import org.robovm.pods.android.AndroidConfig;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {
    /**
     * The JSON fragment expected for the event that levelEnd() builds, with attributes in
     * insertion order.
     */
    private static final String LEVEL_END = "\"eventName\":\"Level End\",\"customAttributes\":{\"levelName\":\"7\",\"score\":120}";

    private final Application application = RuntimeEnvironment.getApplication();
    /** What the stand-in endpoint received, unzipped, one entry a request. */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * Set on the test thread and read on the server's handler thread.
     */
    private volatile int status = 200;
    private HttpServer endpoint;

    @Before
    public void startEndpoint() throws Exception {
        // Port 0 lets the system pick a free port.
        endpoint = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        endpoint.createContext("/events", exchange -> {
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                uploads.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        endpoint.start();
        // Sends this test's uploads to the local server; the property is cleared after each test.
        System.setProperty(Answers.ANALYTICS_URL_PROPERTY, "http://localhost:" + endpoint.getAddress().getPort() + "/events");
    }

    @After
    public void stopEndpoint() {
        endpoint.stop(0);
        System.clearProperty(Answers.ANALYTICS_URL_PROPERTY);
        // Clears the proxy application so it cannot leak into later tests.
        Gdx.app = null;
    }

    private String nextUpload() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about five seconds.
        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse("nothing was sent", uploads.isEmpty());
        // Removes the oldest upload so the next call sees the one after it.
        return uploads.remove(0);
    }

    /** Rolls the events over and sends them, as going to the background does, and waits. */
    private static void flush(Answers answers) throws Exception {
        answers.analyticsManager.onBackground();
        // Blocks until an empty task submitted after the background call has run, for at most ten
        // seconds.
        answers.analyticsManager.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** A libGDX application of the Android type, so the platform layer picks the Android trackers. */
    private static void onAndroid() {
        // The proxy answers getType with Android and returns null for every other method.
        Gdx.app = (com.badlogic.gdx.Application) Proxy.newProxyInstance(AnswersTest.class.getClassLoader(),
                new Class<?>[] { com.badlogic.gdx.Application.class },
                (proxy, method, args) -> method.getName().equals("getType") ? com.badlogic.gdx.Application.ApplicationType.Android : null);
    }

    private static Map<String, Object> levelEnd() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("levelName", "7");
        data.put("score", 120);
        return data;
    }

    @Test
    public void fabricTrackerSendsEventsWithTheirAttributes() throws Exception {
        onAndroid();
        AndroidConfig.setApplication(application);
        EventTracker tracker = new FabricEventTracker();
        // setup brings the activity to resumed; the pause below is what triggers the upload read
        // next.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        tracker.trackEvent("Level End", levelEnd());
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("contentId", "42");
        view.put("screen", "shop");
        tracker.trackEvent("Content View", view);
        activity.pause();

        String upload = nextUpload();
        assertTrue(upload, upload.contains("\"type\":\"CUSTOM\"," + LEVEL_END));
        // As a content view, contentId moves into the predefined attributes while the other keys
        // stay custom.
        assertTrue(upload, upload.contains("\"type\":\"PREDEFINED\",\"eventName\":\"contentView\","
                + "\"customAttributes\":{\"screen\":\"shop\"},\"predefinedAttributes\":{\"contentId\":\"42\"}"));
    }

    @Test
    public void crashlyticsTrackerLogsEventsWithTheirAttributes() {
        onAndroid();
        new CrashlyticsEventTracker().trackEvent("Level End", levelEnd());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        // Only the latest entry logged under the Crashlytics tag is checked.
        assertEquals("{eventName:\"Level End\", customAttributes:{\"levelName\":\"7\",\"score\":120}}", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void sessionFollowsTheActivityLifecycle() throws Exception {
        new Answers(application);
        Robolectric.buildActivity(Activity.class).setup().pause();

        String upload = nextUpload();
        int start = upload.indexOf("\"type\":\"START\",\"activity\":\"android.app.Activity\"");
        int resume = upload.indexOf("\"type\":\"RESUME\"");
        int pause = upload.indexOf("\"type\":\"PAUSE\"");
        // All three events arrive in one upload, in the order start, resume, pause.
        assertTrue(upload, start >= 0 && start < resume && resume < pause);
    }

    @Test
    public void launchStoreKeepsItsFlagSoInstallIsLoggedOnce() throws Exception {
        Answers first = new Answers(application);
        // The launch flag is stored once the first instance is built, so the second instance below
        // sends no INSTALL.
        assertTrue(AnalyticsLaunchStore.create(application).wasAnalyticsLaunched());
        flush(first);
        assertTrue(nextUpload().contains("\"type\":\"INSTALL\""));

        Answers second = new Answers(application);
        second.logCustom(new CustomEvent("Level Start"));
        flush(second);
        String upload = nextUpload();
        assertTrue(upload, upload.contains("Level Start") && !upload.contains("INSTALL"));
    }

    @Test
    public void failedUploadsAreKeptAndRetriedAfterTheBackoff() throws Exception {
        // The server rejects the first upload with 500.
        status = 500;
        Answers answers = new Answers(application);
        answers.logCustom(new CustomEvent("Level Start"));
        flush(answers);
        // Exactly one attempt was made.
        assertEquals(1, uploads.size());
        flush(answers);
        assertEquals("no attempt while backing off", 1, uploads.size());

        // Waits beyond the first backoff, so the next flush may try again.
        Thread.sleep(1200);
        status = 200;
        answers.logCustom(new CustomEvent("Level End"));
        flush(answers);
        String retried = uploads.get(1);
        // The retry sends the kept events together with the new one.
        assertTrue(retried, retried.contains("Level Start") && retried.contains("Level End"));
        flush(answers);
        // Once sent, the files are deleted, so a further flush uploads nothing.
        assertEquals("sent files are deleted", 2, uploads.size());
    }

    @Test
    public void attributesStayWithinTheLimits() {
        String longText = String.join("", Collections.nCopies(120, "x"));
        // Names, keys and values longer than 100 characters are cut to 100.
        String cut = longText.substring(0, 100);
        CustomEvent event = new CustomEvent(longText)
                .putAttribute(longText, longText)
                .putAttribute("missing", (String) null)
                .putAttribute(null, 1);
        assertEquals(cut, event.getEventName());
        // The null value and the null key are dropped, leaving only the cut pair.
        assertEquals(Collections.singletonMap(cut, cut), event.getAttributes());

        for (int i = 0; i < 25; i++) {
            event.putAttribute("key" + i, i);
        }
        // The store already holds one attribute, so key0 to key18 fill it to 20 and key19 onward
        // are refused.
        assertEquals(20, event.getAttributes().size());
        assertFalse(event.getAttributes().containsKey("key19"));
        event.putAttribute("key3", "three");
        assertEquals("a full store still replaces a key it holds", "three", event.getAttributes().get("key3"));

        try {
            // With the final flag set, a broken limit throws instead of being dropped quietly.
            new AttributeStore(new EventLimits(20, 100, true)).put("key", (String) null);
            throw new AssertionError("a debuggable app fails on a broken limit");
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    @Test
    public void retryGateBacksOffExponentiallyAndGivesUpAfterFiveRetries() {
        HttpRequestAction gate = new HttpRequestAction(new RetryState(
                new JitteredBackoff(new ExponentialBackoff(1000L, 8), 0.1d), new DefaultRetryPolicy(5)));
        long now = 0;
        assertTrue(gate.canRetry(now));
        // Five rounds with delays of 1000, 2000, 4000, 8000 and 16000 ms. With 10% jitter, each
        // retry is still closed at 89% of the delay and open at 111%.
        for (long delayMillis = 1000; delayMillis <= 16000; delayMillis *= 2) {
            gate.retryLater(now);
            assertFalse(gate.canRetry(now + TimeUnit.MILLISECONDS.toNanos(delayMillis * 89 / 100)));
            now += TimeUnit.MILLISECONDS.toNanos(delayMillis * 111 / 100);
            assertTrue(gate.canRetry(now));
        }
        gate.retryLater(now);
        // A sixth retryLater exceeds DefaultRetryPolicy(5), so even a day later no retry is
        // allowed.
        assertFalse(gate.canRetry(now + TimeUnit.DAYS.toNanos(1)));
        gate.reset();
        // reset reopens the gate at once.
        assertTrue(gate.canRetry(now));
    }
}
