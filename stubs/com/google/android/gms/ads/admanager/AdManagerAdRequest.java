package com.google.android.gms.ads.admanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' Ad Manager request (an ad service, not rebuilt here): the custom
 * targeting the app sets.
 */
public class AdManagerAdRequest {

    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static class Builder {

        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(customTargeting);
        }
    }
}
