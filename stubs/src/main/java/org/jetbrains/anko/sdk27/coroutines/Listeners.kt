// Stand-in for Anko (org.jetbrains.anko.sdk27.coroutines): click and text-change listeners. The
// app's handlers make no suspending calls, so they run directly on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }

fun TextView.textChangedListener(init: TextChangedListener.() -> Unit) =
    addTextChangedListener(TextChangedListener(this).apply(init))

class TextChangedListener(private val view: TextView) : TextWatcher {
    private var changed: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var after: ViewTextHandler? = null

    fun onTextChanged(handler: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) { changed = handler }
    fun afterTextChanged(handler: (s: Editable?) -> Unit) { after = ViewTextHandler { _, s -> handler(s) } }
    /** The same, with the watched view first. */
    fun afterTextChanged(handler: ViewTextHandler) { after = handler }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { changed?.invoke(s, start, before, count) }
    override fun afterTextChanged(s: Editable?) { after?.handle(view, s) }
}

/** A handler given the watched view and its text. */
fun interface ViewTextHandler {
    fun handle(view: TextView, s: Editable?)
}
