/*
 * Runs the start jobs through MainActivity with AppDriver against a StubBackend: language choice,
 * registration with its field checks, sign-in, password reset, both demos, server address change
 * and PIN unlock. JUnit builds a fresh instance for each test, so each test gets its own stub and
 * activity, and the stub is stopped afterwards. Most tests pass the splash through toSignIn, which
 * picks English so the English texts below match. account() registers a user straight through
 * ValdeTroApi so sign-in tests have someone to sign in as. Assertions check both the screen's text
 * and AppState fields read through app.state.
 */
package com.valdetro.app

import com.valdetro.app.core.data.Stage
import com.valdetro.app.core.i18n.Lang
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.net.defaultApiBaseUrl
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

/** The start jobs, through MainActivity as a person uses them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Started in the initializer, so the stub is up before the rule launches MainActivity for the
     * test.
     */
    private val stub = StubBackend().start()

    @get:Rule
    val rule = appRule()
    /**
     * Properties initialise in declaration order, so this must stay below rule or AppDriver would
     * receive a rule that is not yet set.
     */
    private val app = AppDriver(rule)

    @After
    fun stop() = stub.stop()

    /** From the first start, in English, to the sign-in screen. */
    private fun toSignIn() {
        // Lets 2000ms of app time pass so the splash is gone before the first tap.
        app.waitMs(2000)
        app.tap("SW"); app.tap("English"); app.tap("Get started")
        assertTrue(app.shows("Welcome back"))
    }

    private fun account() = runBlocking {
        // runBlocking finishes the registration on the stub before the test goes on to sign in
        // through the screens.
        ValdeTroApi(stub.baseUrl).register("Asha Juma", "0712345678", "secret123", "Duka la Asha", null)
    }

    @Test
    fun languageChoiceRegisterAndItsFieldChecks() {
        app.waitMs(2000)
        assertTrue(app.shows("Karibu ValdeTro"))
        app.tap("SW")
        // A tap on the sheet's title leaves the sheet open.
        app.tapText(app.state.t.auth.languageTitle)
        app.tap("English")
        assertEquals(Lang.EN, app.state.lang)
        assertTrue(app.shows("Welcome to ValdeTro"))
        app.tap("Get started")
        app.tap("Don't have an account? Sign up")
        // Only a short phone number is filled in, so Create account must show both the name and
        // the phone error and leave the stage at Auth.
        app.type("Phone number", "0812")
        app.tap("Create account")
        assertTrue(app.shows("Name must be 2+ characters"))
        assertTrue(app.shows("Phone number is invalid"))
        assertEquals(Stage.Auth, app.state.stage)
        app.type("Your name", "Asha Juma")
        app.type("Phone number", "0712345678")
        app.type("Password", "secret123")
        app.type("Business name", "Duka la Asha")
        app.tap("Create account")
        // The Customers text is taken as the sign that the main screen has opened.
        assertTrue(app.waitFor("Customers"))
        assertEquals(Stage.Main, app.state.stage)
        assertEquals("Duka la Asha", app.state.businessName)
    }

    @Test
    fun loginWithAWrongThenTheRightPassword() {
        account()
        toSignIn()
        // Types the registered number in a spaced, +255 form, so the test expects sign-in to
        // accept that spelling of 0712345678.
        app.type("Phone number or email", "+255 712 345 678")
        app.type("Password", "wrong-one")
        app.tap("Sign in")
        assertTrue(app.waitFor("Wrong phone number or password"))
        // Only the password is retyped; the phone field keeps the value typed above.
        app.type("Password", "secret123")
        app.tap("Sign in")
        assertTrue(app.waitFor("Customers"))
        assertEquals("Asha Juma", app.state.userName)
    }

    @Test
    fun forgotPasswordThenResetWithTheSentCode() {
        account()
        toSignIn()
        app.tap("Forgot password?")
        app.type("Phone number or email", "0712345678")
        app.tap("Continue")
        assertTrue(app.waitFor("We sent a code by SMS"))
        // After the SMS notice only a new password is typed before Save; signing in with it
        // afterwards proves the change took effect.
        app.type("New password", "newsecret9")
        app.tap("Save")
        assertTrue(app.waitFor("Password changed"))
        app.type("Phone number or email", "0712345678")
        app.type("Password", "newsecret9")
        app.tap("Sign in")
        assertTrue(app.waitFor("Customers"))
    }

    @Test
    fun demoOpensTheServersDemoBusiness() {
        // No account is registered here: the demo opens the stub's own demo business, and
        // offlineMode stays false because the stub answers.
        toSignIn()
        app.tap("Try demo")
        assertTrue(app.waitFor("Customers"))
        assertTrue(app.state.isDemo)
        assertFalse(app.state.offlineMode)
        assertEquals("Duka la Salma", app.state.businessName)
    }

    @Test
    fun serverAddressChangeAndTheOfflineDemo() {
        toSignIn()
        app.type("API URL", "http://localhost:9/v1")
        app.tap("Save")
        assertTrue(app.shows("Server saved"))
        assertEquals("http://localhost:9/v1", app.state.apiBaseUrl)
        app.tap("Use default server")
        assertTrue(app.shows("Default server restored"))
        assertEquals(defaultApiBaseUrl(), app.state.apiBaseUrl)
        // After saving an address other than the default again, Try demo is expected to fall back
        // to the offline demo with sample products loaded.
        app.type("API URL", "http://localhost:9/v1")
        app.tap("Save")
        app.tap("Try demo")
        assertTrue(app.waitFor("Customers"))
        assertTrue(app.state.offlineMode)
        assertTrue(app.state.products.isNotEmpty())
    }

    @Test
    fun pinUnlocksOnlyWithTheRightDigits() {
        toSignIn()
        app.tap("Try demo")
        assertTrue(app.waitFor("Customers"))
        // setPin and lockNow run on the UI thread through runOnIdle, since there is no tap in the
        // app that does this.
        rule.runOnIdle { app.state.setPin("1234"); app.state.lockNow() }
        assertTrue(app.waitFor("Enter your PIN"))
        // A wrong PIN must leave the app locked and show the error before the right one unlocks
        // it.
        app.type("Enter your PIN", "0000")
        app.tap("Unlock")
        assertTrue(app.shows("Wrong PIN"))
        assertTrue(app.state.locked)
        app.type("Enter your PIN", "1234")
        app.tap("Unlock")
        assertFalse(app.state.locked)
        assertTrue(app.waitFor("Customers"))
    }
}
