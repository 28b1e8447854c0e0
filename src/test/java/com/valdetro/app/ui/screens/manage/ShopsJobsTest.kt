/*
 * Runs shop tasks through the screens against the StubBackend demo business: adding and switching
 * shops, editing Monday hours and holidays, and saving the shop QR image. Each test starts from
 * shops, which opens the demo and waits until the Shops page lists the demo shop. Later steps
 * therefore do not race the first load.
 */
package com.valdetro.app.ui.screens.manage

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.data.Page
import com.valdetro.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shop jobs through the screens, against the stand-in backend's demo business. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ShopsJobsTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()

    @After
    fun stop() = stub.stop()

    /** Past the splash into the demo, then the Shops page. */
    private fun shops(): AppDriver {
        val app = AppDriver(rule)
        app.openStubDemo(stub)
        app.open(Page.Shops)
        assertTrue(app.waitFor("Duka la Salma"))
        return app
    }

    @Test
    fun addShopAndSwitchToIt() {
        val app = shops()
        val t = app.state.t
        app.tap(t.add)
        app.type(t.shopName, "Tawi la Mbezi")
        app.type(t.auth.onbShopPlaceField, "Mbezi Beach")
        app.tap(t.save)
        // The new shop must appear in the list without leaving the Shops page, and tapping it
        // makes it the active shop.
        assertTrue(app.waitFor("Tawi la Mbezi"))
        assertEquals(Page.Shops, app.state.page)
        app.tap("Tawi la Mbezi")
        assertEquals("Tawi la Mbezi", app.state.activeShop?.name)
    }

    @Test
    fun saveMondayHoursThenAddAndRemoveAHoliday() {
        val app = shops()
        val s = app.state.t.shop
        app.tap(s.schedule)
        // The demo shop starts with no holidays, shown as a count of zero in the heading.
        assertTrue(app.waitFor("${s.holidays} (0)"))
        app.tap(s.dayMon)
        app.type(s.open, "09:00")
        app.type(s.close, "17:30")
        // A tap on the editor's title keeps it open with the times typed.
        app.tapText(s.dayMon)
        // This save closes the day editor, and saveHours then sends the hours.
        app.tap(app.state.t.save)
        app.tap(s.saveHours)
        assertTrue(app.waitFor(s.hoursSaved))
        // Waits for the saved hours to come back before the row is read.
        app.waitMs(1500)
        // The saved times show on the day's row as open – close, and state keeps them under the
        // key "mon".
        assertTrue(app.shows("09:00 – 17:30"))
        assertEquals("17:30", app.state.schedule?.hours?.get("mon")?.close)

        app.tap(s.addHoliday)
        app.type(s.holidayDate, "2030-12-25")
        app.type(s.holidayReason, "Krismasi")
        app.tap(app.state.t.save)
        assertTrue(app.waitFor("2030-12-25"))
        assertTrue(app.shows("${s.holidays} (1)"))
        // The trash button is scrolled into view before it is clicked.
        rule.onNodeWithContentDescription("Trash").performScrollTo().performClick()
        assertTrue(app.waitFor("${s.holidays} (0)"))
        assertFalse(app.shows("2030-12-25"))
    }

    @Test
    fun openAndDownloadTheShopQr() {
        val app = shops()
        // Collects the bytes of the next file the app saves.
        val png = app.captureDownload()
        val s = app.state.t.shop
        app.tap(s.qrTitle)
        assertTrue(app.waitFor(s.qrSub))
        app.waitMs(1000)
        app.tap(s.downloadQr)
        // The file name is qr- followed by the shop name, with its spaces kept.
        assertTrue(app.waitFor("${app.state.t.inv.savedTo}: Downloads/qr-Duka la Salma.png"))
        // In a PNG file, bytes 1 to 3 are the ASCII letters PNG; byte 0 is not compared.
        assertTrue(png.toByteArray().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
        app.tap(app.state.t.close)
        // Closing the dialog clears qrBytes.
        assertEquals(null, app.state.qrBytes)
    }
}
