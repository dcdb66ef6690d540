/*
 * Application subclass that, at process start, initialises analytics, crash reporting, push
 * notifications, the ad SDK and the LGPD helper, and exposes the analytics and LGPD instances as
 * static fields.
 */
package com.ralmetor.app;

import androidx.multidex.MultiDexApplication;

import br.com.privarel.admanager.AdManager;
import br.com.privarel.lgpd.LGPDApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

public class AppApplication extends MultiDexApplication {

    /**
     * Static so AnalyticsTracker can reach it; null until onCreate has run.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static LGPDApplication lgpdApp;

    @Override
    public void onCreate() {
        super.onCreate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        lgpdApp = new LGPDApplication(this);

        FirebaseCrashlytics.getInstance();

        OneSignal.startInit(this)
                .autoPromptLocation(false)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();

        AdManager.Companion.initSDK(this,  AdManager.AppId.PRETINHO_BASICO);

        // Runs last, after the analytics and crash reporting instances above have been obtained.
        lgpdApp.setupFirebase();
    }
}
