package com.valdetro.app.ui.screens.reports

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.util.Money
import com.valdetro.stub.StubBackend
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ReportsJobTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = stub.stop()

    @Test
    fun periodSwitchShowsTheStubsFigures() {
        app.openStubDemo(stub)
        app.tap("Ripoti")
        // 30 days (the default) hold all 9 demo sales; 7 days leave out the one 12 days ago.
        assertTrue(app.screen(), app.waitFor("9 mauzo"))
        app.tap("Siku 7")
        assertTrue(app.waitFor("8 mauzo"))
        assertEquals(7, app.state.reportDays)
        assertTrue(app.shows("TZS ${Money.format(Money.parse(app.state.reportProfit!!.revenue), 0)}"))
        app.tap("Siku 90")
        assertTrue(app.waitFor("9 mauzo"))
        app.waitMs(1000)
        println(app.screen())
    }

    @Test
    fun customRangeLoadsOnlyWellFormedDates() {
        app.openStubDemo(stub)
        app.tap("Ripoti")
        assertTrue(app.waitFor("9 mauzo"))
        val day = LocalDate.now(ZoneOffset.ofHours(3)).minusDays(12).toString()
        val before = app.state.reportSales
        app.tap("Muda maalum")
        app.type("Kuanzia", "2024-13-01")
        app.type("Hadi", day)
        // A tap on the dialog's title leaves it open.
        app.tapText("Muda maalum")
        app.tap("Hifadhi")
        app.waitMs(1000)
        // The malformed month keeps the dialog open and nothing is loaded.
        assertTrue(app.shows("(YYYY-MM-DD)"))
        assertSame(before, app.state.reportSales)
        app.type("Kuanzia", day)
        app.tap("Hifadhi")
        // That day's one credit sale: 3 x 3,200 + 2 x 6,000.
        assertTrue(app.screen(), app.waitFor("TZS 21,600"))
        assertEquals(1, app.state.reportSales?.totals?.count)
        // The custom pill is the chosen one: the chart's label names it too.
        assertEquals(2, rule.onAllNodesWithText("Muda maalum", useUnmergedTree = true).fetchSemanticsNodes().size)
        app.waitMs(1000)
        println(app.screen())
    }
}
