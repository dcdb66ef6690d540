/*
 * Shows a privacy notice in a bottom sheet that the user cannot cancel, with a link to the privacy
 * policy built into the description text. When the view is created, bindListener fills in the text
 * and wires the buttons, and then getRemoteConfigURL fetches remote config and rebuilds the text
 * with the "url_privacy_policy" value. The host receives link clicks and the "understand" press
 * through the public listener field. Pressing "understand" also dismisses the sheet, and "know
 * more" opens UseAndPrivacyActivity.
 */
package br.com.privarel.lgpd.util.widget

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import br.com.privarel.lgpd.LGPDApplication
import br.com.privarel.lgpd.R
import br.com.privarel.lgpd.privacymenu.UseAndPrivacyActivity
import br.com.privarel.lgpd.util.LinkMovementMethodExt
import br.com.privarel.lgpd.util.extensions.setUnderlineText
import br.com.privarel.lgpd.util.extensions.spannable
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class PrivacyNoticeBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * The config instance is read from the application object when the fragment is constructed, so
     * it is shared rather than owned by this sheet.
     */
    private val remoteConfig: FirebaseRemoteConfig = LGPDApplication.remoteConfig

    /**
     * The host must assign this before the user taps anything; while it is null the safe calls
     * skip the callback, although "understand" still dismisses the sheet.
     */
    var listener: PrivacyNoticeListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_privacy_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding runs first so the text is usable straight away, and the remote fetch then
        // replaces only the link target once it completes.
        bindListener()
        getRemoteConfigURL()

        // A back press (on its key up) goes to the activity, and returning true consumes the key,
        // so the sheet stays open.
        isCancelable = false
        dialog?.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    activity?.onBackPressed()
                }
                true
            } else {
                false
            }
        }
    }

    private fun getRemoteConfigURL() {
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            // On a failed fetch the text keeps its initial link; once the sheet is closed there is
            // no text to update.
            if (it.isSuccessful && view != null) {
                val urlPrivacy = remoteConfig.getString("url_privacy_policy")
                updateTextLink(urlPrivacy)
            }
        }
    }

    private fun bindListener() {
        // This sets the description before the remote URL is known; a successful fetch calls
        // updateTextLink again with the configured value.
        updateTextLink("")

        requireView().findViewById<AppCompatTextView>(R.id.txtDescription)
            .movementMethod = LinkMovementMethodExt { url -> listener?.onClickHiperLink(url) }
        val btnKnowMore = requireView().findViewById<AppCompatTextView>(R.id.btnKnowMore)
        btnKnowMore.setUnderlineText()
        requireView().findViewById<AppCompatTextView>(R.id.btnUnderstand)
            .setOnClickListener {
                listener?.onClickUnderstand()
                dismiss()
            }
        requireView().findViewById<AppCompatTextView>(R.id.btnKnowMore)
            .setOnClickListener {
                startActivity(UseAndPrivacyActivity.launchIntent(requireContext()))
            }
    }

    private fun updateTextLink(url: String) {
        requireView().findViewById<AppCompatTextView>(R.id.txtDescription)
            .text = spannable {
            // Each call rebuilds the whole text, so the description and the link span are always
            // replaced together.
            normal(getString(R.string.privacy_notice_description)) + url(" política de privacidade.", url)
        }
    }

    fun show(manager: FragmentManager) {
        // The class name is used as the fragment tag, so the manager can look this sheet up by
        // that tag.
        super.show(manager, PrivacyNoticeBottomSheetDialog::class.java.name)
    }

    interface PrivacyNoticeListener {
        fun onClickUnderstand()
        fun onClickHiperLink(url: String)
    }
}
