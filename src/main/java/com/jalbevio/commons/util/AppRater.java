/*
 * Looks up the platform's AppRateService on first use and caches it in a static field; both public
 * methods forward to it and return its result.
 */
package com.jalbevio.commons.util;

import org.robovm.pods.Platform;

/**
 * Rates the app through the platform's {@link AppRateService}.
 */
public final class AppRater {

  private static AppRateService service;

  private AppRater() {
  }

  private static AppRateService getService() {
    if (service == null) {
      service = Platform.getPlatform().getInstance(AppRateService.class);
    }
    return service;
  }

  public static boolean isNativeReviewAvailable() {
    return getService().isNativeReviewAvailable();
  }

  public static boolean rateApp(String appStoreWebpageUrl) {
    return getService().rateApp(appStoreWebpageUrl);
  }

}
