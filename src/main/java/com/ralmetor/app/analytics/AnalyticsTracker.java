/*
 * Records a screen view through the static analytics instance that AppApplication.onCreate
 * creates.
 */
package com.ralmetor.app.analytics;

import android.app.Activity;

import com.ralmetor.app.AppApplication;

public class AnalyticsTracker {

    public void sendView(Activity activity, String screenName) {
        AppApplication.mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }
}
