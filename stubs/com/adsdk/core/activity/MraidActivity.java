// Stand-in for the ad SDK core's MraidActivity (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.activity;

import android.app.Activity;

/** Where the SDK shows a rich-media ad; the ad is not rebuilt, so the screen stays blank. */
public class MraidActivity extends Activity {
}
