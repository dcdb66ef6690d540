package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK, which no registry here serves: there is no push server, so
 * init registers nothing.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public void init() {
        }
    }
}
