package com.jalbevio.commons.util;

/**
 * Platform service that lets the player rate the app.
 */
public interface AppRateService {

  boolean isNativeReviewAvailable();

  /**
   * AppRater passes this result straight to its callers.
   */
  boolean rateApp(String appStoreWebpageUrl);

}
