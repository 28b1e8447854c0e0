package com.valdetro.app.core.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import com.valdetro.app.core.i18n.Lang
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.i18n.stringsFor
import com.valdetro.app.core.model.CoinBalance
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.Dashboard
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.ExportJob
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.Mission
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.model.TopCustomer
import com.valdetro.app.core.model.TopProduct
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.net.defaultApiBaseUrl
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlin.time.TimeSource

/** Global app state. Composables read these via Compose snapshot state. */
class AppState(private val scope: CoroutineScope) {

    init { activeState = this }

    private val api = ValdeTroApi(resolveApiBaseUrl())

    // Saved base URLs from before migration "3" are discarded; a saved local/LAN URL
    // is dropped when the default one is not local.
    private fun resolveApiBaseUrl(): String {
        val fallback = defaultApiBaseUrl()
        if (Prefs.getString("apiBaseMigrated") != "3") {
            Prefs.putString("apiBase", "")
            Prefs.putString("apiBaseMigrated", "3")
            return fallback
        }
        val saved = Prefs.getString("apiBase")?.trim()?.takeIf { !it.isBlank() } ?: return fallback
        if (isDevOrLanApiUrl(saved) && !isDevOrLanApiUrl(fallback)) {
            Prefs.putString("apiBase", "")
            return fallback
        }
        return saved.trimEnd(*charArrayOf())
    }

    // True for localhost, emulator and private-network hosts.
    private fun isDevOrLanApiUrl(url: String): Boolean {
        val u = url.lowercase(Locale.ROOT)
        if (u.contains("localhost") || u.contains("") || u.contains("0.0.0.0") || u.contains("10.0.2.2")) {
            return true
        }
        val host = u.removePrefix("https://").removePrefix("http://").substringBefore('/').substringBefore(':')
        if (host.startsWith("")) return true
        if (host.startsWith("10.")) return true
        if (host.startsWith("172.")) {
            val second = host.substringAfter('.').substringBefore('.').toIntOrNull()
            if (second != null && second in 16 until 32) return true
        }
        return false
    }

    // ---- theme / language (persisted) ----
    var lang by mutableStateOf(Lang.fromCode(Prefs.getString("lang"))); private set
    var dark by mutableStateOf(Prefs.getString("dark") == "1"); private set
    fun getApi(): ValdeTroApi = api
    val apiBaseUrl: String get() = api.baseUrl
    fun setApiBase(url: String) {
        val clean = url.trim().trimEnd(*charArrayOf())
        if (clean.isBlank()) {
            Prefs.putString("apiBase", "")
            api.baseUrl = defaultApiBaseUrl()
            return
        }
        val normalized = if (clean.startsWith("http")) clean else "https://$clean"
        Prefs.putString("apiBase", normalized)
        api.baseUrl = normalized
    }
    val t: Strings get() = stringsFor(lang)

    // ---- session ----
    var stage by mutableStateOf(Stage.Splash); private set
    var page by mutableStateOf(Page.Home); private set
    var userName by mutableStateOf(Prefs.getString("userName") ?: ""); private set
    var businessName by mutableStateOf(Prefs.getString("businessName") ?: ""); private set
    var role by mutableStateOf(Prefs.getString("role") ?: "OWNER"); private set
    val canSeeReports: Boolean get() = role == "OWNER" || role == "MANAGER"
    val canManage: Boolean get() = role == "OWNER" || role == "MANAGER"

    // ---- shops ----
    var shops = mutableStateListOf<Shop>()
    var activeShop by mutableStateOf<Shop?>(null); private set
    var offlineMode by mutableStateOf(false); private set
    var isDemo by mutableStateOf(false); private set

    // ---- auth ----
    var authLoading by mutableStateOf(false); private set
    var authError by mutableStateOf<String?>(null); private set
    fun showAuthError(message: String) { authError = message }

    // ---- dashboard ----
    var dashboard by mutableStateOf<Dashboard?>(null); private set
    var dashboardLoading by mutableStateOf(false); private set
    var dashboardError by mutableStateOf<String?>(null); private set

    // ---- products ----
    var products = mutableStateListOf<Product>(); private set
    var productsLoading by mutableStateOf(false); private set
    var productsError by mutableStateOf<String?>(null); private set

    // ---- customers ----
    var customers = mutableStateListOf<Customer>(); private set
    var customersLoading by mutableStateOf(false); private set
    var customersError by mutableStateOf<String?>(null); private set

    // ---- debts & expenses ----
    var debts = mutableStateListOf<Debt>(); private set; var debtsLoading by mutableStateOf(false); private set
    var expenses = mutableStateListOf<Expense>(); private set; var expensesLoading by mutableStateOf(false); private set

    // ---- gamification ----
    var missions = mutableStateListOf<Mission>(); private set; var coins by mutableStateOf(CoinBalance()); private set

    // ---- notifications ----
    var notifications = mutableStateListOf<NotificationItem>(); private set
    var unreadCount by mutableStateOf(0); private set

    // ---- sales (POS) ----
    var recentSales = mutableStateListOf<Sale>(); private set
    var salesLoading by mutableStateOf(false); private set

    // ---- reports ----
    var topProducts = mutableStateListOf<TopProduct>(); private set
    var topCustomers = mutableStateListOf<TopCustomer>(); private set
    var cashFlow by mutableStateOf<CashFlow?>(null); private set
    var reportDays by mutableStateOf(7); private set
    var reportProfit by mutableStateOf<ProfitAnalysis?>(null); private set
    var reportSales by mutableStateOf<SalesAnalysis?>(null); private set

    // ---- invoices (ЭСФ) ----
    var invoices = mutableStateListOf<InvoiceDoc>(); private set
    var invoiceSummary by mutableStateOf<InvoiceSummary?>(null); private set
    var invoicesLoading by mutableStateOf(false); private set
    var invoiceFilter by mutableStateOf<String?>(null); private set
    var selectedInvoice by mutableStateOf<InvoiceDoc?>(null); private set
    var invoiceBusy by mutableStateOf(false); private set

    // ---- exports ----
    var exportJobs = mutableStateListOf<ExportJob>(); private set
    var exportBusy by mutableStateOf<String?>(null); private set

    // ---- POS cart ----
    var cart = mutableStateListOf<CartLine>(); private set
    var cartCustomerId by mutableStateOf<String?>(null)
    var openCustomerId by mutableStateOf<String?>(null)
    var discountInput by mutableStateOf("")
    var payLater by mutableStateOf(false)
    var paymentMethod by mutableStateOf("CASH")
    var checkoutLoading by mutableStateOf(false); private set
    var lastSale by mutableStateOf<Sale?>(null)

    var snackbar by mutableStateOf<String?>(null)
    var pendingSync by mutableStateOf(0); private set

    private val splashAt = TimeSource.Monotonic.markNow()

    // ---- PIN lock ----
    var pinSet by mutableStateOf(!Prefs.getString("pinHash").isNullOrBlank()); private set
    var locked by mutableStateOf(!Prefs.getString("pinHash").isNullOrBlank()); private set
    var pinError by mutableStateOf(false); private set

    // ---- schedule ----
    var schedule by mutableStateOf<WorkSchedule?>(null); private set
    var holidays by mutableStateOf(emptyList<Holiday>()); private set
    var scheduleLoading by mutableStateOf(false); private set

    var qrBytes by mutableStateOf<ByteArray?>(null); private set

    // ---- assistant ----
    var assistantAnswer by mutableStateOf<String?>(null); private set
    var assistantLoading by mutableStateOf(false); private set
}
