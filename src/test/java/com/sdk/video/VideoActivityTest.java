/*
 * Under Robolectric it launches a video through AdActivityLauncher and reads the started intent
 * from the shadow application. It builds VideoActivity from that intent and drives surface
 * creation and the main looper by hand, checking the skip countdown and when back is honoured. It
 * also checks that VideoController accepts a new video once the activity is paused. The second
 * test checks the MraidActivity launch intent: its extras and the new-task flag.
 */
package com.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsdk.core.activity.MraidActivity;
import com.adsdk.core.util.VideoOptionsHolder;
import com.d.c.manager.AdActivityLauncher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void aLaunchedVideoPlaysAndMayBeClosedAfterItsSkipDelay() {
		Application app = RuntimeEnvironment.getApplication();
		String video = "http://localhost/ad.mp4";
		// ShadowMediaPlayer can only prepare a source with registered info: 10000 ms long, with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
		PlayerConfig.Options options = new PlayerConfig.Options();
		options.closeIcon = new ColorDrawable();
		options.skipDelay = 3;

		// Set before startVideo so the launcher copies it into the intent extra checked below.
		AdActivityLauncher.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		AdActivityLauncher.startVideo(app, video, new VideoOptionsHolder(null, options));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, started.getIntExtra("videoSystemUIVisibility", 0));

		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, started).setup();
		VideoActivity activity = controller.get();
		// The activity's root view holds the surface, the close view and the skip text, in that
		// child order.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView surface = (SurfaceView) root.getChildAt(0);
		View close = root.getChildAt(1);
		TextView skip = (TextView) root.getChildAt(2);
		// The surface callbacks are called by hand so the activity sees its surface as created.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Runs the main-thread work posted so far, which sets the countdown text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Skip in 3 seconds", skip.getText().toString());

		activity.onBackPressed();
		assertFalse("back is ignored until the skip delay has passed", activity.isFinishing());

		// Moves the clock 4 seconds, past the 3-second skip delay, so the close view replaces the
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.GONE, skip.getVisibility());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Pausing the activity ends the video screen, after which play returns true for the next
		// video.
		controller.pause();

		assertTrue("the next video may start once the screen is left", VideoController.getInstance().play(video, options, app, null, null));
	}

	@Test
	public void theMraidActivityIsDeclaredAndGetsTheAdAndTheSystemUiFlags() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(AdActivityLauncher.canResolveMraidActivity(app));

		AdActivityLauncher.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// "ad-2" and true come back as the mraidAdName and mraidUserCall extras.
		AdActivityLauncher.startMraidActivity(app, "ad-2", true);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MraidActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("ad-2", started.getStringExtra("mraidAdName"));
		assertTrue(started.getBooleanExtra("mraidUserCall", false));
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, started.getIntExtra("mraidSystemUIVisibility", 0));
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from an Application context,
		// so the launcher must set it.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
