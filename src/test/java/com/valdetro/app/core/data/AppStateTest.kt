package com.valdetro.app.core.data

import android.app.Application
import android.os.Looper.getMainLooper
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.util.Money
import java.time.Duration
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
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

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun offlineCheckoutCapsTheDiscountAtTheSubtotalAndClearsTheCart() {
        state.enterOfflineDemo()
        assertTrue(state.products.isNotEmpty() && state.customers.isNotEmpty() && state.debts.isNotEmpty())
        val product = state.products.first()
        state.addToCart(product); state.addToCart(product)
        state.discountInput = "99999999"
        val subtotal = Money.format(2 * Money.parse(product.sellingPrice), 2)
        var sold: Sale? = null
        state.checkout { sold = it }
        idle()

        val sale = sold!!
        assertEquals(subtotal, sale.subtotal)
        assertEquals(subtotal, sale.discount)
        assertEquals("0.00", sale.total)
        assertEquals("2.0", sale.items.single().quantity)
        assertEquals(sale, state.lastSale)
        assertTrue(state.cart.isEmpty() && state.discountInput.isEmpty())
    }

    @Test
    fun offlinePaymentsInPartsGivePartialThenPaid() {
        state.enterOfflineDemo()
        val debt = state.debts.first { it.paidAmount == "0.00" }
        val half = Money.plain(Money.parse(debt.originalAmount) / 2, 2)
        state.payDebt(debt.id, half)
        assertEquals("PARTIAL", state.debts.first { it.id == debt.id }.status)
        state.payDebt(debt.id, half)
        val paid = state.debts.first { it.id == debt.id }
        assertEquals("PAID", paid.status)
        assertEquals(Money.parse(debt.originalAmount), Money.parse(paid.paidAmount), 0.0)

        state.createInvoice("Asha", null, null, null, "0", "0", InvoiceTemplate.Modern,
            listOf(Triple("Unga", 2.0, 50.0)), null) {}
        idle()
        state.payInvoice(state.invoices.first(), "40")
        assertEquals(listOf("PARTIAL", "60.00", "40.00"), state.invoices.first().let { listOf(it.status, it.balance, it.amountPaid) })
        state.payInvoice(state.invoices.first(), "60")
        assertEquals(listOf("PAID", "0.00"), state.invoices.first().let { listOf(it.status, it.balance) })
    }
}
