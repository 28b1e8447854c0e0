/*
 * Sells one product in the StubBackend demo. From the receipt it then saves the PDF and turns the
 * sale into an invoice, whose total and single item must match the sale.
 */
package com.valdetro.app.ui.screens.manage

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.data.Page
import com.valdetro.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ReceiptScreenTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()

    @After
    fun stop() = stub.stop()

    @Test
    fun theReceiptSavesItsPdfAndMakesAnInvoiceFromTheSale() {
        val app = AppDriver(rule)
        app.openStubDemo(stub)
        val t = app.state.t
        app.tap(t.tabSell)
        app.tap("Mchele 1kg")
        app.tap(t.chargeSave)
        assertTrue(app.waitFor(t.saleSaved))
        val sale = app.state.lastSale!!

        app.tap(t.inv.downloadPdf)
        // The saved file's name is built from the sale's receiptNo, so the snackbar text is
        // checked against it.
        assertTrue(app.waitFor("${t.inv.savedTo}: Downloads/risiti-${sale.receiptNo}.pdf"))

        app.tap(t.inv.fromSale)
        app.waitFor(t.inv.created)
        assertEquals(Page.InvoiceDetail, app.state.page)
        val invoice = app.state.selectedInvoice!!
        // The invoice takes the sale's total string and one item per sold product, here only
        // Mchele 1kg.
        assertEquals(sale.total, invoice.total)
        assertEquals(listOf("Mchele 1kg"), invoice.items.map { it.description })
    }
}
