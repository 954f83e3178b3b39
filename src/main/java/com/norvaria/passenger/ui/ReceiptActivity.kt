/*
 * Shows the user's finished orders in a paged list where each order can be selected, and totals
 * the selected ones. A refresh fetches page 1 with 10 orders and replaces the list. A load-more
 * fetches the next page and appends it. currPage tracks the last page loaded and is rolled back
 * when a page fails or comes back empty. Every tap on an item or on the select-all checkbox
 * changes isChecked flags, then updateBottomItem recomputes the select-all state, the summed price
 * and the next button.
 */
package com.norvaria.passenger.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.ui.adapter.ReceiptListAdapter
import com.norvaria.passenger.util.setDivider
import com.chad.library.adapter.base.BaseQuickAdapter

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_receipt.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ReceiptActivity : AppCompatActivity(), ToolbarManager, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The lookup runs on first use, so it must not be read before setContentView in onCreate.
     */
    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt)
        initToolbar(this, "按行程开票") { onBackPressed() }

        initView()
    }

    private var normalOrderAdapter: ReceiptListAdapter? = null

    private fun initView() {
        tv_count_price.text = "0个行程 共0.00元"
        refresh_layout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        refresh_layout.setOnRefreshListener(this)
        // The null check keeps an already built adapter, so list data and selections survive a
        // repeated call.
        if (normalOrderAdapter == null) {
            normalOrderAdapter = ReceiptListAdapter(arrayListOf()).apply {
                setOnLoadMoreListener(this@ReceiptActivity, rv_receipt_order_list)
                setOnItemClickListener { adapter, _, position ->
                    val model = adapter.data[position] as OrderModel
                    // Only the tapped row is redrawn, but updateBottomItem then re-derives the
                    // totals from the whole data list.
                    model.isChecked = !model.isChecked
                    adapter.notifyItemChanged(position)
                    updateBottomItem()
                }
                emptyView = layoutInflater.inflate(R.layout.order_empty_view, null)
                // The adapter asks for the next page while 10 items are still left before the end
                // of the list.
                setPreLoadNumber(10)
            }
        }
        rv_receipt_order_list.setDivider(1)
        rv_receipt_order_list.adapter = normalOrderAdapter
        // Loads the first page as soon as the view is set up.
        onRefresh()

        //底部checkbox点击事件
        check_all.setOnClickListener {
            // Copies the checkbox state to every loaded order, including ones not yet scrolled
            // into view.
            normalOrderAdapter!!.data.forEach { it.isChecked = check_all.isChecked }
            normalOrderAdapter!!.notifyDataSetChanged()
            updateBottomItem()
        }
    }

    /**
     * The last page that loaded successfully; a refresh resets it to 1.
     */
    private var currPage = 1
    private var currentCounter = 0

    override fun onRefresh() {
        refresh_layout.isRefreshing = true
        Retrofit.Builder()
                .baseUrl("https://api.example:8081/LepinServer/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .getFinishedOrder(1, 10, status = 1)
                .enqueue(object : CommonCallback<List<OrderModel>> {

                    @SuppressLint("CheckResult")
                    override fun onSuccess(model: List<OrderModel>?) {
                        if (model != null) {
                            // The page counter and the list are reset only when data arrives, so a
                            // null body keeps the current list.
                            currPage = 1
                            currentCounter = model.size
                            normalOrderAdapter?.setNewData(model)
                        }
                        refresh_layout.isRefreshing = false
                    }

                    override fun onFailure(code: String?, message: String?) {
                        refresh_layout.isRefreshing = false
                    }
                })
    }

    override fun onLoadMoreRequested() {
            Retrofit.Builder()
                .baseUrl("https://api.example:8081/LepinServer/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .getFinishedOrder(++currPage, 10, status = 1)
                .enqueue(object : CommonCallback<List<OrderModel>> {
                    override fun onSuccess(model: List<OrderModel>?) {
                        // An empty page counts as a failure, and rolling back currPage makes the
                        // next attempt request the same page again.
                        if (model == null || model.isEmpty()) {
                            currPage--
                            normalOrderAdapter?.loadMoreFail()
                        } else {
                            normalOrderAdapter?.addData(model)
                            normalOrderAdapter?.loadMoreComplete()
                        }
                    }

                    override fun onFailure(code: String?, message: String?) {
                        currPage--
                        normalOrderAdapter?.loadMoreFail()
                    }
                })
    }

    /**
     * 更新底部内容
     */
    @SuppressLint("SetTextI18n")
    private fun updateBottomItem() {
        // all on an empty list is true, so the checkbox shows checked when no orders are loaded.
        check_all.isChecked = normalOrderAdapter!!.data.all { it.isChecked }
        var totalPrice = "0"
        normalOrderAdapter!!.data.filter { it.isChecked }.let {
            it.forEach {
                // The sum runs through BigDecimal strings to avoid floating-point drift, and a fee
                // of zero or less counts as 0.01. For example, fees 12.5 and 0 give 12.51. A null
                // order or totalFee throws here.
                totalPrice = BigDecimal(totalPrice).add(BigDecimal(if (it.order?.totalFee!! <= 0) "0.01" else it.order?.totalFee.toString())).toString()
            }

            tv_count_price.text = "${it.size}个行程,共${totalPrice}元"

            //生成ids
            val ids = JSONArray()
            try {
                for (i in it.indices) {
                    ids.put(JSONObject())
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The button is enabled only while at least one order is selected. Its listener is
            // replaced on each update so it captures the latest ids and total.
            if (it.isNotEmpty()) {
                btn_next.isEnabled = true
                btn_next.setOnClickListener {
                    // The extras are written onto this activity's own intent before it is started
                    // for a result.
                    intent.putExtra("ids", ids.toString())
                    intent.putExtra("total_price", totalPrice)
                    startActivityForResult(intent, 0)
                }
            } else {
                btn_next.setOnClickListener(null)
                btn_next.isEnabled = false
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Skips the fetch when one is already running, such as the one started by initView.
        if (refresh_layout.isRefreshing.not()) {
            onRefresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the startActivityForResult call in updateBottomItem, and a
        // successful result closes this screen.
        if (resultCode == RESULT_OK && requestCode == 0) {
            this.finish()
        }
    }
}
