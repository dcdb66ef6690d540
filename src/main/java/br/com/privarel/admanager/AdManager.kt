/*
 * Keeps one process-wide ad manager that serves ad slots by position name. On creation it loads
 * the config saved on the device, then asks the server for a fresh list; when a body arrives, the
 * list is saved and the provider reloads. Callers therefore get the saved config first and the
 * fetched one afterwards. initSDK must run before `it` is read, because `it` throws until then.
 */
package br.com.privarel.admanager

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import br.com.privarel.admanager.model.AdConfig
import br.com.privarel.admanager.rest.RestClient
import br.com.privarel.admanager.utils.FileManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdManager private constructor(private val context: Context, private val appId: AppId) {

    private val adProvider: AdProvider = AdProvider()

    enum class AppId {
        TRICOLOR_GZH,
        COLORADO_GZH,
        GAUCHA_ZH,
        RADIO_92,
        RADIO_102,
        RADIO_ATL,
        PRETINHO_BASICO,
        FARROUPILHA
    }

    companion object {
        @Volatile
        private var instance: AdManager? = null

        /**
         * Double-checked locking. The unlocked check skips the lock once set up, and the locked
         * check stops two threads from both constructing. Later calls with another context or
         * appId are ignored.
         */
        fun initSDK(context: Context, appId: AppId) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AdManager(context, appId)
                    }
                }
            }
        }

        val it: AdManager
            get() = requireInstance()

        private fun requireInstance() = instance
            ?: throw NullPointerException("AdManager must to be initialized!")
    }

    /**
     * The saved config is loaded synchronously before the request, so ads can be served while the
     * network call is pending.
     */
    init {
        adProvider.loadConfigs(context, appId)
        requestConfigFile()
    }

    fun provideAdView(context: Context, adPosition: String): View {
        return adProvider.getAdView(context, adPosition)
    }

    fun showInterstitial(activity: Activity, adPosition: String) {
        adProvider.showInterstitial(activity, adPosition)
    }

    private fun requestConfigFile() {
        RestClient.getConfigFile(appId, object : Callback<List<AdConfig>> {
            override fun onResponse(call: Call<List<AdConfig>>, response: Response<List<AdConfig>>) {
                // A null body leaves the saved file and the loaded list unchanged. Any body, even
                // an empty list, replaces both.
                response.body()?.let { list ->
                    FileManager.saveConfigFile(context, appId, list.toMutableList())
                    // The provider reads the list back through FileManager instead of taking
                    // `list` directly.
                    adProvider.loadConfigs(context, appId)
                }
            }

            override fun onFailure(call: Call<List<AdConfig>>, t: Throwable) {
                // A failure only logs, and the config loaded earlier stays in use.
                Log.e("AdManager", "[onFailure] ${t.message}")
            }
        })
    }
}
