/*
 * Tests the screen that takes a passenger's name and phone, which returns them as a two-element
 * string array when confirmed. The confirm button tracks whether the phone field is empty. The
 * number's format is checked only when the button is tapped, and a bad number brings a toast and
 * keeps the screen open.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A6: the taxi fragments open SelectPassengerActivity for result (request code 3); it returns [name, phone]. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class SelectPassengerJobTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own freshly set up
     * screen.
     */
    private val activity = Robolectric.setupActivity(SelectPassengerActivity::class.java)
    private val confirm get() = activity.findViewById<Button>(R.id.btn_confirm)

    @Test
    fun aNameAndPhoneAreReturned() {
        activity.findViewById<EditText>(R.id.et_name).setText("李四")
        activity.findViewById<EditText>(R.id.et_phone).setText("16612345678")
        confirm.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The array holds the name first and the phone second, under `passenger_info`.
        assertArrayEquals(arrayOf("李四", "16612345678"), shadowOf(activity).resultIntent.getStringArrayExtra("passenger_info"))
    }

    @Test
    fun anEmptyOrBadPhoneIsRefused() {
        val phone = activity.findViewById<EditText>(R.id.et_phone)
        phone.setText("1391234")
        // A partial number still enables the button, so the format is not checked while typing.
        assertTrue(confirm.isEnabled)
        phone.setText("")
        assertFalse(confirm.isEnabled)
        // Eleven digits that start with 12 pass the button's check but are refused on tap.
        phone.setText("12912345678")
        confirm.performClick()
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
