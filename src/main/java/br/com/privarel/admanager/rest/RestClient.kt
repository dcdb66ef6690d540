/*
 * Fetches an app's list of ad configurations asynchronously over HTTP. getConfigFile maps the
 * AppId to an absolute JSON address, builds a new Retrofit service and enqueues the call with the
 * caller's callback. Each service gets a new OkHttp client with the retry interceptor ahead of
 * basic logging, plus a Gson converter that turns the JSON array into AdConfig objects. The base
 * URL exists only because Retrofit's builder requires one, since the @Url argument is absolute and
 * replaces it.
 */
package br.com.privarel.admanager.rest

import br.com.privarel.admanager.AdManager
import br.com.privarel.admanager.model.AdConfig
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

class RestClient {

    companion object {
        /**
         * Nothing is cached, so every call builds a new client and Retrofit instance; reified T
         * lets create receive the interface class.
         */
        private inline fun <reified T> buildService(): T {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // Retry is added first, so it wraps logging and each repeated attempt is logged again.
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(RetryInterceptor())
                .addInterceptor(logging)

            val gson = GsonBuilder().create()

            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))

            return retrofitBuilder.build().create(T::class.java)
        }

        /**
         * Returns at once; the callback later receives either the parsed list or the failure,
         * including the IOException thrown after retries run out.
         */
        fun getConfigFile(appId: AdManager.AppId, callback: Callback<List<AdConfig>>) {
            val url: String = url(appId)
            val adServices = buildService<AdServices>()
            val call: Call<List<AdConfig>> = adServices.getConfigFile(url)
            call.enqueue(callback)
        }

        /**
         * The when must cover every AppId value, so a new enum value will not compile until it is
         * given a URL here.
         */
        private fun url(appId: AdManager.AppId) : String = when(appId){
            AdManager.AppId.TRICOLOR_GZH      -> TRICOLOR_URL
            AdManager.AppId.COLORADO_GZH      -> COLORADO_URL
            AdManager.AppId.GAUCHA_ZH         -> GAUCHA_URL
            AdManager.AppId.RADIO_92          -> RADIO_92
            AdManager.AppId.RADIO_102         -> RADIO_102
            AdManager.AppId.RADIO_ATL         -> RADIO_ATL
            AdManager.AppId.PRETINHO_BASICO   -> PRETINHO_BASICO
            AdManager.AppId.FARROUPILHA       -> FARROUPILHA
        }

        private const val baseUrl = "http://adconfig.example/"

        private const val TRICOLOR_URL = "https://ads.example/json/app_tricolor_ads_config.json"
        private const val COLORADO_URL = "https://ads.example/json/app_colorado_ads_config.json"
        private const val GAUCHA_URL   = "https://ads.example/json/app_gauchazh_ads_config.json"
        private const val RADIO_92      = "https://ads.example/json/app_radio_92_ads_config.json"
        private const val RADIO_102     = "https://ads.example/json/app_radio_102_ads_config.json"
        private const val RADIO_ATL     = "https://ads.example/json/app_radio_atl_ads_config.json"
        private const val PRETINHO_BASICO     = "https://ads.example/json/app_pretinho_basico_ads_config.json"
        private const val FARROUPILHA     = "https://ads.example/json/app_farroupilha_ads_config.json"
    }

    interface AdServices {
        @GET
        fun getConfigFile(@Url url: String): Call<List<AdConfig>>
    }
}
