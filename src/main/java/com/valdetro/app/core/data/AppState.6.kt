package com.valdetro.app.core.data

import androidx.compose.runtime.mutableStateListOf
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.ExportJob
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceSummary
import com.valdetro.app.core.model.Me
import com.valdetro.app.core.model.Mission
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.model.TopCustomer
import com.valdetro.app.core.model.TopProduct
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppState {

    private val scope: CoroutineScope
    val api: ValdeTroApi

    // ── Data ──────────────────────────────────────────────────────────────────
    val shops = mutableStateListOf<Shop>()
    val products = mutableStateListOf<Product>()
    val customers = mutableStateListOf<Customer>()
    val debts = mutableStateListOf<Debt>()
    val expenses = mutableStateListOf<Expense>()
    val recentSales = mutableStateListOf<Sale>()
    val cart = mutableStateListOf<CartLine>()

    // ── Growth / engagement ───────────────────────────────────────────────────
    val missions = mutableStateListOf<Mission>()
    val notifications = mutableStateListOf<NotificationItem>()
    val topProducts = mutableStateListOf<TopProduct>()
    val topCustomers = mutableStateListOf<TopCustomer>()

    // ── Invoices ──────────────────────────────────────────────────────────────
    val invoices = mutableStateListOf<InvoiceDoc>()
    val exportJobs = mutableStateListOf<ExportJob>()

    fun resetPassword(token: String, password: String, onDone: () -> Unit) {
        authLoading = true
        authError = null
        scope.launch {
            runCatching { api.resetPassword(token, password) }
                .onSuccess {
                    authLoading = false
                    onDone()
                    showSnack(t.auth.resetDone)
                }
                .onFailure { e ->
                    authLoading = false
                    // Only an ApiException message is shown; any other failure gets the generic
                    // error text.
                    authError = (e as? ApiException)?.message ?: t.errorBody
                }
        }
    }

    fun startDemo() {
        authLoading = true
        authError = null
        scope.launch {
            // If the demo call fails for any reason, the app falls back to the fully offline demo
            // instead of showing an error.
            runCatching { api.demo() }.onFailure {
                enterOfflineDemo()
                authLoading = false
                return@launch
            }.onSuccess { tokens ->
                tokens.accessToken?.let { saveSession(it, tokens.refreshToken) }
                demo = true
                // A failing profile call is ignored, so the demo still opens with the identity
                // already held.
                runCatching { api.me() }.onSuccess { applyIdentity(it) }
                authLoading = false
                stage = Stage.Main
                refreshAll()
            }
        }
    }

    /** Fully offline demo (no network) with sample data. */
    fun enterOfflineDemo() {
        offlineMode = true
        demo = true
        userName = "Salma Ally"
        businessName = "Duka la Salma"
        role = "OWNER"
        Prefs.putString("offline", "1")
        Prefs.putString("onboardingDone", "1")
        Prefs.putString("userName", userName)
        Prefs.putString("businessName", businessName)
        Prefs.putString("role", role)
        Prefs.putString("token", "offline-token")
        Prefs.putString("refreshToken", "")
        // The demo session carries no refresh token, in memory or in Prefs.
        api.setRefreshToken(null)
        loadOfflineSample()
        stage = Stage.Main
    }

    private fun applyIdentity(me: Me) {
        userName = me.name
        Prefs.putString("userName", me.name)
        // Only the first membership counts; with none, the role falls back to OWNER and the
        // business name stays as it was.
        val m = me.memberships.firstOrNull()
        role = m?.role ?: "OWNER"
        Prefs.putString("role", role)
        businessName = m?.business?.name ?: businessName
        Prefs.putString("businessName", businessName)
        val list = m?.business?.shops.orEmpty()
        // An empty shop list keeps the current shops and active shop instead of clearing them.
        if (list.isNotEmpty()) {
            shops.clear(); shops.addAll(list); activeShop = list.first()
        }
    }

    private fun clearSession() {
        api.setToken(null); api.setRefreshToken(null)
        // Empty strings mark the session as cleared.
        Prefs.putString("token", ""); Prefs.putString("refreshToken", "")
        Prefs.putString("offline", "0")
        offlineMode = false; demo = false
        clearData()
    }

    private fun saveSession(token: String, refreshToken: String? = null) {
        api.setToken(token)
        // A blank or null refresh token keeps the previously stored one, both in the API client
        // and in Prefs.
        if (!refreshToken.isNullOrBlank()) api.setRefreshToken(refreshToken)
        offlineMode = false
        Prefs.putString("token", token)
        if (!refreshToken.isNullOrBlank()) Prefs.putString("refreshToken", refreshToken)
        Prefs.putString("offline", "0")
        Prefs.putString("onboardingDone", "1")
    }

    /** Register the persistence hook for refreshed tokens. */
    private fun wireTokenRefresh() {
        api.setOnTokensRefreshed { access, refresh ->
            Prefs.putString("token", access)
            // The same rule as saveSession: a blank refresh token never overwrites the stored one.
            if (!refresh.isNullOrBlank()) Prefs.putString("refreshToken", refresh)
        }
    }

    fun logout() {
        clearSession()
        stage = Stage.Auth
        // Resets the page so the next login starts from Home.
        page = Page.Home
    }

    private fun clearData() {
        dashboard = null
        products.clear()
        customers.clear(); debts.clear(); expenses.clear()
        missions.clear()
        recentSales.clear(); cart.clear(); shops.clear(); activeShop = null
        invoices.clear(); invoiceSummary = null; selectedInvoice = null
        exportJobs.clear()
    }

    // ── Offline sample data ───────────────────────────────────────────────────
    private fun loadOfflineSample() {
        shops.clear(); shops.addAll(SampleData.shops); activeShop = SampleData.shops.first()
        dashboard = SampleData.dashboard()
        products.clear(); products.addAll(SampleData.products)
        customers.clear(); customers.addAll(SampleData.customers)
        debts.clear(); debts.addAll(SampleData.debts)
        expenses.clear(); expenses.addAll(SampleData.expenses)
        missions.clear(); missions.addAll(SampleData.missions().missions)
        coins = SampleData.coins()
        unreadCount = 3
        pendingSync = 2
        notifications.clear(); notifications.addAll(SampleData.notifications())
        topProducts.clear(); topProducts.addAll(SampleData.topProducts())
        topCustomers.clear(); topCustomers.addAll(SampleData.topCustomers())
        cashFlow = SampleData.cashFlow()
        invoices.clear(); invoices.addAll(SampleData.invoices())
        // Fields in order: invoice count, open balance, overdue balance, paid total, draft count.
        // For example, open balances of 100 and 50 give 150 in the second field.
        invoiceSummary = InvoiceSummary(
            invoices.size,
            Money.format(invoices.filter { it.isOpen }.sumOf { it.balanceValue }, 2),
            Money.format(invoices.filter { it.status == "OVERDUE" }.sumOf { it.balanceValue }, 2),
            Money.format(invoices.filter { it.status == "PAID" }.sumOf { it.totalValue }, 2),
            invoices.count { it.status == "DRAFT" },
        )
    }

    // ── Live data load ────────────────────────────────────────────────────────
    fun refreshAll() {
        // Offline mode has only sample data, so no network load is started.
        if (offlineMode) return
        loadDashboard(); loadCustomers(); loadDebts(); loadExpenses(); loadGrowth(); loadNotifications()
        // loadProducts runs only from loadShops' completion callback, after the shop list is
        // loaded; the other loads start without waiting on each other.
        loadShops { loadProducts() }; loadRecentSales()
        loadReports(); loadInvoices()
    }
}
