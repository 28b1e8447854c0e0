/*
 * Checks the sell flow against a StubBackend on a free loopback port. The first test rings up two
 * products with a discount, then follows the result to the receipt, the stock counts and today's
 * revenue. The second charges a pay-later sale to a chosen customer and finds the debt the stub
 * opened for it. Both tests open the stub demo themselves through one AppDriver built on the
 * Compose rule.
 */
package com.valdetro.app.ui.screens.pos

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.util.Money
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class PosScreenTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = stub.stop()

    @Test
    fun sellingTwoProductsWithADiscountGivesTheReceiptLowersTheStockAndRaisesTodaysSales() {
        app.openStubDemo(stub)
        val t = app.state.t
        // This reads stock from app state, so it reflects whatever the app last loaded, not the
        // stub directly.
        fun stock(name: String) = app.state.products.first { it.name == name }.stockQuantity
        val unga = stock("Unga wa Sembe 1kg")
        val mchele = stock("Mchele 1kg")
        // Today's revenue before the sale is parsed from its formatted money string. It is the
        // baseline for the +7000 check.
        val sales = Money.parse(app.state.dashboard!!.today.revenue)

        app.tap(t.tabSell)
        assertTrue(app.shows(t.cartEmpty))
        // Two taps on the same product put 2 of it in the cart.
        app.tap("Unga wa Sembe 1kg"); app.tap("Unga wa Sembe 1kg"); app.tap("Mchele 1kg")
        app.type(t.discount, "400")
        // 7,400 is the subtotal and 7,000 the total after the 400 discount.
        assertTrue(app.shows("TZS 7,400") && app.shows("TZS 7,000")) // 2 × 2,200 + 3,000, less 400
        app.tap(t.chargeSave)

        assertTrue(app.waitFor(t.saleSaved))
        assertEquals(Page.Receipt, app.state.page)
        val sale = app.state.lastSale!!
        listOf(sale.receiptNo, "2 × 2,200", "-TZS 400", "TZS 7,000", t.payCash).forEach { assertTrue(it, app.shows(it)) }
        // The pause gives the app time to reload products and the dashboard before the counts are
        // read.
        app.waitMs(1000)
        assertEquals(unga - 2, stock("Unga wa Sembe 1kg"), 0.0)
        assertEquals(mchele - 1, stock("Mchele 1kg"), 0.0)
        // Revenue rises by the discounted total of 7,000, not the 7,400 subtotal. The 0.001 delta
        // absorbs floating-point parsing.
        assertEquals(sales + 7000, Money.parse(app.state.dashboard!!.today.revenue), 0.001)

        app.tap(t.tabSell) // the receipt's new sale
        assertEquals(Page.Sell, app.state.page)
        assertTrue(app.shows(t.cartEmpty))
    }

    @Test
    fun payingLaterForAChosenCustomerOpensTheirDebt() {
        app.openStubDemo(stub)
        val t = app.state.t
        app.tap(t.tabSell)
        app.tap("Sukari 1kg")
        // Paying later needs a customer, so the customer prompt appears.
        app.tap(t.paidLater)
        assertTrue(app.shows(t.selectCustomer))
        app.tap(t.chargeSave) // no customer yet: the button does nothing
        assertEquals(Page.Sell, app.state.page)

        app.tap("Neema Joseph")
        assertFalse(app.shows(t.selectCustomer))
        app.tap(t.chargeSave)
        assertTrue(app.waitFor(t.saleSaved))
        val sale = app.state.lastSale!!
        // The receipt shows the debt payment method and the customer's name.
        assertTrue(app.shows(t.payDebt) && app.shows("Neema Joseph"))

        val neema = app.state.customers.first { it.name == "Neema Joseph" }
        // The debt is read through the API, not from app state. The stub records one Sukari sold
        // on credit as an OWE_ME debt of 3200.00, described with the sale's receipt number.
        val debts = runBlocking { app.state.getApi().debts() }.data
        assertTrue(debts.any { it.customerId == neema.id && it.originalAmount == "3200.00" && it.description!!.contains(sale.receiptNo) })
    }
}
