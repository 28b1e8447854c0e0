/*
 * Adds a recurring expense through the Expenses page of the StubBackend demo business. It then
 * checks that the saved expense keeps its name, recurring flag and category. Labels come from
 * app.state.t, so the steps follow the starting language.
 */
package com.valdetro.app.ui.screens.manage

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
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
class ExpensesJobsTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()

    @After
    fun stop() = stub.stop()

    @Test
    fun addRecurringExpense() {
        val app = AppDriver(rule)
        app.openStubDemo(stub)
        val t = app.state.t
        // More's entry to Expenses is another screen's; the page is opened as it would.
        app.open(Page.Expenses)
        // The add button has no text, so it is found by its content description.
        rule.onNodeWithContentDescription("Plus").performClick()
        app.waitMs(300)
        app.type(t.expenseName, "Kodi ya stoo")
        app.type(t.amount, "120000")
        app.type(t.expenseCategory, "Bills")
        app.tap(t.expenseRecurring)
        app.tap(t.save)
        // waitFor returns once the new name is on screen, and the page must still be Expenses
        // afterwards.
        assertTrue(app.waitFor("Kodi ya stoo"))
        assertEquals(Page.Expenses, app.state.page)
        val e = app.state.expenses.first { it.name == "Kodi ya stoo" }
        assertTrue(e.isRecurring)
        assertEquals("Bills", e.category)
    }
}
