/*
 * Robolectric checks of two utilities. The first test checks the bd09_To_Gcj02 and gcj02_To_Bd09
 * conversions against fixed values and a round trip. The second drives CashierInputFilter one
 * keystroke at a time through type(), which appends whatever the filter lets through.
 */
package com.norvaria.passenger.util

import android.text.SpannableString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoneyAndCoordinateTest {

    @Test
    fun bd09AndGcj02ConvertBothWaysOnKnownPoints() {
        // The same point is converted both ways: toward gcj02 it loses about 0.0063 latitude and
        // 0.0064 longitude, and toward bd09 it gains about the same.
        val gcj = CoordinateConvertor.bd09_To_Gcj02(39.915, 116.404)
        assertEquals(39.90865673957631, gcj.latitude, 1e-9)
        assertEquals(116.39762729119315, gcj.longitude, 1e-9)
        val bd = CoordinateConvertor.gcj02_To_Bd09(39.915, 116.404)
        assertEquals(39.92133699351021, bd.latitude, 1e-9)
        assertEquals(116.41036949371029, bd.longitude, 1e-9)
        // there and back lands within a couple of metres
        val back = CoordinateConvertor.bd09_To_Gcj02(bd.latitude, bd.longitude)
        // The round trip is held only to 2e-5 degrees, far looser than the 1e-9 used for the
        // direct values.
        assertEquals(39.915, back.latitude, 2e-5)
        assertEquals(116.404, back.longitude, 2e-5)
        // the app's "lat,lng" strings go the same way
        assertEquals("${bd.latitude},${bd.longitude}", "39.915,116.404".toBD09())
    }

    /** what the field holds after typing [typed] at the end of [text], as the filter lets it */
    private fun type(text: String, typed: String): String {
        // The typed text is the source range 0..length, inserted at the end of the field (dstart =
        // dend = text.length). Per Android's InputFilter contract, null accepts the input as typed
        // and an empty string rejects it.
        val out = CashierInputFilter().filter(typed, 0, typed.length, SpannableString(text), text.length, text.length)
        return text + (out ?: typed)
    }

    @Test
    fun moneyInputTakesAtMostTwoDecimalsAndNoLeadingZeros() {
        assertEquals("12.5", type("12", ".5"))
        assertEquals("12.50", type("12.5", "0"))
        // A third decimal is refused, so "12.50" stays as it is.
        assertEquals("12.50", type("12.50", "1"))
        assertEquals("0.5", type("0.", "5"))
        // After a lone leading zero, any further digit is dropped.
        assertEquals("0", type("0", "0"))
        assertEquals("0", type("0", "7"))
        // A decimal point is refused at the very start and wherever the text already has one.
        assertEquals("", type("", "."))
        assertEquals("1.2", type("1.2", "."))
        assertEquals("", type("", "a"))
        // A deletion (empty source replacing range 1..2 of "12") passes untouched, as null.
        assertNull(CashierInputFilter().filter("", 0, 0, SpannableString("12"), 1, 2))
    }
}
