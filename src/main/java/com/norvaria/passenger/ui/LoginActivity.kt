/*
 * Signs a passenger in by phone number, using either a one-tap carrier check or an SMS code.
 * initUI picks the mode from JVerificationInterface.checkVerifyEnable. It wires the phone field so
 * that the login button turns on once the number is long enough. login records the phone and calls
 * viewModel.doLogin, and the loginData observer then finishes the sign-in. On success that
 * observer registers and logs in to JMessageClient, saves the secret key, user id and phone, sets
 * the push alias, marks PassengerApp.login and returns RESULT_OK. getVerifyCode signs and sends
 * the SMS code request, and a 60-second countdown that onDestroy cancels stops it from being
 * re-sent too soon.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo
import cn.jpush.im.api.BasicCallback

import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.model.VerifyCodeModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.md5
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.put
import com.norvaria.passenger.viewmodel.LoginViewModel

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.append
import org.jetbrains.anko.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("DEPRECATION")
class LoginActivity : BaseActivity<LoginViewModel>() {

    /**
     * Phone number last passed to login; it is set before doLogin runs so that the loginData
     * observer can save it with the returned keys.
     */
    private var phone: String? = null
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private var codeTimer: CountDownTimer? = null

    override val layoutResID: Int
        get() = R.layout.activity_login

    override fun initUI() {
        // When one-tap verification is unavailable, the SMS code fields are always shown and the
        // login button depends only on the number's length.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            group_code.visibility = View.VISIBLE
            iet_phone.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    //ignore
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //ignore
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val phoneNumber = s?.toString()
                    // Only the length is checked here: "1381234567" (10 characters) turns the
                    // button off, but a 12-character entry turns it on, and the regex in
                    // verifyPhoneNumber rejects it on click.
                    if (phoneNumber == null || phoneNumber.length < 11) {
                        btn_login.text = "登录"
                        if (btn_login.isEnabled)
                            btn_login.isEnabled = false
                    } else {
                        btn_login.isEnabled = true
                        btn_login.text = "登录"
                        // The listener is replaced on each change at 11 or more characters, so a
                        // click always uses the phoneNumber captured from the latest edit.
                        btn_login.setOnClickListener {
                            val code = iet_code.text.toString().trim()
                            if (verifyPhoneNumber(phoneNumber) && verifyCode(code)) {
                                login(phoneNumber, code)
                            }
                        }
                    }
                }

            })
        } else {
            group_code.visibility = View.GONE
            iet_phone.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    //ignore
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //ignore
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val phoneNumber = s?.toString()
                    // In one-tap mode, shortening the number below 11 characters also hides the
                    // code fields shown by an earlier failed check.
                    if (phoneNumber == null || phoneNumber.length < 11) {
                        btn_login.text = "登录"
                        if (btn_login.isEnabled)
                            btn_login.isEnabled = false
                        if (group_code.visibility == View.VISIBLE)
                            group_code.visibility = View.GONE
                    } else {
                        // The field stays disabled while verifyNumber runs so the number cannot
                        // change mid-check; the callback turns it back on.
                        iet_phone.isEnabled = false
                        progress.visibility = View.VISIBLE
                        JVerificationInterface.verifyNumber(this@LoginActivity, null, phoneNumber
                        ) { resultCode, content, _ ->
                            iet_phone.isEnabled = true
                            progress.visibility = View.GONE
                            // Any result other than 1000 falls back to the SMS code flow, with the
                            // same validation on click as the plain mode.
                            if (resultCode != 1000) {
                                btn_login.isEnabled = true
                                btn_login.text = "登录"
                                group_code.visibility = View.VISIBLE
                                btn_login.setOnClickListener {
                                    val code = iet_code.text.toString().trim()
                                    if (verifyPhoneNumber(phoneNumber) && verifyCode(code)) {
                                        login(phoneNumber, code)
                                    }
                                }
                                println("LoginActivity.onTextChanged => $content")
                            } else {
                                btn_login.text = "一键登录"
                                group_code.visibility = View.GONE
                                btn_login.isEnabled = true
                                btn_login.setOnClickListener {
                                    // The one-key path sends a fixed code string and skips
                                    // verifyPhoneNumber and verifyCode, so the 6-digit rule does
                                    // not apply here.
                                    login(phoneNumber, "ONE_KEY_LOGIN_CODE")
                                }
                            }
                        }
                    }
                }

            })
        }
        // The number is checked against the regex before any SMS code request is signed or sent.
        btn_code.setOnClickListener {
            val phoneNumber = iet_phone.text.toString().trim()
            if (verifyPhoneNumber(phoneNumber)) {
                getVerifyCode(phoneNumber)
            }
        }
        btn_close.setOnClickListener { onBackPressed() }
        tv_agreement.text = SpannableStringBuilder().apply {
            append("登录即表示同意")
            append(
                "《用户条款》",
                UnderlineSpan(), ForegroundColorSpan(Color.parseColor("#FF03A9F4")),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity<BrowserActivity>(
                            "url" to "http://api.example:8081/help/individualprivacy.html"
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        //ignore
                    }
                }
            )
            append("。")
        }
        // Without LinkMovementMethod, the ClickableSpan never receives taps.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        // A non-null value means the server login succeeded and a null value means it failed; both
        // paths dismiss the dialog that login opened.
        viewModel.loginData.observe(this, Observer {
            if (it != null) {
                val info = RegisterOptionalUserInfo().apply { nickname = it.nickName }
                JMessageClient.register(it.userId, "IM_PASSWORD_PLACEHOLDER", info, object : BasicCallback() {
                    override fun gotResult(status: Int, desc: String?) {
                        // Status 0 or 898001 goes on to the IM login, and any other status only
                        // prints desc. Both IM calls are asynchronous, so the saving and finish
                        // below do not wait for them.
                        if (status == 0 || status == 898001) {
                            JMessageClient.login(
                                it.userId,
                                "IM_PASSWORD_PLACEHOLDER",
                                object : BasicCallback() {
                                    override fun gotResult(status: Int, desc: String?) {
                                        if (status == 0) {
                                            println("LoginActivity.gotResult 登录成功")
                                        } else {
                                            println("LoginActivity.gotResult ${desc!!}")
                                        }
                                    }
                                })
                        } else {
                            println("LoginActivity.gotResult ${desc!!}")
                        }

                    }
                })
                progressDialog.dismiss()
                
                // phone comes from the field set in login, not from the server response.
                this.sharedPreferences.put(
                    "secret_key" to it.secretKey,
                    "user_id" to it.userId,
                    "phone_num" to phone
                )
                // The push alias is the server user id, so pushes can target this account.
                JPushInterface.setAlias(this, 0, it.userId)
                PassengerApp.login = true
                myToast("登录成功")
                // RESULT_OK tells the calling screen that the login succeeded before this screen
                // closes.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                progressDialog.dismiss()
                myToast("登录失败")
            }
        })
    }

    fun verifyCode(code: String): Boolean {
        // Only the length is checked, so any 6 characters, letters included, pass.
        return if (code.length != 6) {
            myToast("验证码有误")
            false
        } else
            true
    }

    fun login(phone: String, code: String) {
        // Must happen before doLogin, because the observer reads this field when the result
        // arrives.
        this@LoginActivity.phone = phone
        progressDialog.show()
        viewModel.doLogin(phone, code)
    }

    private fun getVerifyCode(phone: String) {
        val prefix = "SALT_PLACEHOLDER"
        // The salt goes before the phone, and each round below hashes the previous round's
        // upper-case hex digest, not the original text.
        var code = prefix + phone
        // request signature: three rounds of upper-case MD5 over the salted phone number
        for (i in 0 until 3) {
            code = code.md5().toUpperCase()
        }
        // A Retrofit instance is built for each request, sharing the OkHttp client from
        // HttpFactory.
        Retrofit.Builder()
            .baseUrl("https://api.example:8081/LepinServer/mobile/")
            .client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)
            .getCode(phone, code).enqueue(object : Callback<VerifyCodeModel> {
                override fun onResponse(
                    call: Call<VerifyCodeModel>,
                    response: Response<VerifyCodeModel>
                ) {
                    val body = response.body()
                    // A null body or returnCode falls to the else branch. Only "00" starts the
                    // countdown; "050" shows a message that the sending limit has been exceeded.
                    when (body?.returnCode) {
                        "00" -> {
                            setCodeButtonUnable()
                        }
                        "050" -> Toast.makeText(
                            this@LoginActivity,
                            "您的短信发送数量超限，请明日再尝试！",
                            Toast.LENGTH_LONG
                        ).show()
                        else -> Toast.makeText(
                            this@LoginActivity,
                            "验证码获取失败,请稍候重试",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }

                // A network failure shows the same message as an unexpected returnCode, and the
                // code button stays enabled.
                override fun onFailure(call: Call<VerifyCodeModel>, t: Throwable) {
                    Toast.makeText(this@LoginActivity, "验证码获取失败,请稍候重试", Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun setCodeButtonUnable() {
        btn_code.isEnabled = false
        // 60 s total with ticks every second. Integer division truncates, so 59,400 ms left shows
        // "59s". onFinish restores the label and re-enables the button.
        codeTimer = object : CountDownTimer(60_000, 1_000) {
            override fun onFinish() {
                btn_code.isEnabled = true
                btn_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                btn_code.text = "${millisUntilFinished / 1_000}s"
            }

        }.start()
    }

    fun verifyPhoneNumber(phoneNumber: String): Boolean {
        return when {
            phoneNumber.isEmpty() -> {
                myToast("手机号不能为空")
                false
            }
            else ->
                if (phoneNumber.matches(Regex("^1[3456789]\\d{9}$"))) {
                    true
                } else {
                    myToast("请输入正确的手机号码")
                    false
                }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed so that the exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.no_anim, R.anim.push_buttom_out)
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from touching btn_code after the activity is
        // destroyed.
        codeTimer?.cancel()
        super.onDestroy()
    }
}
