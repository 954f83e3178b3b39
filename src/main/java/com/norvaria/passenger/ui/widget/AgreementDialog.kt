/*
 * Shows a non-cancelable agreement dialog and reports the user's choice through callbacks. Links
 * in its HTML text open BrowserActivity. Callers set the callbacks through the chainable onGranted
 * and onDenial before showing it; both default to no-ops. onViewCreated turns the agreement string
 * into clickable text and wires the two buttons. onStart turns off back-press and outside-touch
 * cancelling, so closing depends on the accept button or on what the denial callback does.
 */
package com.norvaria.passenger.ui.widget

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.norvaria.passenger.R
import com.norvaria.passenger.ui.BrowserActivity
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class AgreementDialog: AppCompatDialogFragment() {

    private var granted: () -> Unit = {}
    private var onDenial: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.PermissionDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LinkMovementMethod lets taps reach the ClickableSpan.onClick handlers that are set
        // below.
        requireView().findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()

        requireView().findViewById<TextView>(R.id.tv_agreement).text = getClickableHtml(getString(R.string.agreement))

        requireView().findViewById<TextView>(R.id.btn_yes).onClick {
            granted()
            dismiss()
        }
        // Denial doesn't dismiss the dialog; the onDenial callback decides whether it closes.
        requireView().findViewById<TextView>(R.id.btn_no).onClick {
            onDenial()
        }
    }

    /**
     * Returns this so it can be chained with onDenial before showing.
     */
    fun onGranted(action: () -> Unit): AgreementDialog {
        granted = action
        return this
    }

    fun onDenial(action: () -> Unit): AgreementDialog {
        onDenial = action
        return this
    }

    /**
     * Each URLSpan is replaced by a ClickableSpan over the same range with the same flags. A tap then
     * opens BrowserActivity with the link passed as "url".
     */
    private fun getClickableHtml(html: String): CharSequence {
        val spannedHtml = Html.fromHtml(html)
        val clickableHtmlBuilder = SpannableStringBuilder(spannedHtml)
        val urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length, URLSpan::class.java)
        for (span in urls) {
            setLinkClickable(clickableHtmlBuilder, span)
        }
        return clickableHtmlBuilder
    }

    private fun setLinkClickable(clickableHtmlBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                AnkoInternals.internalStartActivity(requireActivity(), BrowserActivity::class.java, arrayOf("url" to urlSpan.url))
            }
        }
        // The URLSpan is removed so a tap fires only the replacement span, not the default URL
        // handling.
        clickableHtmlBuilder.removeSpan(urlSpan)
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
