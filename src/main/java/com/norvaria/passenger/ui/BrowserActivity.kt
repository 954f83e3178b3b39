/*
 * Shows the page given by the "url" extra in an AgentWeb view that fills the container, titled by
 * the "title" extra, with back handled by onBackPressed. An AndroidInterface is exposed to the
 * page's JavaScript as "android".
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.network.AndroidInterface
import com.just.agentweb.AgentWeb

/**
 * Shows the page of the "url" extra under the "title" extra, with the app's JS bridge as "android".
 */
class BrowserActivity : AppCompatActivity(), ToolbarManager {

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        // A missing title extra shows an empty title.
        initToolbar(this, intent.getStringExtra("title") ?: "") { onBackPressed() }
        val agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.container),
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(intent.getStringExtra("url"))
        // Added after go() has started loading. The agentWeb instance is passed in so the bridge
        // can act on this web view.
        agentWeb.jsInterfaceHolder.addJavaObject("android", AndroidInterface(this, agentWeb))
    }
}
