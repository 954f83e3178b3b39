/*
 * Shows the notification list. The view model is fetched in onCreate, and onViewCreated then sets
 * up the recycler view with a divider, the lazily built adapter and a click handler. The message
 * query is observed so that each emitted list replaces the adapter's data.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.norvaria.passenger.R
import com.norvaria.passenger.model.NotificationModel
import com.norvaria.passenger.ui.adapter.MessageListAdapter
import com.norvaria.passenger.viewmodel.MessageViewModel
import com.tencent.bugly.Bugly

import org.jetbrains.anko.startActivity

class NotificationFragment : Fragment() {
    private lateinit var viewModel: MessageViewModel
    private val adapter: MessageListAdapter by lazy { MessageListAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        val itemDecoration = DividerItemDecoration(Bugly.applicationContext, DividerItemDecoration.VERTICAL)
        // The divider drawable is applied only when the fragment has a context and the drawable
        // resolves; if either is null, the elvis branch throws.
        context?.getDrawable(R.drawable.divider_list_gray)?.let { itemDecoration.setDrawable(it) }
            ?: throw NullPointerException()
        view.findViewById<RecyclerView>(R.id.rv_message).addItemDecoration(itemDecoration)
        adapter.bindToRecyclerView(view.findViewById(R.id.rv_message))
        adapter.setOnItemClickListener { _, v, _ ->
            val id = v.tag as String
            requireActivity().startActivity<BrowserActivity>(
                "url" to "http://passenger.example:8081/LepinServer/mobile/message/getMessage?id=${id}"
            )
        }
        // The fragment is the lifecycle owner, so updates arrive only while it is active, and each
        // new list replaces the old data as a whole.
        viewModel.queryMessage().observe(this, Observer<List<NotificationModel>> { data -> adapter.setNewData(data) })
    }
}
