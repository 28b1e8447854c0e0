/*
 * Tests AppState in offline demo mode and against a StubBackend. Each test builds a fresh AppState
 * on a MainScope after pointing AndroidPrefsHolder at the Robolectric application, so setUp must
 * run before anything touches the state. Results that come back through the main thread only
 * arrive when the Robolectric main looper runs, which is why the tests call idle or await after
 * each asynchronous step. The online helper registers and seeds an account directly through
 * ValdeTroApi. It then signs in through AppState and waits for the dashboard, products and
 * customers before running the test body.
 */
package com.valdetro.app.core.data

import android.app.Application
import android.os.Looper.getMainLooper
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.net.defaultApiBaseUrl
import com.valdetro.app.core.net.jsonObj
import com.valdetro.app.core.util.Money
import com.valdetro.stub.StubBackend
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// ValdeTroApplication is not in the compile set yet; setUp does what its onCreate does.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStateTest {
    private lateinit var state: AppState

    @Before
    fun setUp() {
        AndroidPrefsHolder.context = RuntimeEnvironment.getApplication()
        state = AppState(MainScope())
    }

    /**
     * Advances the main looper's clock by one second and runs every task due by then, so posted
     * callbacks and short delays finish before the next assertion.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun offlineCheckoutCapsTheDiscountAtTheSubtotalAndClearsTheCart() {
        state.enterOfflineDemo()
        assertTrue(state.products.isNotEmpty() && state.customers.isNotEmpty() && state.debts.isNotEmpty())
        val product = state.products.first()
        state.addToCart(product); state.addToCart(product)
        // An input far above any subtotal, so the discount is limited to the subtotal and the
        // total comes out at 0.00.
        state.discountInput = "99999999"
        // Two adds of the same product give a subtotal of twice its parsed selling price,
        // formatted with two decimals as the sale's fields are.
        val subtotal = Money.format(2 * Money.parse(product.sellingPrice), 2)
        var sold: Sale? = null
        // The callback only receives the finished sale once the looper is idled below.
        state.checkout { sold = it }
        idle()

        val sale = sold!!
        assertEquals(subtotal, sale.subtotal)
        assertEquals(subtotal, sale.discount)
        assertEquals("0.00", sale.total)
        // Both adds of one product merge into a single cart line whose quantity reads "2.0".
        assertEquals("2.0", sale.items.single().quantity)
        assertEquals(sale, state.lastSale)
        assertTrue(state.cart.isEmpty() && state.discountInput.isEmpty())
    }

    @Test
    fun offlinePaymentsInPartsGivePartialThenPaid() {
        state.enterOfflineDemo()
        // Picks a debt with nothing paid yet, so two equal halves bring it exactly to its original
        // amount.
        val debt = state.debts.first { it.paidAmount == "0.00" }
        // Money.plain gives a decimal string without thousands separators; for example, an
        // original amount of 18,000 gives "9000.00" for each half.
        val half = Money.plain(Money.parse(debt.originalAmount) / 2, 2)
        // The offline payment updates the debt list with no looper run in between, so the status
        // is checked straight away.
        state.payDebt(debt.id, half)
        assertEquals("PARTIAL", state.debts.first { it.id == debt.id }.status)
        state.payDebt(debt.id, half)
        val paid = state.debts.first { it.id == debt.id }
        assertEquals("PAID", paid.status)
        assertEquals(Money.parse(debt.originalAmount), Money.parse(paid.paidAmount), 0.0)

        // One line of 2 × 50.0 with zero discount and zero tax totals 100. Paying 40 leaves a
        // balance of 60.00 and a PARTIAL status, and the remaining 60 clears it. The invoice only
        // appears in state.invoices after the looper is idled.
        state.createInvoice("Asha", null, null, null, "0", "0", InvoiceTemplate.Modern,
            listOf(Triple("Unga", 2.0, 50.0)), null) {}
        idle()
        state.payInvoice(state.invoices.first(), "40")
        assertEquals(listOf("PARTIAL", "60.00", "40.00"), state.invoices.first().let { listOf(it.status, it.balance, it.amountPaid) })
        state.payInvoice(state.invoices.first(), "60")
        assertEquals(listOf("PAID", "0.00"), state.invoices.first().let { listOf(it.status, it.balance) })
    }

    /** The stub on the URL defaultApiBaseUrl points at, an account with a product and a customer, signed in. */
    private fun online(block: () -> Unit) {
        // Started on the fixed DEFAULT_PORT, because the fresh AppState talks to defaultApiBaseUrl
        // and not to a randomly chosen port.
        val stub = StubBackend().start(StubBackend.DEFAULT_PORT)
        try {
            val api = ValdeTroApi(defaultApiBaseUrl())
            runBlocking {
                // The access token from register is set on this separate client, so the product
                // and customer below are created under the new account.
                api.setToken(api.register("Asha Said", "0712345678", "siri1234", "Duka la Asha", null).accessToken)
                api.createProduct(jsonObj("name" to "Unga wa Sembe 1kg", "sellingPrice" to "2200"))
                api.createCustomer("Baraka Mwita", "0712000001")
            }
            // AppState signs in with the same phone and password through its own client.
            state.login("0712345678", "siri1234") {}
            // Login fills the dashboard, products and customers asynchronously, and all three must
            // be present before block runs.
            await { state.dashboard != null && state.products.isNotEmpty() && state.customers.isNotEmpty() }
            block()
        } finally {
            // Stopped in finally, so a failing block still frees the fixed port for the next test.
            stub.stop()
        }
    }

    // HTTP runs on Dispatchers.IO and comes back through the main looper.
    private fun await(done: () -> Boolean) {
        // Polls for up to ten seconds, running the main looper each turn so results delivered to
        // it are applied. The final assertTrue fails the test on timeout.
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(done())
    }

    @Test
    fun loginRefreshesDashboardProductsAndCustomers() = online {
        assertEquals(Stage.Main, state.stage)
        assertEquals("Asha Said" to "Duka la Asha", state.userName to state.businessName)
        assertNotNull(state.activeShop)
        assertEquals(listOf("Unga wa Sembe 1kg"), state.products.map { it.name })
        assertEquals(listOf("Baraka Mwita"), state.customers.map { it.name })
    }

    @Test
    fun aFailedCallShowsTheServersMessage() = online {
        // The phone matches the customer the online helper already created, so the server refuses
        // it, and its own message must reach the snackbar.
        state.addCustomer("Neema Joseph", "0712000001") {}
        await { state.snackbar != null }
        assertEquals("A customer with this phone number already exists", state.snackbar)
    }

    @Test
    fun aRetriedCheckoutSendsTheSameIdempotencyKey() = online {
        // A gateway that lost the server's answer: it notes each sale's key and replies 504.
        val keys = mutableListOf<String>()
        // Port 0 lets the system pick a free loopback port for the gateway.
        val gateway = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        gateway.createContext("/") { ex ->
            keys += Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject["idempotencyKey"]!!.jsonPrimitive.content
            // A 504 with no body makes the checkout fail, so the cart is kept for the second
            // attempt.
            ex.sendResponseHeaders(504, -1); ex.close()
        }
        gateway.start()
        try {
            // Only AppState's own client is redirected to the gateway; the stub keeps running
            // behind it.
            state.getApi().baseUrl = "http://localhost:${gateway.address.port}/v1"
            state.addToCart(state.products.first())
            repeat(2) {
                Thread.sleep(5)
                state.checkout {}
                // Each attempt is awaited until checkoutLoading clears, so the second checkout
                // starts only after the first has failed.
                await { !state.checkoutLoading }
            }
            assertEquals(2, keys.size)
            assertEquals(keys[0], keys[1])
            // The cart still holds its one line after both failures, so both requests carried the
            // same sale.
            assertEquals(1, state.cart.size)
        } finally {
            gateway.stop(0)
        }
    }
}
