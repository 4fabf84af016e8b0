/*
 * Full-screen video player screen built entirely in code: a black layout with a centred surface,
 * optional play and pause buttons, a close button, two countdown labels and a loading spinner. It
 * attaches itself to the shared VideoController at creation, reads its options from it, and hands
 * the surface holder over once the surface exists. The controller then drives the screen through
 * the VideoScreen methods, which post their work to the UI thread and pass any exception to the
 * controller. Leaving without close() being called reports a pause to the controller and finishes
 * the activity.
 */
package com.sdk.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.IllegalFormatException;

public class VideoActivity extends Activity implements VideoScreen {
	/**
	 * False until setVideoAspect runs; until then updateVideoSize leaves the surface filling the
	 * whole screen.
	 */
	private boolean aspectApplied = false;
	private final SurfaceCallback surfaceCallback = new SurfaceCallback();
	private float videoAspect;
	private boolean paused = false;
	/**
	 * Set by close() so that the pause that follows finishing is not reported to the controller as
	 * the user leaving.
	 */
	private boolean finishRequested = false;
	private VideoController controller;
	private PlayerConfig.Options options;
	private SurfaceView videoSurface;
	private ProgressBar loadingBar;
	private ImageView closeButton;
	private TextView endCountdownView;
	private TextView skipCountdownView;
	private ImageView pauseButton;
	private ImageView playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = VideoController.getInstance();
		// Attaching comes before reading options, and missing options end the screen at once since
		// every view below depends on them.
		controller.attach(this);
		options = controller.getOptions();

		if (options == null) {
			finish();
			return;
		}

		int requestedOrientation = options.orientation;
		setRequestedOrientation(requestedOrientation);

		float density = getResources().getDisplayMetrics().density;

		RelativeLayout root = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootLayoutParams);
		root.setBackgroundColor(Color.BLACK);
		root.setKeepScreenOn(true);

		videoSurface = new SurfaceView(this);
		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoSurface.setLayoutParams(videoLayoutParams);
		root.addView(videoSurface);

		int marginPx = (int) (options.marginDp * density);

		// Play and pause controls are built only when enabled and both icons exist;
		// togglePlayPause touches both buttons and is only reached from inside this block.
		if (options.showControls && options.pauseIcon != null && options.playIcon != null) {
			// Both buttons sit in the bottom-right corner, and only one of them is visible at a
			// time.
			playButton = createButton(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM, options.playIcon, options.buttonAlpha, root, marginPx, density, options.buttonSize, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePlayPause();
				}
			});
			pauseButton = createButton(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM, options.pauseIcon, options.buttonAlpha, root, marginPx, density, options.buttonSize, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePlayPause();
				}
			});

			pauseButton.setVisibility(View.GONE);

			// Starting paused goes through the same toggle, so the controller is told to pause and
			// the visible button is swapped.
			if (options.startPaused) {
				togglePlayPause();
			}
		}

		// The close button is always built, even without a close icon, and stays hidden until the
		// controller shows it through setCloseButtonVisible.
		closeButton = createButton(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, options.closeIcon, options.buttonAlpha, root, marginPx, density, options.buttonSize, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		closeButton.setVisibility(View.GONE);

		skipCountdownView = new TextView(this);
		RelativeLayout.LayoutParams skipCountdownLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		skipCountdownLayoutParams.setMargins(marginPx,marginPx, marginPx, marginPx);
		skipCountdownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		skipCountdownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipCountdownView.setLayoutParams(skipCountdownLayoutParams);
		skipCountdownView.setTextColor(options.textColor);
		root.addView(skipCountdownView);
		skipCountdownView.setVisibility(View.GONE);

		// Sits in the same top-left corner as the skip label but, unlike it, starts visible with
		// empty text.
		endCountdownView = new TextView(this);
		RelativeLayout.LayoutParams endCountdownLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		endCountdownLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
		endCountdownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		endCountdownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		endCountdownView.setLayoutParams(endCountdownLayoutParams);
		endCountdownView.setTextColor(options.textColor);
		root.addView(endCountdownView);

		loadingBar = new ProgressBar(this);
		RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar.setLayoutParams(loadingLayoutParams);
		loadingBar.setVisibility(View.GONE);
		root.addView(loadingBar);

		// Window features must be requested before setContentView, which Android enforces by
		// throwing otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(root);

		// UI visibility flags come from the launching intent, defaulting to 0, and are applied
		// only on KitKat and later; a failure goes to the controller instead of ending creation.
		int systemUiFlags = getIntent().getIntExtra("videoSystemUIVisibility", 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
			} catch (Exception e) {
				controller.handleException(e);
			}
		}

		// Sizes the surface for an aspect that is already set; the callback then hands the holder
		// to the controller once the surface is created.
		updateVideoSize();
		videoSurface.getHolder().addCallback(surfaceCallback);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change can alter the display size, so the surface is fitted again.
		updateVideoSize();
	}

	@Override
	public void onBackPressed() {
		// Back acts like the close button only while that button is shown; otherwise the
		// controller decides what back does.
		if (closeButton.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			controller.onBackPressed();
		}
	}

	@Override
	public void close() {
		// Marked before finishing so onPause skips reporting; if the activity is already
		// finishing, only the flag is set.
		finishRequested = true;
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public void setCloseButtonVisible(final boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Skips setVisibility when the visibility would not change.
					if (closeButton.getVisibility() != visibility) {
						closeButton.setVisibility(visibility);
					}
				} catch (Exception e) {
					controller.handleException(e);
				}
			}
		});
	}

	@Override
	public void setLoadingVisible(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Posted to the UI thread so the controller can call this from any thread.
					loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					controller.handleException(e);
				}
			}
		});
	}

	@Override
	public void setEndCountdown(final int secondsRemaining) {
		// A negative count hides the label; see updateCountdownText.
		updateCountdownText(endCountdownView, options.endCountdownFormat, secondsRemaining);
	}

	@Override
	public void setSkipCountdown(final int secondsRemaining) {
		updateCountdownText(skipCountdownView, options.skipCountdownFormat, secondsRemaining);
	}

	@Override
	public void setVideoAspect(final float aspect) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Stored and applied on the UI thread, where updateVideoSize also reads these
					// fields.
					videoAspect = aspect;
					aspectApplied = true;
					updateVideoSize();
				} catch (Exception e) {
					controller.handleException(e);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the activity without an explicit close notifies the controller and ends the screen.
		if (!finishRequested) {
			controller.onActivityPaused(this);
			// A pause while the activity is already finishing is still reported, but finish is not
			// called a second time.
			if (!isFinishing()) {
				finish();
			}
		}
	}

	// Fits the surface into the screen while keeping the video's aspect ratio.
	private void updateVideoSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int viewWidth = dm.widthPixels;
		int viewHeight = dm.heightPixels;
		// Example: a 1080 by 1920 screen has a view aspect of 0.5625; a 16:9 video, about 1.778,
		// is wider, so it gets width 1080 and height 1080 / 1.778 = 607, while a 0.5 video gets
		// height 1920 and width 960.
		float viewAspect = (float) viewWidth / viewHeight;
		if (aspectApplied) {
			int targetWidth;
			int targetHeight;
			if (videoAspect > viewAspect) {
				targetWidth = viewWidth;
				targetHeight = (int) (targetWidth / videoAspect);
			} else {
				targetHeight = viewHeight;
				targetWidth = (int) (targetHeight * videoAspect);
			}
			// Edits the existing layout params in place, so the centring rule is kept, and
			// requestLayout makes the new size take effect.
			ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();
			layoutParams.width = targetWidth;
			layoutParams.height = targetHeight;
			videoSurface.requestLayout();
		}
	}

	private void togglePlayPause() {
		// While paused the pause icon is shown and the play icon hidden, the reverse while
		// playing; the flag flips only after the controller call and the swap.
		if (paused) {
			controller.resume();
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		} else {
			controller.pause();
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
		}
		pauseButton.invalidate();
		playButton.invalidate();
		paused = !paused;
	}

	private ImageView createButton(int position1, int position2, Drawable drawable, int alpha, RelativeLayout root, int marginPx, float density, int size, View.OnClickListener onClickListener) {
		ImageView button = new ImageView(this);
		// A missing drawable is treated as square. Example: a 60 by 30 icon has aspect 2, so with
		// size 30 the box is 30 wide and 15 high in dp, and density 2 makes it 60 by 30 pixels.
		float aspect = drawable != null ? (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() : 1;
		int width;
		int height;

		if (aspect == 1) {
			width = size;
			height = size;
		} else if (aspect > 1) {
			width = size;
			height = (int) ((1 / aspect) * width);
		} else {
			height = size;
			width = (int) (aspect * height);
		}

		// Width and height are in dp until multiplied by density here; the two rules pin the
		// button to a corner.
		RelativeLayout.LayoutParams pauseButtonLayoutParams = new RelativeLayout.LayoutParams((int) (density * width), (int) (density * height));
		pauseButtonLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
		pauseButtonLayoutParams.addRule(position1);
		pauseButtonLayoutParams.addRule(position2);
		button.setLayoutParams(pauseButtonLayoutParams);
		button.setImageDrawable(drawable);
		// setImageAlpha exists from Jelly Bean on; older versions use ImageView's int setAlpha,
		// and both take 0 to 255.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			button.setImageAlpha(alpha);
		} else {
			button.setAlpha(alpha);
		}
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(onClickListener);

		root.addView(button);
		return button;
	}

	private void updateCountdownText(final TextView view, final String format, final int seconds) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (view != null) {
						// A negative count hides the label.
						if (seconds < 0) {
							view.setVisibility(View.GONE);
						} else {
							String formatted = null;
							if (format != null) {
								try {
									// Example: the default skip format with 5 gives "Skip in 5
									// seconds"; a format that cannot take one integer throws and
									// leaves the text empty.
									formatted = String.format(format, seconds);
								} catch (IllegalFormatException e) {
									// an invalid format leaves the text empty
								}
							}
							if (formatted == null) {
								formatted = "";
							}
							view.setText(formatted);
							view.invalidate();
							// Shows the label again on the first non-negative count after it was
							// hidden.
							if (view.getVisibility() == View.GONE) {
								view.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					// Any failure while updating goes to the controller instead of propagating out
					// of the posted task.
					controller.handleException(e);
				}
			}
		});
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Hands the ready surface holder and this screen to the controller.
			controller.onSurfaceCreated(holder, VideoActivity.this);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
}
