/* Stand-in for the Play Core in-app review library (needs the Play Store, not here); see ReviewManagerFactory. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
