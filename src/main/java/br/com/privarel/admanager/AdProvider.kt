/*
 * Turns ad slot configs into Google Mobile Ads requests. loadConfigs fills the in-memory list from
 * FileManager. getAdView and showInterstitial look up a config by position and build a request
 * tagged with its format. A banner is placed in an inflated container whose label appears only
 * after a fill, while an interstitial is shown as soon as it loads. When no config matches,
 * getAdView returns the empty container and showInterstitial does nothing.
 */
package br.com.privarel.admanager

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import br.com.privarel.admanager.model.AdConfig
import br.com.privarel.admanager.model.Dimension
import br.com.privarel.admanager.utils.FileManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class AdProvider {

    /**
     * Shared by both lookups and loadConfigs. It is refilled in place and never reassigned.
     */
    private val adConfigList: MutableList<AdConfig> = mutableListOf()

    fun getAdView(context: Context, adPosition: String): View {
        // Inflated with no parent, so the caller must attach the returned container itself.
        val adContainerLayout = LayoutInflater.from(context).inflate(
            R.layout.ad_container_view,
            null
        )
        val adViewContainer: LinearLayout = adContainerLayout.findViewById(R.id.ad_view_container)
        val adLabel: TextView = adContainerLayout.findViewById(R.id.ad_label_text_view)

        adFromPosition(adPosition)?.let { ad ->
            val adView = AdManagerAdView(context)
            Log.i("AdProvider", "$ad")

            with(adView) {
                // A config without a unit id is sent with an empty string.
                adUnitId = ad.unitId ?: ""
                // One size per configured dimension, in configured order. No dimensions gives a
                // BANNER, since the ad view needs at least one size.
                setAdSizes(*sizeFromAd(ad).ifEmpty { listOf(AdSize.BANNER) }.toTypedArray())

                val adRequest = AdManagerAdRequest.Builder()
                    .addCustomTargeting("FORMATOS", ad.format ?: "")
                    .build()

                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()

                        // The label is only made visible here. On failure it keeps whatever
                        // visibility the layout gives it.
                        adLabel.visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        Log.e("AdProvider", "Error: $adError")
                    }
                }
                // The view is attached to the container before loadAd, so the returned layout
                // already holds it while the request runs.
                adViewContainer.addView(this)

                loadAd(adRequest)
            }
        }
        return adContainerLayout
    }

    fun showInterstitial(activity: Activity, adPosition: String) {
        adFromPosition(adPosition)?.let { ad ->
            val adRequest = AdManagerAdRequest.Builder()
                .addCustomTargeting("FORMATOS", ad.format ?: "")
                .build()

            AdManagerInterstitialAd.load(activity, ad.unitId ?: "", adRequest, object: AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    // Shown at once against the activity passed in, with no separate show step for
                    // callers.
                    interstitialAd.show(activity)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    Log.e("AdProvider", "Error: $adError")
                }
            })
        }
    }

    /**
     * Returns the first config in list order whose position equals the argument, so later
     * duplicates are never used. Configs with a null position never match.
     */
    private fun adFromPosition(position: String): AdConfig? {
        adConfigList.forEach { ad ->
            if (ad.position == position) {
                return ad
            }
        }

        return null
    }

    /**
     * Maps each dimension in order. For example, [{size "custom", 320×100}, {size
     * "medium_rectangle"}] gives [AdSize(320, 100), MEDIUM_RECTANGLE], and a custom entry with
     * width 0 gives BANNER. Null sizes give an empty list.
     */
    private fun sizeFromAd(ad: AdConfig): List<AdSize> {
        val listSizes: MutableList<AdSize> = mutableListOf()

        ad.sizes?.forEach { dimension ->
            listSizes.add(
                when (dimension.getSize()) {
                    Dimension.Size.BANNER -> AdSize.BANNER
                    Dimension.Size.LARGE_BANNER -> AdSize.LARGE_BANNER
                    Dimension.Size.MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE
                    Dimension.Size.CUSTOM -> if (dimension.hasValidCustomSize()) {
                        AdSize(dimension.width, dimension.height)
                    } else AdSize.BANNER
                }
            )
        }

        return listSizes
    }

    fun loadConfigs(context: Context, appId: AdManager.AppId) {
        // The file is read before the list is cleared, so if the read throws, the old configs stay
        // loaded.
        val newConfigs = FileManager.readConfigFile(context, appId)
        adConfigList.clear()
        adConfigList.addAll(newConfigs)
    }
}
