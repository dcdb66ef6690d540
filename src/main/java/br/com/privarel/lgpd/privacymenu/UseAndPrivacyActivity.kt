/*
 * Shows a use-and-privacy menu whose privacy policy button opens the policy page in a web-view
 * fragment laid over the screen. After Remote Config is fetched and activated, the policy URL is
 * filled in from it. If the launch intent carried a URL, that page opens by itself, but only after
 * a successful fetch. Back presses first remove a fragment that is showing, and leave the activity
 * only when none is shown.
 */
package br.com.privarel.lgpd.privacymenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import br.com.privarel.lgpd.LGPDApplication
import br.com.privarel.lgpd.R
import br.com.privarel.lgpd.webview.PrivacyPolicyWebViewFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class UseAndPrivacyActivity : AppCompatActivity() {

    /**
     * When this is null, nothing is fetched, urlPolicy stays empty and the intent's URL is never
     * opened.
     */
    private val remoteConfig: FirebaseRemoteConfig? = LGPDApplication.remoteConfig
    /**
     * Until a fetch succeeds this is empty, so tapping the button earlier opens the web view with
     * an empty URL.
     */
    private var urlPolicy: String = ""

    /**
     * Lazy because the activity's intent is not available while its fields are initialised; it is
     * first read inside the fetch callback.
     */
    private val openUrl: String? by lazy { intent.getStringExtra(EXTRA_URL) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_and_privacy)

        bindListeners()
        getRemoteConfigUrls()
    }

    private fun bindListeners() {
        findViewById<LinearLayout>(R.id.btnPrivacyPolicy).setOnClickListener {
            openWebView(urlPolicy, getString(R.string.privacy_policy))

        }

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun getRemoteConfigUrls() {
        remoteConfig?.let {
            // If the fetch fails or the task is unsuccessful, urlPolicy keeps its value and no
            // page opens.
            remoteConfig.fetchAndActivate()?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    urlPolicy = remoteConfig.getString("url_privacy_policy")
                    openUrl?.let {
                        openWebView(it, getString(R.string.privacy_policy))
                    }

                }
            }
        }
    }

    private fun openWebView(url: String, title: String) {
        // The fragment is layered over the whole content view and is not added to the back stack.
        // Removal happens in popFragment. A fetch may end after the screen was left, so the page
        // is added even after the state was saved.
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PrivacyPolicyWebViewFragment.newInstance(url, title))
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        if (!popFragment()) {
            super.onBackPressed()
        }
    }

    /**
     * Treats whatever fragment sits in the content container as the web view and returns true once
     * its removal is committed, which stops the activity from closing on that press.
     */
    private fun popFragment() =
        supportFragmentManager.findFragmentById(android.R.id.content)?.let {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.beginTransaction().remove(it).commit()
            true

        } ?: false


    companion object {
        private const val EXTRA_URL = "url"

        /**
         * A null url stores a null extra, so openUrl is null and only the button opens a page.
         */
        fun launchIntent(context: Context, url: String? = null): Intent {
            val intent = Intent(context, UseAndPrivacyActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }
}
