/*
 * onTouchEvent maps a finger lift to the character under it and looks for a URLSpan there; a hit
 * is consumed after the callback, while other touches, and lifts off any link, go on to
 * LinkMovementMethod.
 */
package br.com.privarel.lgpd.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A tapped link calls onLinkClick with its url instead of opening it.
 */
class LinkMovementMethodExt(private val onLinkClick: (String) -> Unit) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Subtracting padding and adding scroll turns view coordinates into text-layout
            // coordinates: a lift at x 50 with left padding 16 and no scroll reads as x 34 in the
            // text.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val line = widget.layout.getLineForVertical(y)
            val offset = widget.layout.getOffsetForHorizontal(line, x.toFloat())
            buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()?.let {
                onLinkClick(it.url)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
