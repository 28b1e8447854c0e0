/*
 * Drives the Products page through AppDriver. The products helper gets into a demo, opens Products
 * and waits until Sukari 1kg appears, so every test starts from a loaded list. Adding, editing and
 * deleting all go through the one product form, which is opened from the toolbar to add and from a
 * row to edit.
 */
package com.valdetro.app.ui.screens.products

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

/** The product jobs through the screens: filter on the offline sample, the rest against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ProductsJobsTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()

    @After
    fun stop() = stub.stop()

    /** Past the splash into the demo (stub or offline sample), then the Products page. */
    private fun products(online: Boolean = true): AppDriver {
        val app = AppDriver(rule)
        if (online) app.openStubDemo(stub) else app.openOfflineDemo()
        app.open(Page.Products)
        // Waiting for a known demo product keeps later taps from racing the first load.
        assertTrue(app.waitFor("Sukari 1kg"))
        return app
    }

    @Test
    fun filterToLowAndOutOfStock() {
        val app = products(online = false)
        val t = app.state.t
        // Maziwa Fresh is out of stock: it stays out of the low filter and shows up only under the
        // out-of-stock filter, where Sukari is not listed.
        app.tap(t.filterLow)
        assertTrue(app.shows("Sukari 1kg") && app.shows("Vimto 500ml"))
        assertFalse(app.shows("Coca-Cola 500ml") || app.shows("Maziwa Fresh 500ml"))
        app.tap(t.filterOut)
        assertTrue(app.shows("Maziwa Fresh 500ml"))
        assertFalse(app.shows("Sukari 1kg"))
    }

    @Test
    fun addEditAndDeleteProduct() {
        val app = products()
        val t = app.state.t
        app.tap(t.add)
        // The product name field uses the onboarding label.
        app.type(t.auth.onbProductField, "Juisi ya Embe")
        app.type(t.sellPrice, "1500")
        app.type(t.buyPrice, "1000")
        app.type(t.stock, "24")
        app.tap(t.save)
        assertTrue(app.waitFor("Juisi ya Embe"))
        assertEquals(Page.Products, app.state.page)
        // The list shows prices with the TZS prefix and a thousands separator.
        assertTrue(app.shows("TZS 1,500"))

        app.tap("Juisi ya Embe")
        // Tapping the row reopens the form for editing, and only the selling price is retyped.
        app.type(t.sellPrice, "1700")
        app.tap(t.save)
        assertTrue(app.waitFor("TZS 1,700"))
        // The stub stores prices with two decimals, so 1700 comes back as 1700.00.
        assertEquals("1700.00", app.state.products.single { it.name == "Juisi ya Embe" }.sellingPrice)

        app.tap("Juisi ya Embe")
        app.tap(t.delete)
        // The result is not asserted; this only waits for the list heading to return after the
        // delete.
        app.waitFor(t.invProducts)
        assertEquals(Page.Products, app.state.page)
        assertFalse(app.shows("Juisi ya Embe"))
    }

    @Test
    fun exportProductsAndPrintLabels() {
        val app = products()
        // Two download captures are set up before any tap. The first is expected to receive the
        // CSV and the second the labels PDF.
        val (csv, pdf) = (1..2).map(app::captureDownload)
        val t = app.state.t
        app.tap("${t.exportLabel} CSV")
        assertTrue(app.waitFor("${t.inv.savedTo}: Downloads/bidhaa.csv"))
        assertTrue(csv.toString().contains("Sukari 1kg"))
        app.tap(t.printLabels)
        assertTrue(app.waitFor("${t.inv.savedTo}: Downloads/lebo-bidhaa.pdf"))
        // The stub builds the labels file as a small PDF, so only its header is checked.
        assertTrue(pdf.toString().startsWith("%PDF"))
    }
}
