package br.com.privarel.lgpd

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Made by the app at start; setupFirebase gives remote config the defaults that the privacy
 * notice and the use-and-privacy screen read.
 */
class LGPDApplication(private val context: Context) {

    fun setupFirebase() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaultsAsync(
            mapOf<String, Any>("url_privacy_policy" to context.getString(R.string.url_privacy_policy))
        )
    }

    companion object {
        lateinit var remoteConfig: FirebaseRemoteConfig
    }
}
