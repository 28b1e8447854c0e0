/*
 * Drives the offline demo's home screen through AppDriver on a fixed 360×740 dp screen. It checks
 * the sample figures and alerts, switches the active shop, completes the current mission for its
 * coins and opens the product form. Labels are taken from app.state.t, so the checks follow
 * whichever language the demo starts in.
 */
package com.valdetro.app.ui.screens.home

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.data.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class HomeScreenTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun offlineDemoHomeShowsTodaysFiguresAlertsAndTheMission() {
        val app = AppDriver(rule)
        app.openOfflineDemo()
        val t = app.state.t
        // Prints what app.screen() returns, so the test output shows the screen when an assertion
        // fails.
        println(app.screen())
        // The sample dashboard: profit, sales, expenses, debts owed to the shop, products.
        listOf(t.demoBadge, "Salma", "TZS 78,920", "TZS 268,500", "TZS 12,000", "TZS 122,000", "Duka Kuu — Kariakoo")
            .forEach { assertTrue(it, app.shows(it)) }
        // Alerts: low stock, expiring and the overdue debt.
        listOf(t.lowStock, t.expiringSoon, t.overdueDebs, "TZS 18,000").forEach { assertTrue(it, app.shows(it)) }

        // Tapping the second shop's name makes it active, and the header then joins business and
        // shop with a middle dot.
        app.tap("Tawi la Mwenge")
        assertEquals("Tawi la Mwenge", app.state.activeShop?.name)
        assertTrue(app.shows("Duka la Salma · Tawi la Mwenge"))

        val coins = app.state.coins.balance
        app.tap(t.done)
        // Completing the current mission adds 20 coins to the balance read just before the tap.
        assertEquals(coins + 20, app.state.coins.balance)
        assertTrue(app.shows("+20 ${t.coins}"))
        assertTrue("the next mission comes up", app.shows("Hesabu stock ya rafu"))

        app.tap(t.productCreate)
        assertEquals(Page.ProductForm, app.state.page)
    }
}
