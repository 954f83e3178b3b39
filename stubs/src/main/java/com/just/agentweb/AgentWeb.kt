// Stand-in for AgentWeb (com.just.agentweb): a WebView (JavaScript on, links kept inside, a thin
// progress bar) put into the given container, loading the given URL, with JS objects added and JS
// functions called as the app does.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import org.json.JSONObject

class AgentWeb private constructor(val webCreator: WebCreator) {
    val jsAccessEntrace = JsAccessEntrace(webCreator.webView)
    val jsInterfaceHolder = JsInterfaceHolder(webCreator.webView)

    /** Goes one page back; false when there is no page to go back to. */
    fun back(): Boolean {
        val webView = webCreator.webView
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    class WebCreator(val webView: WebView)

    class JsInterfaceHolder(private val webView: WebView) {
        @SuppressLint("JavascriptInterface")
        fun addJavaObject(name: String, obj: Any): JsInterfaceHolder {
            webView.addJavascriptInterface(obj, name)
            return this
        }
    }

    /** Calls a page function with string arguments; safe from any thread. */
    class JsAccessEntrace(private val webView: WebView) {
        fun quickCallJs(method: String, vararg params: String) {
            // Every argument is quoted as a JavaScript string in this stub, even JSON text, which
            // AgentWeb instead passes into the call unquoted as a literal object.
            val js = params.joinToString(",", "javascript:$method(", ")") { JSONObject.quote(it) }
            webView.post { webView.evaluateJavascript(js, null) }
        }
    }

    class AgentBuilder(private val activity: Activity) {
        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) =
            IndicatorBuilder(activity, parent, layoutParams)
    }

    class IndicatorBuilder(
        private val activity: Activity, private val parent: ViewGroup, private val layoutParams: ViewGroup.LayoutParams
    ) {
        fun useDefaultIndicator() = CommonBuilder(activity, parent, layoutParams)
    }

    class CommonBuilder(
        private val activity: Activity, private val parent: ViewGroup, private val layoutParams: ViewGroup.LayoutParams
    ) {
        @SuppressLint("SetJavaScriptEnabled")
        fun createAgentWeb(): PreAgentWeb {
            val frame = FrameLayout(activity)
            val webView = WebView(activity)
            val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // A plain WebViewClient opens every link inside the WebView in this stub, tel: and
            // intent: links included, whereas AgentWeb's own client hands such schemes to other
            // apps.
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progress.progress = newProgress
                    progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }
            }
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            frame.addView(progress, FrameLayout.LayoutParams(-1, (3 * activity.resources.displayMetrics.density).toInt()))
            parent.addView(frame, layoutParams)
            return PreAgentWeb(AgentWeb(WebCreator(webView)))
        }
    }

    class PreAgentWeb(private val agentWeb: AgentWeb) {
        /**
         * In this stub this does nothing, because createAgentWeb already set the WebView up; in
         * AgentWeb, ready() is where that setup is done.
         */
        fun ready() = this

        fun go(url: String?): AgentWeb {
            if (!url.isNullOrEmpty()) agentWeb.webCreator.webView.loadUrl(url)
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)
    }
}
