package com.valdetro.app.core.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valdetro.app.core.model.CashFlow
import com.valdetro.app.core.model.CoinBalance
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.ExportJob
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceSummary
import com.valdetro.app.core.model.Mission
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.ProfitReport
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.model.SalesReport
import com.valdetro.app.core.model.TopCustomer
import com.valdetro.app.core.model.TopProduct
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// This file is one excerpt of the AppState class, showing the splash hold, the
// start-up launch and the state accessors for the data screens.
// Members of the class used here but declared elsewhere:
//   private fun setPage(page: Page)
//   private suspend fun boot()
//   private fun wireTokenRefresh()
//   fun clearCart()
class AppState(private val scope: CoroutineScope) {

    // ── state ──
    var customersError by mutableStateOf<String?>(null)
        private set
    var debts = mutableStateListOf<Debt>()
        private set
    var debtsLoading by mutableStateOf(false)
        private set
    var expenses = mutableStateListOf<Expense>()
        private set
    var expensesLoading by mutableStateOf(false)
        private set
    var missions = mutableStateListOf<Mission>()
        private set
    var coins by mutableStateOf(CoinBalance())
        private set
    var notifications = mutableStateListOf<NotificationItem>()
        private set
    var unreadCount by mutableStateOf(0)
        private set
    var recentSales = mutableStateListOf<Sale>()
        private set
    var salesLoading by mutableStateOf(false)
        private set
    var topProducts = mutableStateListOf<TopProduct>()
        private set
    var topCustomers = mutableStateListOf<TopCustomer>()
        private set
    var cashFlow by mutableStateOf<CashFlow?>(null)
        private set
    /**
     * Reports cover the last 30 days until changed.
     */
    var reportDays by mutableStateOf(30)
        private set
    var reportProfit by mutableStateOf<ProfitReport?>(null)
        private set
    var reportSales by mutableStateOf<SalesReport?>(null)
        private set
    var invoices = mutableStateListOf<InvoiceDoc>()
        private set
    var invoiceSummary by mutableStateOf<InvoiceSummary?>(null)
        private set
    var invoicesLoading by mutableStateOf(false)
        private set
    var invoiceFilter by mutableStateOf<String?>("all")
    var selectedInvoice by mutableStateOf<InvoiceDoc?>(null)
        internal set
    var invoiceBusy by mutableStateOf(false)
        internal set
    var exportJobs = mutableStateListOf<ExportJob>()
        private set
    var exportBusy by mutableStateOf<String?>(null)
        private set
    var cart = mutableStateListOf<CartLine>()
        private set
    /**
     * Checkout inputs have public setters so the UI can write them directly.
     */
    var cartCustomerId by mutableStateOf<String?>(null)
    var openCustomerId by mutableStateOf<String?>(null)
        private set
    var discountInput by mutableStateOf("")
    var payLater by mutableStateOf(false)
    var paymentMethod by mutableStateOf("cash")
    var checkoutLoading by mutableStateOf(false)
    var lastSale by mutableStateOf<Sale?>(null)
        internal set
    var snackbar by mutableStateOf<String?>(null)
        private set
    var pendingSync by mutableStateOf(0)
        internal set

    // Moment the splash screen appeared; the splash stays up for a minimum time from here.
    private val splashAt = TimeSource.Monotonic.markNow()

    fun openCustomer(id: String) {
        // The id is set before the page changes, so the detail page has it as soon as it shows.
        openCustomerId = id
        page = Page.CustomerDetail
    }

    fun startSaleFor(customerId: String) {
        // The cart is cleared before the customer is set, so whatever clearCart resets cannot undo
        // the new customer.
        clearCart()
        cartCustomerId = customerId
        page = Page.Sell
    }

    // ── boot ──
    fun start() {
        // Token refresh is wired synchronously, before boot's coroutine is launched, so it is in
        // place when boot begins.
        wireTokenRefresh()
        // Boot runs on the scope, so start returns without waiting for it.
        scope.launch { boot() }
    }

    // Keeps the splash visible for at least 1.6 s since it was shown.
    private suspend fun holdSplash() {
        val minimum = 1600.milliseconds
        // Monotonic time is used, so a change to the device clock cannot lengthen or cut the hold.
        val elapsed = splashAt.elapsedNow()
        // A delay is taken only for the part of the minimum not yet used: shown 400 ms ago, it
        // waits 1200 ms; already past 1.6 s, it returns at once.
        if (elapsed < minimum) delay(minimum - elapsed)
    }
}
