/*
 * Real-name verification screen. The profile from AuthViewModel fills the name and card fields. On
 * submit, the trimmed inputs are checked by verifyCard. Only when it returns res 1 is the profile
 * updated on the server through updateUser, then in the view model, before the screen closes. The
 * submit button stays disabled while a request is in flight and is enabled again on every failure
 * path.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.IdCardResult
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.viewmodel.AuthViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Real-name verification: the name and ID card number are checked, then saved to the profile.
 */
class AuthActivity : AppCompatActivity(), ToolbarManager {

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    /**
     * Created on first use and then reused for both requests.
     */
    private val webService by lazy { HttpFactory.create<WebService>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        initToolbar(this, "实名认证") { onBackPressed() }
        val viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        val etName = findViewById<EditText>(R.id.et_name)
        val etCard = findViewById<EditText>(R.id.et_card)
        val btnSubmit = findViewById<View>(R.id.btn_submit)
        // Prefills the fields with saved values, and a null user clears them.
        viewModel.user.observe(this, Observer {
            etName.setText(it?.name)
            etCard.setText(it?.cardNo)
        })
        btnSubmit.setOnClickListenerWithDelay {
            val name = etName.text.toString().trim()
            val card = etCard.text.toString().trim()
            // Both fields are required, so blank input is rejected before any request.
            if (name.isEmpty() || card.isEmpty()) {
                myToast("请输入姓名和身份证号")
                return@setOnClickListenerWithDelay
            }
            // Disabled so that a second tap cannot start another verification while one is
            // running.
            btnSubmit.isEnabled = false
            webService.verifyCard(name, card).enqueue(object : Callback<IdCardResult> {
                override fun onResponse(call: Call<IdCardResult>, response: Response<IdCardResult>) {
                    // res 1: the name matches the card
                    if (response.body()?.result?.res != 1) {
                        btnSubmit.isEnabled = true
                        myToast("姓名与身份证号不一致")
                        return
                    }
                    webService.updateUser(realName = name, idCard = card).enqueue(object : CommonCallback<Any> {
                        override fun onSuccess(model: Any?) {
                            // The local copy is updated only after the server has accepted the
                            // change, so the screen and the server agree.
                            viewModel.updateUser(name, card)
                            myToast("认证成功")
                            // The button stays disabled here, since the activity is closing.
                            finish()
                        }

                        override fun onFailure(code: String?, message: String?) {
                            btnSubmit.isEnabled = true
                            myToast("网络错误")
                        }
                    })
                }

                // Transport failures, such as no connection, end up here instead of in onResponse.
                override fun onFailure(call: Call<IdCardResult>, t: Throwable) {
                    btnSubmit.isEnabled = true
                    myToast("网络错误")
                }
            })
        }
    }
}
