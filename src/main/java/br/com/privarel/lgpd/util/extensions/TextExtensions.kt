/*
 * normal and url wrap text in a SpannableString, url adding one link span over its whole length;
 * plus joins two parts through TextUtils.concat, which keeps their spans; spannable runs its block
 * with SpannableParts as receiver, which brings that operator and both builders into scope.
 */
package br.com.privarel.lgpd.util.extensions

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.URLSpan
import android.widget.TextView

/**
 * The parts that `spannable { normal(text) + url(text, link) }` joins.
 */
object SpannableParts {
    fun normal(text: CharSequence) = SpannableString(text)

    fun url(text: CharSequence, url: String) = SpannableString(text).apply {
        setSpan(URLSpan(url), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    operator fun SpannableString.plus(other: SpannableString) = SpannableString(TextUtils.concat(this, other))
}

fun spannable(parts: SpannableParts.() -> SpannableString): SpannableString = SpannableParts.parts()

fun TextView.setUnderlineText() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
