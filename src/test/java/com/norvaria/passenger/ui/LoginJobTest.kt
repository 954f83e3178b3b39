/*
 * Drives the login screen through Robolectric against a shared test backend: the SMS-code sign-in,
 * the input checks that stop a request before it is sent, and the server's refusals. Each test
 * calls open() first, which builds a fresh LoginActivity and keeps it in login so that type and
 * tap act on its views. tap clicks a view and then calls settle for the given seconds so queued
 * work can finish. toast reads only the latest toast, so each assertion on it must come right
 * after the action that raised it.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import com.norvaria.passenger.util.md5
import com.norvaria.passenger.util.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class LoginJobTest {
    private val server get() = TestBackend.server
    private lateinit var login: LoginActivity

    /**
     * server is read before the activity is built, so the backend object exists before the screen
     * makes any request; the built activity is then stored in login for the helpers below.
     */
    private fun open() = server.let { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }.also { login = it }
    private fun type(id: Int, text: String) = login.findViewById<TextView>(id).setText(text)
    private fun tap(id: Int, seconds: Double = 0.1) = login.findViewById<View>(id).performClick().also { settle(seconds) }
    private val toast get() = ShadowToast.getTextOfLatestToast()

    @Test
    fun smsCodeSignsIn() {
        open()
        type(R.id.iet_phone, "13900001001")
        tap(R.id.btn_code, 1.0)
        // The code button is expected to be disabled straight after a code has been requested.
        assertFalse(login.findViewById<View>(R.id.btn_code).isEnabled)
        // Uses the code the backend recorded for this number, so the test never has to know it in
        // advance.
        type(R.id.iet_code, server.lastSmsCode("13900001001")!!)
        tap(R.id.btn_login, 1.0)
        assertEquals("登录成功", toast)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(PassengerApp.login)
        assertEquals("13900001001", RuntimeEnvironment.getApplication().sharedPreferences.getString("phone_num", null))
    }

    @Test
    fun inputMistakesAreToldBeforeAnyRequest() {
        open()
        tap(R.id.btn_code)
        assertEquals("手机号不能为空", toast)
        // A ten-digit number shows no toast; it only keeps the login button disabled.
        type(R.id.iet_phone, "1390000100")
        assertFalse(login.findViewById<View>(R.id.btn_login).isEnabled)
        type(R.id.iet_phone, "12900001002")
        tap(R.id.btn_code)
        assertEquals("请输入正确的手机号码", toast)
        type(R.id.iet_phone, "13900001002")
        // A five-digit code is refused with a toast before any login request is sent.
        type(R.id.iet_code, "12345")
        tap(R.id.btn_login)
        assertEquals("验证码有误", toast)
    }

    @Test
    fun serverRefusesAWrongCodeAndTheSixthSmsOfTheDay() {
        open()
        type(R.id.iet_phone, "13900001003")
        tap(R.id.btn_code, 1.0)
        // Picks a six-digit code that cannot match the one sent: "000000", or "000001" when
        // "000000" happens to be the real code.
        type(R.id.iet_code, "000000".takeIf { it != server.lastSmsCode("13900001003") } ?: "000001")
        tap(R.id.btn_login, 1.0)
        assertEquals("登录失败", toast)
        assertFalse(login.isFinishing)
        // The request key is this string hashed three times with MD5, upper-cased after each
        // round. The first tap sent one SMS and the loop sends four more directly, which makes
        // five, so the tap below asks for the sixth of the day.
        var key = "SALT_PLACEHOLDER13900001003"
        repeat(3) { key = key.md5().uppercase() }
        repeat(4) { TestBackend.web.getCode("13900001003", key).execute() }
        tap(R.id.btn_code, 1.0)
        assertEquals("您的短信发送数量超限，请明日再尝试！", toast)
    }
}
