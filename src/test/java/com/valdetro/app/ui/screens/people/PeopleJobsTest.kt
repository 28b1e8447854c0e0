/*
 * Drives the People screens end to end under Robolectric. Each test builds its own AppDriver on
 * the Compose rule, gets past the splash into a demo, and opens the People tab. It then taps and
 * types by visible text and checks both what the screen shows and what app.state holds. The
 * StubBackend behind the online tests is a fresh one per test and is stopped after it.
 */
package com.valdetro.app.ui.screens.people

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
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

/** The people jobs through the screens: customers against the stand-in backend, debt payments offline. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class PeopleJobsTest {
    /**
     * start(0) binds any free loopback port. JUnit builds a new test instance for each test, so
     * every test gets its own server with fresh in-memory demo data.
     */
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()

    @After
    fun stop() = stub.stop()

    /** Past the splash into the demo: against the stub, or the offline sample; then the People tab. */
    private fun demo(online: Boolean = true): AppDriver {
        val app = AppDriver(rule)
        if (online) app.openStubDemo(stub) else app.openOfflineDemo()
        app.tap(app.state.t.navPeople)
        return app
    }

    @Test
    fun addCustomerThenFindThem() {
        val app = demo()
        val t = app.state.t
        // The add-customer control is found by its content description rather than by a text
        // label.
        rule.onNodeWithContentDescription("User").performClick()
        app.type(t.fullName, "Zawadi Kimaro")
        app.type(t.phoneLabel, "0713555000")
        app.tap(t.save)
        // The save goes to the stub, so the new name is awaited before the page is checked.
        assertTrue(app.waitFor("Zawadi Kimaro"))
        assertEquals(Page.People, app.state.page)
        // The query is lower case, so a match shows that the search ignores case. The phone number
        // confirms the new row, and the demo customer Baraka Mwita must be filtered out.
        app.type(t.searchCustomer, "zawadi")
        assertTrue(app.shows("0713555000"))
        assertFalse(app.shows("Baraka Mwita"))
        // A query that matches no one replaces the list with the empty-state title.
        app.type(t.searchCustomer, "nobody")
        assertTrue(app.shows(t.emptyCustomersTitle))
    }

    @Test
    fun customerDetailStartsASaleForThem() {
        val app = demo()
        val t = app.state.t
        // The customer is looked up before any tap so that its id can be compared with the cart's
        // customer after New sale.
        val customer = app.state.customers.first { it.name == "Baraka Mwita" }
        app.tap("Baraka Mwita")
        // In the stub's demo, Baraka Mwita has a credit sale from 12 days ago, which left an open
        // debt. That debt is why the detail shows open debts and the payment action.
        assertTrue(app.shows(t.client.openDebts))
        assertTrue(app.shows(t.recordPayment))
        app.tap(t.client.newSale)
        assertEquals(Page.Sell, app.state.page)
        // The sale started from the detail must already be bound to this customer.
        assertEquals(customer.id, app.state.cartCustomerId)
    }

    @Test
    fun addDebt() {
        val app = demo()
        val t = app.state.t
        app.tap(t.debtsTitle)
        app.tap(t.addDebt)
        // This switches the debt's direction, and the stored type I_OWE below confirms it.
        app.tap(t.iOwe)
        app.type(t.addDebtName, "Juma Ali")
        app.type(t.amount, "100")
        app.type(t.dueDate, "2030-01-31")
        app.tap(t.save)
        assertTrue(app.waitFor("Juma Ali"))
        val debt = app.state.debts.first { it.personName == "Juma Ali" }
        assertEquals("I_OWE", debt.type)
        assertEquals(100.0, debt.remaining, 0.0)
        assertEquals(Page.Debts, app.state.page)
    }

    @Test
    fun payDebtInParts() {
        // Offline demo: the debt and its payments live only in app state.
        val app = demo(online = false)
        val t = app.state.t
        // The debt is added straight through app state on the idle thread, with an empty callback,
        // so the add form is skipped.
        rule.runOnIdle { app.state.addDebt("OWE_ME", "Juma Ali", null, "100", null) {} }
        app.tap(t.debtsTitle)
        app.tap(t.recordPayment)
        // Paying 40 of 100 leaves 60 owed, so the status must become PARTIAL.
        app.type(t.amount, "40")
        // A tap on the dialog's name line keeps it open with the amount typed.
        app.tapText("Juma Ali")
        app.tap(t.save)
        assertEquals("PARTIAL", app.state.debts.first { it.personName == "Juma Ali" }.status)
        // The form opens with the 60 still owed.
        app.tap(t.recordPayment)
        // Saving the prefilled 60 clears what is left, giving PAID and the paid label.
        app.tap(t.save)
        assertEquals("PAID", app.state.debts.first { it.personName == "Juma Ali" }.status)
        assertTrue(app.shows(t.paid))
    }
}
