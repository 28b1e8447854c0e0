/*
 * Runs invoice work through the screens with AppDriver, once in the offline demo and twice against
 * a StubBackend on a free port. The offline path opens the demo, switches to English and goes to
 * Invoices. The online path registers an account directly on the stub, points AppState at the
 * stub's base URL, signs in and waits for the main stage. Both end on the Invoices page with
 * English labels, which the helpers rely on. Because every test builds the same two-line invoice,
 * the offline totals, the stub's stored totals and the screen can be checked against the same
 * figures.
 */
package com.valdetro.app.ui.screens.invoices

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.data.Stage
import com.valdetro.app.core.i18n.Lang
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The invoice jobs through the screens, in the offline demo and against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class InvoiceJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own stub on a free port,
     * stopped in stop.
     */
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = stub.stop()

    private fun offline() {
        app.openOfflineDemo()
        // Switched inside runOnIdle so the change lands on the UI thread with Compose idle, before
        // any English label is tapped.
        rule.runOnIdle { app.state.switchLang(Lang.EN) }
        app.open(Page.Invoices)
    }

    private fun online() {
        runBlocking { ValdeTroApi(stub.baseUrl).register("Asha Juma", "0712345678", "secret123", "Duka la Asha", null) }
        app.waitMs(2000)
        // The base URL is set before login so the sign-in reaches this test's stub, whose port
        // differs from test to test.
        rule.runOnIdle { app.state.switchLang(Lang.EN); app.state.setApiBase(stub.baseUrl); app.state.login("0712345678", "secret123") {} }
        assertTrue(app.until { app.state.stage == Stage.Main })
        app.open(Page.Invoices)
    }

    /** The [n]th field labelled [label] (the form repeats its line fields). */
    private fun typeAt(label: String, n: Int, value: String) {
        // Matches editable nodes whose text contains the label; since each invoice line repeats
        // these fields, n picks the line, with 0 for the first.
        val field = rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[n]
        // The scroll may fail, for example when the field is not in a scrolling container, and the
        // text is replaced either way.
        runCatching { field.performScrollTo() }
        field.performTextReplacement(value)
        // A short wait lets recomposition apply the value before the next field is looked up.
        app.waitMs(100)
    }

    /** Taps the clickable node with [label], not a plain text that reads the same. */
    private fun tapChip(label: String) {
        rule.onAllNodes(hasClickAction() and hasText(label)).onFirst().performClick()
        app.waitMs(300)
    }

    /** Two lines (2 × 2,500 + 3 × 3,200 = 14,600), 600 off, 18% VAT on 14,000: 16,520. */
    private fun fillTwoLineInvoice() {
        app.tap("New invoice")
        app.type("Customer", "Mama Salma")
        typeAt("Item description", 0, "Unga"); typeAt("Qty", 0, "2"); typeAt("Price", 0, "2500")
        app.tap("Add item")
        typeAt("Item description", 1, "Sukari"); typeAt("Qty", 1, "3"); typeAt("Price", 1, "3200")
        app.type("Discount (TZS)", "600")
        app.type("VAT (%)", "18")
        // Both figures are read off the form before saving, so they show the form's own running
        // tax and total.
        assertTrue(app.shows("TZS 2,520.00"))
        assertTrue(app.shows("TZS 16,520.00"))
    }

    private fun pay(amount: String?) {
        app.tap("Record payment")
        // With null nothing is typed, and Save takes whatever the dialog's amount field already
        // holds.
        if (amount != null) app.type("Amount", amount)
        app.tap("Save")
    }

    @Test
    fun offlineCreateRefusesABlankOneThenTotalsAgreeAndItIsPaidInParts() {
        offline()
        val before = app.state.invoices.size
        app.tap("New invoice")
        // Saving an empty form must show the validation message and add nothing to state.invoices.
        app.tap("Save invoice")
        assertTrue(app.shows("Add at least one item and a customer name"))
        assertEquals(before, app.state.invoices.size)
        // Leaves the rejected form, so fillTwoLineInvoice starts from the list with its own New
        // invoice tap.
        app.back()

        fillTwoLineInvoice()
        app.tap("Save invoice")
        assertTrue(app.until { app.state.page == Page.InvoiceDetail })
        val doc = app.state.selectedInvoice!!
        // Offline amounts carry thousands separators, unlike the plain decimals the stub returns.
        assertEquals(listOf("DRAFT", "16,520.00", "2,520.00"), listOf(doc.status, doc.total, doc.taxAmount))
        assertTrue(app.shows("TZS 16,520.00") && app.shows("Mama Salma") && app.shows(doc.number))

        pay("10000")
        // 16,520 less the 10,000 paid leaves a balance of 6,520.00 and the status PARTIAL.
        assertEquals(listOf("PARTIAL", "6,520.00"), app.state.selectedInvoice!!.let { listOf(it.status, it.balance) })
        assertTrue(app.shows("Partial"))
        pay(null) // the dialog offers the balance
        assertEquals("PAID", app.state.selectedInvoice!!.status)
        // Once the invoice is paid, the Record payment button is no longer shown.
        assertFalse(app.shows("Record payment"))
    }

    @Test
    fun stubKeepsTheSameTotalsThenSendPayInPartsAndPdf() {
        online()
        fillTwoLineInvoice()
        app.tap("Save invoice")
        assertTrue(app.until { app.state.page == Page.InvoiceDetail })
        val id = app.state.selectedInvoice!!.id
        // Reads the invoice back through AppState's client, so the server's stored figures are
        // compared and not just what the screen computed.
        val server = runBlocking { app.state.getApi().invoice(id) }
        assertEquals(listOf("14600.00", "600.00", "2520.00", "16520.00"), listOf(server.subtotal, server.discount, server.taxAmount, server.total))
        assertTrue(app.shows("TZS 16,520.00"))

        app.tap("Send to customer")
        // Sending moves the invoice to SENT, after which the send button is gone.
        assertTrue(app.until { app.state.selectedInvoice?.status == "SENT" })
        assertFalse(app.shows("Send to customer"))
        pay("10000")
        assertTrue(app.until { app.state.selectedInvoice?.status == "PARTIAL" })
        // Online balances are plain decimals without separators.
        assertEquals("6520.00", app.state.selectedInvoice!!.balance)
        pay(null)
        assertTrue(app.until { app.state.selectedInvoice?.status == "PAID" })
        assertEquals("PAID", runBlocking { app.state.getApi().invoice(id) }.status)

        // Set up before the tap so the bytes of the saved PDF are collected.
        val pdf = app.captureDownload()
        app.tap("Download PDF")
        assertTrue(app.waitFor("Saved to: Downloads/ankara-INV-0001.pdf"))
        // The file must start with the %PDF header and contain the invoice number, template,
        // customer and total as text.
        assertTrue(pdf.toString().let { it.startsWith("%PDF") && "Invoice INV-0001 modern  Mama Salma  TZS 16520.00" in it })
    }

    @Test
    fun stubListFiltersByStatusThenVoidOneAndDeleteADraft() {
        online()
        // Three one-line invoices of 1 × 1000 are created directly through state inside runOnIdle,
        // without going through the form.
        rule.runOnIdle {
            listOf("Asha", "Baraka", "Chausiku").forEach {
                app.state.createInvoice(it, null, null, null, "0", "0", InvoiceTemplate.Classic, listOf(Triple("Unga", 1.0, 1000.0)), null) {}
            }
        }
        assertTrue(app.until { app.state.invoices.size == 3 && !app.state.invoiceBusy })
        // Paying Chausiku's invoice in full makes it the only PAID one, for the filter check
        // below.
        rule.runOnIdle { app.state.payInvoice(app.state.invoices.first { it.customerName == "Chausiku" }, "1000") }
        assertTrue(app.until { app.state.invoices.any { it.status == "PAID" } && !app.state.invoicesLoading })
        app.open(Page.Invoices)

        // The Paid chip reloads the list with a status filter, leaving one invoice.
        tapChip("Paid")
        assertTrue(app.until { app.state.invoices.size == 1 && !app.state.invoicesLoading })
        assertTrue(app.shows("Chausiku") && !app.shows("Asha") && !app.shows("Baraka"))
        tapChip("All")
        assertTrue(app.until { app.state.invoices.size == 3 && !app.state.invoicesLoading })

        app.tap("Asha")
        app.tap("Void")
        assertTrue(app.until { app.state.selectedInvoice?.status == "VOID" })
        // A voided invoice offers no way to record a payment.
        assertFalse(app.shows("Record payment"))
        app.back()
        app.tap("Baraka")
        app.tap("Delete")
        assertTrue(app.until { app.state.page == Page.Invoices })
        // The unfiltered server list must hold the voided and the paid invoice but not the deleted
        // draft.
        assertEquals(listOf("Asha", "Chausiku"), runBlocking { app.state.getApi().invoices(null) }.data.map { it.customerName }.sorted())
        assertTrue(app.until { !app.shows("Baraka") })
    }
}
