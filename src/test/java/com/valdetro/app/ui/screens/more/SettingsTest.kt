/*
 * Works through Settings and Profile in the offline demo, using the labels of the language the
 * demo starts in. It switches the language to French and back, then toggles dark mode on and off.
 * It sets, locks, unlocks, changes and removes an app PIN, checking each refused entry. It also
 * checks the demo user's profile and sign-out. The PIN steps must run in order, since each one
 * uses the PIN left by the step before.
 */
package com.valdetro.app.ui.screens.more

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.data.Stage
import com.valdetro.app.core.i18n.Lang
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings and Profile in the offline demo, through the More tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class SettingsTest {
    @get:Rule
    val rule = appRule()
    private val app = AppDriver(rule)

    private fun openSettings() {
        app.openOfflineDemo()
        app.tap("Zaidi")
        app.tap("Mipangilio")
    }

    @Test
    fun languageAndDarkMode() {
        openSettings()
        app.tap("Lugha")
        app.tap("Français")
        assertEquals(Lang.FR, app.state.lang)
        assertTrue(app.shows("Paramètres"))
        // After the switch the labels are French, so this tap uses the French label.
        app.tap("Langue")
        app.tap("Kiswahili")
        assertTrue(app.shows("Mipangilio"))

        app.tap("Hali ya giza")
        assertTrue(app.state.dark)
        app.tap("Hali ya giza")
        assertFalse(app.state.dark)
    }

    @Test
    fun pinSetLockChangeRemove() {
        openSettings()
        // Set: a mismatch first, then the same PIN twice.
        app.tap("Kufuli ya app")
        app.type("Weka PIN yako", "1234")
        // The repeat differs from the first entry, so confirmation is refused and no PIN is
        // stored.
        app.type("Rudia PIN", "1243")
        app.tap("Thibitisha")
        assertTrue(app.shows("PIN hazifanani"))
        assertFalse(app.state.pinSet)
        // Only the repeat is retyped; the first field still holds 1234.
        app.type("Rudia PIN", "1234")
        app.tap("Thibitisha")
        assertTrue(app.state.pinSet)
        assertTrue(app.shows("Imewaka"))

        app.tap("Funga sasa")
        assertTrue(app.shows("Ingiza PIN"))
        // Unlocking uses the same PIN entry field label as setup.
        app.type("Weka PIN yako", "1234")
        app.tap("Fungua")
        assertFalse(app.state.locked)

        // Change: a wrong current PIN is refused.
        app.tap("Badilisha PIN")
        app.type("PIN ya sasa", "9999")
        app.type("Weka PIN yako", "5678")
        app.type("Rudia PIN", "5678")
        app.tap("Thibitisha")
        assertTrue(app.shows("PIN si sahihi"))
        // Only the current PIN is corrected; the new-PIN fields keep 5678, which checkPin then
        // accepts.
        app.type("PIN ya sasa", "1234")
        app.tap("Thibitisha")
        assertTrue(app.state.checkPin("5678"))

        // Remove with the current PIN.
        app.tap("Kufuli ya app")
        // Removal asks only for the current PIN, which is now 5678.
        app.type("PIN ya sasa", "5678")
        app.tap("Thibitisha")
        assertFalse(app.state.pinSet)
        assertTrue(app.shows("Imezimwa"))
    }

    @Test
    fun profileShowsUserAndLogsOut() {
        openSettings()
        // Settings is left through the More tab again before Profile is opened.
        app.tap("Zaidi")
        app.tap("Profaili")
        println(app.screen())
        assertTrue(app.shows("Salma Ally"))
        assertTrue(app.shows("Duka la Salma"))
        app.tap("Toka")
        // Signing out returns the app to the Auth stage.
        assertEquals(Stage.Auth, app.state.stage)
        assertTrue(app.shows("Karibu tena"))
    }
}
