/*
 * Reads the app version, the libGDX application type name and the package name once, at
 * construction, for crash reports.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.CommonsConfig;
import com.badlogic.gdx.Gdx;

public final class AppInfo {

	public final String version;
	public final String platform;
	public final String bundleId;

	public AppInfo() {
		this.version = CommonsConfig.getInstance().getAppVersion();
		this.platform = Gdx.app.getType().name();
		this.bundleId = CommonsConfig.getInstance().getPackageName();
	}
}
