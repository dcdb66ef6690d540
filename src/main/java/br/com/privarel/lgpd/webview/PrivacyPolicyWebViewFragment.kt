/*
 * Shows a web document and its title in a full-screen fragment. newInstance stores the link and
 * title in the arguments bundle, and the lazy properties read them back. onViewCreated configures
 * the WebView and loads the page. onDestroyView clears the WebView's data, then blanks and
 * destroys it before the view is released.
 */
package br.com.privarel.lgpd.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.com.privarel.lgpd.R

class PrivacyPolicyWebViewFragment : Fragment() {

    companion object {
        const val EXTRA_LINK = "link"
        const val EXTRA_TITLE = "title"

        /**
         * Passing the values through arguments lets them survive recreation of the fragment.
         */
        fun newInstance(link: String,
                        title: String
        ): Fragment = PrivacyPolicyWebViewFragment().apply {
            arguments = Bundle().apply {
                this.putString(
                    EXTRA_LINK,
                    link
                )
                this.putString(
                    EXTRA_TITLE,
                    title
                )
            }
        }
    }

    /**
     * The value is read on first access only; a missing key gives the "" default, and null
     * arguments give null.
     */
    private val urlDocument: String? by lazy {
        this.arguments?.getString(
            EXTRA_LINK,
            ""
        )
    }
    private val title: String? by lazy {
        this.arguments?.getString(
            EXTRA_TITLE,
            ""
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy_webview, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // JavaScript is on, pinch zoom works without the on-screen buttons, and the wide viewport
        // with overview mode fits the page to the screen width.
        requireView().findViewById<WebView>(R.id.webViewLayout).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webViewLayout).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webViewLayout).settings.displayZoomControls = false
        requireView().findViewById<WebView>(R.id.webViewLayout).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webViewLayout).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webViewLayout).loadUrl(urlDocument)

        requireView().findViewById<TextView>(R.id.txtTitle).text = title

        requireView().findViewById<ImageView>(R.id.btnArrow)
            .setOnClickListener {
                // The back arrow behaves like a system back press in the host activity.
                activity?.onBackPressed()
            }
    }

    override fun onDestroyView() {
        // These calls run before super.onDestroyView() because requireView() still returns the
        // view at this point.
        requireView().findViewById<WebView>(R.id.webViewLayout).clearSslPreferences()
        requireView().findViewById<WebView>(R.id.webViewLayout).clearFormData()
        requireView().findViewById<WebView>(R.id.webViewLayout).clearCache(true)
        requireView().findViewById<WebView>(R.id.webViewLayout).clearHistory()
        requireView().findViewById<WebView>(R.id.webViewLayout).clearMatches()
        // The blank page is loaded before destroy() so the old content is dropped first.
        requireView().findViewById<WebView>(R.id.webViewLayout).loadUrl("about:blank")
        requireView().findViewById<WebView>(R.id.webViewLayout).removeAllViews()
        requireView().findViewById<WebView>(R.id.webViewLayout).destroyDrawingCache()
        requireView().findViewById<WebView>(R.id.webViewLayout).destroy()
        super.onDestroyView()
    }
}
