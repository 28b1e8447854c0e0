/*
 * Checks two features reached from the More tab. In the StubBackend demo, opening notifications
 * brings the unread count to zero both locally and on the server. In the offline demo, the
 * assistant answers a profit question.
 */
package com.valdetro.app.ui.screens.more

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.stub.StubBackend
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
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
class NotificationsAssistantTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = stub.stop()

    @Test
    fun openingNotificationsMarksThemRead() {
        app.openStubDemo(stub)
        app.tap("Zaidi")
        // The demo starts with unread notifications, so the drop to 0 below comes from opening the
        // list.
        assertTrue(app.state.unreadCount > 0)
        app.tap("Taarifa")
        println(app.screen())
        assertEquals(0, app.state.unreadCount)
        // The server has them read too: a reload keeps the count at 0.
        rule.runOnIdle { app.state.loadNotifications() }
        app.waitMs(500)
        assertEquals(0, app.state.unreadCount)
    }

    @Test
    fun assistantAnswersAboutProfitOffline() {
        app.openOfflineDemo()
        app.tap("Zaidi")
        app.tap("Msaidizi")
        app.type("Msaidizi", "Faida ya leo?")
        // The send button has no text, so it is found by its content description.
        rule.onNodeWithContentDescription("Send").performClick()
        assertTrue(app.waitFor("Faida ya leo ni TZS"))
        println(app.screen())
    }
}
