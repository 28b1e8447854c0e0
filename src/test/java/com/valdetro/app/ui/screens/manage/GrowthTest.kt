/*
 * Completes a coin mission in the StubBackend demo through the screens. It then checks the coin
 * balance, the number shown on screen and the mission's COMPLETED status.
 */
package com.valdetro.app.ui.screens.manage

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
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
class GrowthTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = stub.stop()

    @Test
    fun completingAMissionAddsItsCoins() {
        app.openStubDemo(stub)
        app.tap("Zaidi")
        app.tap("BokeCoins")
        val before = app.state.coins.balance
        // The button's label carries the 20-coin reward; the mission whose coinsReward is 20 is
        // the one checked below.
        app.tap("Tayari +20")
        // Half a second lets the completion reach the stub and update state before the balance is
        // read.
        app.waitMs(500)
        println(app.screen())
        assertEquals(before + 20, app.state.coins.balance)
        assertTrue(app.shows("${before + 20}"))
        assertEquals("COMPLETED", app.state.missions.first { it.coinsReward == 20 }.status)
    }
}
