/*
 * Lists the user's coupons and redeems codes. couponData fills the list. Redeeming posts to
 * activeResult, and a 0 there clears the input and queries the coupons again so the new one shows.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.ui.adapter.CouponsAdapter
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.viewmodel.CouponViewModel

/**
 * My coupons, and redeeming a code for a new one.
 */
class CouponActivity : AppCompatActivity(), ToolbarManager {

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        initToolbar(this, "优惠券") { onBackPressed() }
        val viewModel = ViewModelProviders.of(this).get(CouponViewModel::class.java)
        val adapter = CouponsAdapter()
        findViewById<RecyclerView>(R.id.rv_coupons).adapter = adapter
        // Each emission replaces the whole list.
        viewModel.couponData.observe(this, Observer { adapter.setNewData(it) })
        val etCode = findViewById<EditText>(R.id.et_code)
        viewModel.activeResult.observe(this, Observer {
            // 0 means success. Any other value, including null, shows the failure toast.
            if (it == 0) {
                myToast("兑换成功")
                etCode.setText("")
                viewModel.queryCoupons()
            } else myToast("兑换失败")
        })
        findViewById<View>(R.id.btn_active).setOnClickListenerWithDelay {
            val code = etCode.text.toString().trim()
            // A blank code is refused here without sending a request.
            if (code.isEmpty()) myToast("请输入兑换码") else viewModel.activeCode(code)
        }
        // Initial load of the list. Later reloads come only from a successful redemption.
        viewModel.queryCoupons()
    }
}
