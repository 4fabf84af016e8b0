/*
 * Rates the app by opening a store page; no native review flow is offered.
 */
package com.jalbevio.commons.util;

import com.jalbevio.commons.CommonsConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class AndroidAppRateService implements AppRateService {

  @Override
  public boolean isNativeReviewAvailable() {
    return false;
  }

  @Override
  public boolean rateApp(String appStoreWebpageUrl) {
    if (Gdx.app.getType() == Application.ApplicationType.Android) {
      // Android ignores the passed URL and opens a market link for the configured package name.
      appStoreWebpageUrl = "market://details?id=" + CommonsConfig.getInstance().getPackageName();
    }
    Gdx.net.openURI(appStoreWebpageUrl);
    return false;
  }

}
