/*
 * Holds all app state as Compose snapshot fields and drives it from the API client, the Prefs
 * store and built-in sample data. Startup runs start and then boot, which reads the saved token
 * and picks one of four paths: onboarding, auth, offline sample data, or a server identity check
 * before entering Main and refreshing everything. Most actions branch the same way. In offline
 * mode, for records with a local- id, or with no active shop, they edit the in-memory lists at
 * once; otherwise they launch a coroutine on the given scope, call the API and reload the affected
 * list. Errors are reported through the timed snackbar. Session, language, theme, PIN hash and
 * base URL persist through Prefs, while loaded data lives only in memory.
 */
package com.valdetro.app.core.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valdetro.app.core.i18n.Lang
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.i18n.stringsFor
import com.valdetro.app.core.model.CashFlow
import com.valdetro.app.core.model.CoinBalance
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.Dashboard
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.ExportJob
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceLine
import com.valdetro.app.core.model.InvoiceSummary
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.model.Me
import com.valdetro.app.core.model.Mission
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.Payment
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.model.ProfitReport
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.model.SaleItem
import com.valdetro.app.core.model.SalesReport
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.model.ShopDayHours
import com.valdetro.app.core.model.ShopHoliday
import com.valdetro.app.core.model.ShopSchedule
import com.valdetro.app.core.model.StockLevel
import com.valdetro.app.core.model.TopCustomer
import com.valdetro.app.core.model.TopProduct
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.net.defaultApiBaseUrl
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.FileSaver
import com.valdetro.app.core.util.Money
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Points at the most recently constructed AppState; the init block sets it, and the private setter
 * means only code in this file can change it.
 */
var activeState: AppState? = null
    private set

/**
 * Reads a JSON field as text. A missing key gives null, a JSON null gives the text "null", and a
 * non-primitive value makes jsonPrimitive throw.
 */
fun JsonObject.stringField(key: String): String? = this[key]?.jsonPrimitive?.content

/** Global app state. Composables read these via Compose snapshot state. */
class AppState(private val scope: CoroutineScope) {

    /**
     * Registers this instance as the global one during construction; it runs before api and every
     * field below are initialised, because initialisers run in declaration order.
     */
    init { activeState = this }

    /**
     * Built at construction from the persisted or default base URL; setApiBase later changes its
     * baseUrl in place rather than replacing the client.
     */
    internal val api = ValdeTroApi(resolveApiBaseUrl())

    // Saved base URLs from before migration "3" are discarded; a saved local/LAN URL
    // is dropped when the default one is not local.
    private fun resolveApiBaseUrl(): String {
        val fallback = defaultApiBaseUrl()
        // Writing the marker inside this branch means the wipe happens on one start only; later
        // starts go on to read the saved value.
        if (Prefs.getString("apiBaseMigrated") != "3") {
            Prefs.putString("apiBase", "")
            Prefs.putString("apiBaseMigrated", "3")
            return fallback
        }
        // Blank or missing saved values fall back to the default. Prefs removes a key written as
        // empty, so after a wipe this read gives null.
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
            // 16 until 32 covers 16 through 31 inclusive.
            if (second != null && second in 16 until 32) return true
        }
        return false
    }

    // ---- theme / language (persisted) ----
    var lang by mutableStateOf(Lang.fromCode(Prefs.getString("lang"))); private set
    /**
     * Dark theme is on only when the saved flag is exactly "1"; toggleDark writes "1" or "0".
     */
    var dark by mutableStateOf(Prefs.getString("dark") == "1"); private set
    fun getApi(): ValdeTroApi = api
    /**
     * Reads through to the API client, so it reflects setApiBase at once.
     */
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
    /** Resolved UI strings for the active locale. Composables read this. */
    val t: Strings get() = stringsFor(lang)

    // ---- session ----
    var stage by mutableStateOf(Stage.Splash); private set
    /**
     * Screen within Main; back follows Page.parent and falls back to Home.
     */
    var page by mutableStateOf(Page.Home); private set
    var userName by mutableStateOf(Prefs.getString("userName") ?: ""); private set
    var businessName by mutableStateOf(Prefs.getString("businessName") ?: ""); private set
    /**
     * Falls back to OWNER when nothing is saved, and applyIdentity does the same when the identity
     * has no membership.
     */
    var role by mutableStateOf(Prefs.getString("role") ?: "OWNER"); private set
    /**
     * OWNER and MANAGER pass both this check and canManage; any other role, including a
     * differently cased one, passes neither.
     */
    val canSeeReports: Boolean get() = role == "OWNER" || role == "MANAGER"
    val canManage: Boolean get() = role == "OWNER" || role == "MANAGER"

    // ---- shops ----
    var shops = mutableStateListOf<Shop>()
    /**
     * Scopes dashboard, products, sales, schedule and export requests; while null, checkout,
     * product saves and expenses take their local paths.
     */
    var activeShop by mutableStateOf<Shop?>(null); private set
    /**
     * When true, every loader returns at once and actions edit only in-memory lists. It is
     * persisted as the "offline" flag so boot can restore it.
     */
    var offlineMode by mutableStateOf(false); private set
    /**
     * Set by both demo paths and cleared by clearSession; while true, onBackground does not lock
     * the app.
     */
    var isDemo by mutableStateOf(false); private set

    // ---- auth ----
    var authLoading by mutableStateOf(false); private set
    /**
     * Holds the server message when the error is an ApiException, otherwise the generic error
     * text.
     */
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
    var customersError by mutableStateOf<String?>(null)
        private set

    // ---- debts & expenses ----
    var debts = mutableStateListOf<Debt>()
        private set
    var debtsLoading by mutableStateOf(false)
        private set
    var expenses = mutableStateListOf<Expense>()
        private set
    var expensesLoading by mutableStateOf(false)
        private set

    // ---- gamification ----
    var missions = mutableStateListOf<Mission>()
        private set
    /**
     * Starts as an empty CoinBalance; loadGrowth replaces it, and offline completeMission adds
     * rewards to it.
     */
    var coins by mutableStateOf(CoinBalance())
        private set

    // ---- notifications ----
    var notifications = mutableStateListOf<NotificationItem>()
        private set
    /**
     * Counts notifications without readAt; markNotificationsRead zeroes it locally before any
     * server call.
     */
    var unreadCount by mutableStateOf(0)
        private set

    // ---- sales (POS) ----
    var recentSales = mutableStateListOf<Sale>()
        private set
    var salesLoading by mutableStateOf(false)
        private set

    // ---- reports ----
    var topProducts = mutableStateListOf<TopProduct>()
        private set
    var topCustomers = mutableStateListOf<TopCustomer>()
        private set
    var cashFlow by mutableStateOf<CashFlow?>(null)
        private set
    /**
     * Day span of the last report load, reused as the default argument of loadReports.
     */
    var reportDays by mutableStateOf(30)
        private set
    /**
     * Report values are replaced only on success, so a failed range load keeps the previous
     * range's numbers.
     */
    var reportProfit by mutableStateOf<ProfitReport?>(null)
        private set
    var reportSales by mutableStateOf<SalesReport?>(null)
        private set

    // ---- invoices (ЭСФ) ----
    var invoices = mutableStateListOf<InvoiceDoc>()
        private set
    var invoiceSummary by mutableStateOf<InvoiceSummary?>(null)
        private set
    var invoicesLoading by mutableStateOf(false)
        private set
    /**
     * Status filter passed to the invoices request; it starts at "all" and filterInvoices changes
     * it.
     */
    var invoiceFilter by mutableStateOf<String?>("all")
    /**
     * Invoice shown on the detail page; replaceInvoice keeps it in step with the list.
     */
    var selectedInvoice by mutableStateOf<InvoiceDoc?>(null)
        internal set
    /**
     * Set around create, server-side payment, invoice-from-sale and PDF requests; send, void and
     * delete leave it untouched.
     */
    var invoiceBusy by mutableStateOf(false)
        internal set

    // ---- exports ----
    var exportJobs = mutableStateListOf<ExportJob>()
        private set
    /** Key of the export currently running, or null when idle. */
    var exportBusy by mutableStateOf<String?>(null)
        private set

    // ---- POS cart ----
    var cart = mutableStateListOf<CartLine>()
        private set
    /**
     * Customer the sale is recorded for; startSaleFor sets it and clearCart resets it.
     */
    var cartCustomerId by mutableStateOf<String?>(null)
    var openCustomerId by mutableStateOf<String?>(null)
        private set
    /**
     * Raw discount text, parsed with Money.parse each time cartDiscount is read.
     */
    var discountInput by mutableStateOf("")
    /**
     * When true, a local sale is recorded as CREDIT with no payment rows.
     */
    var payLater by mutableStateOf(false)
    var paymentMethod by mutableStateOf("CASH")
    var checkoutLoading by mutableStateOf(false)
    // The cart's checkout key: a retry of the same cart sends it again, so the server keeps one sale.
    internal var checkoutKey: String? = null
    var lastSale by mutableStateOf<Sale?>(null)
        internal set
    /**
     * Current message; showSnack clears it after 3.2 s unless a different message has replaced it
     * in the meantime.
     */
    var snackbar by mutableStateOf<String?>(null)
        private set
    var pendingSync by mutableStateOf(0)
        internal set

    // Moment the splash screen appeared; the splash stays up for a minimum time from here.
    private val splashAt = TimeSource.Monotonic.markNow()

    // ---- PIN lock ----
    var pinSet by mutableStateOf(!Prefs.getString("pinHash").isNullOrBlank()); private set
    /**
     * boot sets it from pinSet when entering Main, lockNow and onBackground set it, and a correct
     * unlock clears it.
     */
    var locked by mutableStateOf(false)
        private set
    /**
     * Turns true for 1.6 s after a wrong PIN in unlock or removePin.
     */
    var pinError by mutableStateOf(false)
        private set

    // ---- schedule ----
    var schedule by mutableStateOf<ShopSchedule?>(null)
        private set
    var holidays by mutableStateOf<List<ShopHoliday>>(emptyList())
        private set
    var scheduleLoading by mutableStateOf(false)
        private set
    /**
     * PNG bytes of the active shop's QR code, held until clearQr; downloadQr needs them loaded.
     */
    var qrBytes by mutableStateOf<ByteArray?>(null)
        private set

    // ---- assistant ----
    var assistantAnswer by mutableStateOf<String?>(null); private set
    var assistantLoading by mutableStateOf(false); private set

    /**
     * Stores the id the detail page reads, then switches to that page.
     */
    fun openCustomer(id: String) {
        openCustomerId = id
        page = Page.CustomerDetail
    }

    /**
     * Clears the cart first, which also resets cartCustomerId, so the customer must be set after
     * clearing.
     */
    fun startSaleFor(customerId: String) {
        clearCart()
        cartCustomerId = customerId
        page = Page.Sell
    }

    // ── boot ──
    fun start() {
        wireTokenRefresh()
        scope.launch { boot() }
    }

    // Keeps the splash visible for at least 1.6 s since it was shown.
    private suspend fun holdSplash() {
        val minimum = 1600.milliseconds
        val elapsed = splashAt.elapsedNow()
        // E.g. with 500 ms elapsed it waits 1,100 ms more; past 1.6 s it returns at once.
        if (elapsed < minimum) delay(minimum - elapsed)
    }

    /**
     * Chooses the first screen from stored state. No token leads to Onboarding or Auth, and a
     * token with the offline flag loads the sample data. Otherwise the server identity decides
     * between Main and Auth. Every branch waits out the splash before changing the stage.
     */
    private suspend fun boot() {
        val token = Prefs.getString("token")
        val onboardingDone = Prefs.getString("onboardingDone") == "1"
        if (token.isNullOrBlank()) {
            holdSplash()
            stage = if (onboardingDone) Stage.Auth else Stage.Onboarding
            return
        }
        // Tokens go to the client before any request, so the identity check below is sent
        // authorised.
        api.setToken(token)
        val refresh = Prefs.getString("refreshToken")
        if (!refresh.isNullOrBlank()) api.setRefreshToken(refresh)
        wireTokenRefresh()
        offlineMode = Prefs.getString("offline") == "1"
        userName = Prefs.getString("userName") ?: ""
        businessName = Prefs.getString("businessName") ?: ""
        role = Prefs.getString("role") ?: "OWNER"
        // The offline path never calls the server, so the placeholder token stored by
        // enterOfflineDemo is enough to reach Main.
        if (offlineMode) {
            loadOfflineSample()
            holdSplash()
            locked = pinSet
            stage = Stage.Main
            return
        }
        // Any failure lands on Auth, but only an auth error also clears the stored session; after
        // a network error the token stays for the next start.
        val me = runCatching { api.me() }.getOrElse { error ->
            if ((error as? ApiException)?.isAuth() == true) clearSession()
            holdSplash()
            stage = Stage.Auth
            return
        }
        applyIdentity(me)
        holdSplash()
        // When a PIN is saved, the lock applies from the first Main frame.
        locked = pinSet
        stage = Stage.Main
        // Data loads start only after Main is shown.
        refreshAll()
    }

    fun completeOnboarding() {
        Prefs.putString("onboardingDone", "1")
        stage = Stage.Auth
    }

    fun goToAuth() { stage = Stage.Auth }
    /**
     * The server's copy of the locale is updated on a best-effort basis: failures are ignored and
     * offline mode skips the call.
     */
    fun switchLang(next: Lang) {
        lang = next
        Prefs.putString("lang", next.code)
        if (!offlineMode) scope.launch { runCatching { api.updateLocale(next.code) } }
    }
    fun toggleDark() {
        dark = !dark
        Prefs.putString("dark", if (dark) "1" else "0")
    }

    fun navigate(target: Page) {
        page = target
    }

    /**
     * Pages without a parent go to Home; e.g. DebtForm goes back to Debts, and Debts goes back to
     * Home.
     */
    fun back() {
        page = page.parent ?: Page.Home
    }

    fun selectTab(tab: Tab) {
        page = when (tab) {
            Tab.Home -> Page.Home
            Tab.Sell -> Page.Sell
            Tab.Reports -> Page.Reports
            Tab.People -> Page.People
            Tab.More -> Page.More
        }
    }

    fun showSnack(message: String) {
        snackbar = message
        scope.launch {
            delay(3200)
            // Clears only when the same text is still showing, so a newer message keeps its own
            // full 3.2 s.
            if (snackbar == message) snackbar = null
        }
    }

    /**
     * Reloads everything for the new shop; offline, refreshAll returns at once and only the
     * selection changes.
     */
    fun selectShop(shop: Shop) {
        activeShop = shop
        refreshAll()
    }

    // 32-bit FNV-1a hash of the prefixed, trimmed PIN, as hex.
    private fun hashPin(code: String): String =
        "valdetro:${code.trim()}".encodeToByteArray()
            .fold(0x811C9DC5u) { hash, byte -> (hash xor byte.toInt().and(0xFF).toUInt()) * 0x01000193u }
            .toString(16)

    /**
     * A missing or blank stored hash never matches, so with no PIN set this always fails and
     * raises pinError.
     */
    fun unlock(code: String): Boolean {
        val stored = Prefs.getString("pinHash")
        val ok = !stored.isNullOrBlank() && stored == hashPin(code)
        if (ok) { locked = false; pinError = false }
        else {
            pinError = true
            scope.launch { delay(1600); pinError = false }
        }
        return ok
    }

    /**
     * Uses the same match as unlock but changes no state.
     */
    fun checkPin(code: String): Boolean {
        val stored = Prefs.getString("pinHash")
        return !stored.isNullOrBlank() && stored == hashPin(code)
    }

    /**
     * Overwrites any earlier PIN without checking it, and unlocks.
     */
    fun setPin(code: String) {
        Prefs.putString("pinHash", hashPin(code))
        pinSet = true
        locked = false
        showSnack(t.auth.pinSetDone)
    }

    /**
     * Requires the current PIN. Writing an empty value removes the hash key, so pinSet also starts
     * false on the next launch.
     */
    fun removePin(code: String): Boolean {
        val stored = Prefs.getString("pinHash")
        if (stored.isNullOrBlank() || stored != hashPin(code)) {
            pinError = true
            scope.launch { delay(1600); pinError = false }
            return false
        }
        Prefs.putString("pinHash", "")
        pinSet = false
        locked = false
        showSnack(t.auth.pinRemoved)
        return true
    }

    /**
     * Locks only when a PIN exists and the stage is Main; onBackground applies the same rule but
     * skips demo sessions.
     */
    fun lockNow() {
        if (pinSet && stage == Stage.Main) locked = true
    }

    fun onBackground() {
        if (pinSet && stage == Stage.Main && !isDemo) locked = true
    }

    /**
     * On success it stores the tokens, refreshes the identity, enters Main and starts loading data
     * before calling onDone. A failed identity call keeps the saved name and role.
     */
    fun login(identifier: String, password: String, onDone: () -> Unit) {
        authLoading = true; authError = null
        scope.launch {
            runCatching { api.login(identifier, password) }
                .onSuccess { tokens ->
                    tokens.accessToken?.let { saveSession(it, tokens.refreshToken) }
                    // hydrate identitas dari backend (/v1/me)
                    runCatching { api.me() }.onSuccess { me -> applyIdentity(me) }
                    authLoading = false
                    stage = Stage.Main
                    refreshAll()
                    onDone()
                }
                .onFailure { e ->
                    authLoading = false
                    authError = (e as? ApiException)?.message ?: t.errorBody
                }
        }
    }

    /** Daftarkan bisnis. Auto-login jika sukses. */
    fun register(name: String, phone: String, password: String, business: String, businessType: String?) {
        authLoading = true; authError = null
        scope.launch {
            runCatching { api.register(name, phone, password, business, businessType) }
                .onSuccess { tokens ->
                    tokens.accessToken?.let { saveSession(it, tokens.refreshToken) }
                    userName = name
                    businessName = business
                    Prefs.putString("userName", name); Prefs.putString("businessName", business)
                    Prefs.putString("onboardingDone", "1")
                    runCatching { api.me() }.onSuccess { me -> applyIdentity(me) }
                    authLoading = false; stage = Stage.Main; refreshAll()
                }
                .onFailure { e ->
                    authLoading = false
                    authError = (e as? ApiException)?.message ?: t.errorBody
                }
        }
    }

    /** Lupa password → devToken dari respons. Dipanggil onSent(devToken). */
    fun forgotPassword(identifier: String, onSent: (String?) -> Unit = {}) {
        authLoading = true; authError = null
        scope.launch {
            runCatching { api.forgotPassword(identifier) }
                .onSuccess { res ->
                    authLoading = false
                    onSent(res["devToken"]?.jsonPrimitive?.contentOrNull)
                }
                .onFailure { e ->
                    authLoading = false
                    authError = (e as? ApiException)?.message ?: t.errorBody
                }
        }
    }

    /**
     * onDone runs before the success snack; a failure keeps the caller's screen and sets
     * authError.
     */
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
                    authError = (e as? ApiException)?.message ?: t.errorBody
                }
        }
    }

    /**
     * Tries the server demo account first; any failure falls back to the offline demo, which needs
     * no network.
     */
    fun startDemo() {
        authLoading = true
        authError = null
        scope.launch {
            runCatching { api.demo() }.onFailure {
                enterOfflineDemo()
                authLoading = false
                return@launch
            }.onSuccess { tokens ->
                tokens.accessToken?.let { saveSession(it, tokens.refreshToken) }
                // The demo flag is set only after the tokens are saved.
                isDemo = true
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
        isDemo = true
        userName = "Salma Ally"
        businessName = "Duka la Salma"
        role = "OWNER"
        Prefs.putString("offline", "1")
        Prefs.putString("onboardingDone", "1")
        Prefs.putString("userName", userName)
        Prefs.putString("businessName", businessName)
        Prefs.putString("role", role)
        // A non-blank token together with the offline flag makes boot take its offline branch on
        // the next start.
        Prefs.putString("token", "offline-token")
        // An empty value removes the key, so no refresh token survives into later starts.
        Prefs.putString("refreshToken", "")
        api.setRefreshToken(null)
        loadOfflineSample()
        stage = Stage.Main
    }

    /**
     * Uses only the first membership: its role (OWNER when absent), business name (previous one
     * kept when absent) and shops. An empty shop list leaves the current shops and active shop as
     * they are; otherwise the first shop becomes active.
     */
    private fun applyIdentity(me: Me) {
        userName = me.name
        Prefs.putString("userName", me.name)
        val m = me.memberships.firstOrNull()
        role = m?.role ?: "OWNER"
        Prefs.putString("role", role)
        businessName = m?.business?.name ?: businessName
        Prefs.putString("businessName", businessName)
        val list = m?.business?.shops.orEmpty()
        if (list.isNotEmpty()) {
            shops.clear(); shops.addAll(list); activeShop = list.first()
        }
    }

    /**
     * Clears tokens in both the client and Prefs, turns off offline and demo mode, and wipes
     * loaded data. The saved name, role and onboarding flag stay.
     */
    private fun clearSession() {
        api.setToken(null); api.setRefreshToken(null)
        Prefs.putString("token", ""); Prefs.putString("refreshToken", "")
        Prefs.putString("offline", "0")
        offlineMode = false; isDemo = false
        clearData()
    }

    /**
     * A null or blank refresh token leaves the previous one in place, both in the client and in
     * Prefs.
     */
    private fun saveSession(token: String, refreshToken: String? = null) {
        api.setToken(token)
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
            // A refresh that returns no new refresh token keeps the stored one.
            if (!refresh.isNullOrBlank()) Prefs.putString("refreshToken", refresh)
        }
    }

    /**
     * Also resets page, so the next login starts on Home.
     */
    fun logout() {
        clearSession()
        stage = Stage.Auth
        page = Page.Home
    }

    /**
     * Empties the loaded lists and selections, including the cart, shops and active shop, so a
     * following login starts from empty lists.
     */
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
        // Every list is cleared before filling, so loading the sample again does not duplicate
        // rows.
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
        // The summary is derived from the sample invoices: the count, summed open balances,
        // OVERDUE balances, PAID totals (all at two decimals) and the DRAFT count.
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
        // Each loader launches its own coroutine, so they run side by side and finish in any
        // order. Products wait for the shop list so they use the resolved active shop.
        if (offlineMode) return
        loadDashboard(); loadCustomers(); loadDebts(); loadExpenses(); loadGrowth(); loadNotifications()
        loadShops { loadProducts() }; loadRecentSales()
        loadReports(); loadInvoices()
    }

// Loaders that fetch the dashboard, shops, products, customers and debts from the API
// in the background and store the results and, where tracked, the error messages.
    fun loadDashboard() {
        if (offlineMode) return
        dashboardLoading = true
        dashboardError = null
        scope.launch {
            runCatching { api.dashboard(activeShop?.id) }
                .onSuccess { dashboard = it }
                .onFailure { dashboardError = (it as? ApiException)?.message ?: t.errorBody }
            dashboardLoading = false
        }
    }

    /**
     * onLoaded runs after both success and failure, so chained loads such as products always
     * happen.
     */
    fun loadShops(onLoaded: (() -> Unit)? = null) {
        if (offlineMode) return
        scope.launch {
            runCatching { api.shops() }.onSuccess { list ->
                shops.clear()
                shops.addAll(list)
                // Keep the active shop only if it is still in the fresh list
                if (activeShop == null) activeShop = list.firstOrNull()
                else if (list.none { it.id == activeShop?.id }) activeShop = list.firstOrNull()
                onLoaded?.invoke()
            }.onFailure { onLoaded?.invoke() }
        }
    }

    /**
     * On failure the old list stays and productsError holds the message.
     */
    fun loadProducts() {
        if (offlineMode) return
        productsLoading = true
        productsError = null
        scope.launch {
            runCatching { api.products(activeShop?.id) }
                .onSuccess { page ->
                    products.clear()
                    products.addAll(page.data)
                }
                .onFailure { productsError = (it as? ApiException)?.message ?: t.errorBody }
            productsLoading = false
        }
    }

    fun loadCustomers() {
        if (offlineMode) return
        customersLoading = true
        customersError = null
        scope.launch {
            runCatching { api.customers() }
                .onSuccess { page ->
                    customers.clear()
                    customers.addAll(page.data)
                }
                .onFailure { customersError = (it as? ApiException)?.message ?: t.errorBody }
            customersLoading = false
        }
    }

    /**
     * Failures here, as in loadExpenses and loadRecentSales, are silent: the previous list stays
     * and only the loading flag resets.
     */
    fun loadDebts() {
        if (offlineMode) return
        debtsLoading = true
        scope.launch {
            runCatching { api.debts() }.onSuccess { page ->
                debts.clear()
                debts.addAll(page.data)
            }
            debtsLoading = false
        }
    }

    fun loadExpenses() {
        if (offlineMode) return
        expensesLoading = true
        scope.launch {
            runCatching { api.expenses() }
                .onSuccess { page -> expenses.clear(); expenses.addAll(page.data) }
            expensesLoading = false
        }
    }

    fun loadRecentSales() {
        if (offlineMode) return
        salesLoading = true
        scope.launch {
            // The active shop is read when the coroutine runs, not when the load is requested.
            val sid = activeShop?.id
            runCatching { api.sales(sid, 15) }
                .onSuccess { page -> recentSales.clear(); recentSales.addAll(page.data) }
            salesLoading = false
        }
    }

    // ── Reports ──────────────────────────────────────────────────
    fun loadReports(days: Int = reportDays) {
        reportDays = days
        val to = Dates.isoDate(Dates.now())
        val from = Dates.isoDate(Dates.now() - (days - 1) * 86_400_000L)
        loadReportsRange(from, to)
    }

    /**
     * Runs the five report requests one after another in one coroutine. Each failure only skips
     * its own field, which keeps its previous value, and no loading flag is set.
     */
    fun loadReportsRange(from: String, to: String) {
        if (offlineMode) return
        scope.launch {
            runCatching { api.profit(from, to) }.onSuccess { reportProfit = it }
            runCatching { api.salesReport(from, to) }.onSuccess { reportSales = it }
            runCatching { api.topProducts(from, to) }.onSuccess {
                topProducts.clear(); topProducts.addAll(it)
            }
            runCatching { api.topCustomers(from, to) }.onSuccess {
                topCustomers.clear(); topCustomers.addAll(it)
            }
            runCatching { api.cashFlow(from, to) }.onSuccess { cashFlow = it }
        }
    }

    // ---------- Growth / notifications ----------
    fun loadGrowth() {
        if (offlineMode) return
        scope.launch {
            runCatching { api.missionsToday() }.onSuccess {
                missions.clear(); missions.addAll(it.missions)
            }
            runCatching { api.coins() }.onSuccess { coins = it }
        }
    }

    fun loadNotifications() {
        if (offlineMode) return
        scope.launch {
            runCatching { api.notifications() }.onSuccess { page ->
                notifications.clear()
                notifications.addAll(page.data)
                // Unread means no readAt, counted only within the returned page.
                unreadCount = page.data.count { it.readAt == null }
            }
        }
    }

    /**
     * Zeroes the badge locally first, even offline. A failed server call is ignored, so the next
     * loadNotifications may bring the count back.
     */
    fun markNotificationsRead() {
        unreadCount = 0
        if (offlineMode) return
        scope.launch { runCatching { api.markAllRead() } }
    }

    // ---------- Cart / checkout ----------
    fun addToCart(product: Product) {
        val i = cart.indexOfFirst { it.product.id == product.id }
        if (i >= 0) cart[i] = cart[i].copy(quantity = cart[i].quantity + 1)
        else cart.add(CartLine(product, 1.0, Money.parse(product.sellingPrice)))
    }

    fun setQuantity(productId: String, quantity: Double) {
        val i = cart.indexOfFirst { it.product.id == productId }
        if (i < 0) return
        // A zero or negative quantity removes the line; an unknown product id changes nothing.
        if (quantity <= 0) cart.removeAt(i) else cart[i] = cart[i].copy(quantity = quantity)
    }

    fun removeFromCart(productId: String) { cart.removeAll { it.product.id == productId } }
    /**
     * Also drops checkoutKey, so the next cart is not sent under the previous cart's key.
     */
    fun clearCart() {
        checkoutKey = null
        cart.clear(); cartCustomerId = null; discountInput = ""; payLater = false; paymentMethod = "CASH"
    }

    val cartSubtotal: Double get() = cart.sumOf { it.lineTotal }
    /**
     * The discount is capped at the subtotal: a subtotal of 5,000 with input "6000" gives a
     * discount of 5,000 and a total of 0.
     */
    val cartDiscount: Double get() = Money.parse(discountInput).coerceAtMost(cartSubtotal)
    val cartTotal: Double get() = (cartSubtotal - cartDiscount).coerceAtLeast(0.0)
    val cartCount: Int get() = cart.size

    /**
     * Empty carts are ignored. In offline mode or without an active shop it builds a local sale;
     * otherwise saveCheckout sends the sale for that shop.
     */
    fun checkout(onSuccess: (Sale) -> Unit) {
        if (cart.isEmpty()) return
        checkoutLoading = true
        val shopId = activeShop?.id

        if (offlineMode || shopId == null) {
            // Local sales get a local- id from the clock and a random four-digit receipt number.
            // Pay-later sales are CREDIT with no payments; others carry one payment for the full
            // total.
            val sale = Sale(
                id = "local-${Dates.now()}",
                receiptNo = "MB-${(1000..9999).random()}",
                total = Money.format(cartTotal, 2),
                subtotal = Money.format(cartSubtotal, 2),
                discount = Money.format(cartDiscount, 2),
                saleDate = Dates.isoDate(Dates.now()),
                paymentMethod = if (payLater) "CREDIT" else paymentMethod,
                customerId = cartCustomerId,
                items = cart.map {
                    SaleItem(
                        productId = it.product.id,
                        name = it.product.name,
                        quantity = it.quantity.toString(),
                        price = Money.format(it.unitPrice, 2),
                        lineTotal = Money.format(it.lineTotal, 2),
                    )
                },
                payments = if (payLater) emptyList() else listOf(
                    Payment(method = paymentMethod, amount = Money.format(cartTotal, 2))
                ),
            )
            // checkoutLoading stays true for 400 ms before the local sale completes and the cart
            // is emptied.
            scope.launch {
                delay(400)
                checkoutLoading = false
                lastSale = sale
                clearCart()
                showSnack(t.saleSaved)
                onSuccess(sale)
            }
            return
        }

        scope.launch {
            saveCheckout(shopId, onSuccess)
        }
    }

    // ---------- Products ----------
    fun saveProduct(
        id: String?,
        name: String,
        sellingPrice: String,
        buyingPrice: String,
        stock: String,
        categoryId: String?,
        barcode: String?,
        onDone: () -> Unit,
    ) {
        // The local path replaces the product with the same id, or puts a new one at the top of
        // the list. The category object is borrowed from any loaded product with the same category
        // id, and blank stock becomes "0".
        val shopId = activeShop?.id
        if (offlineMode || shopId == null) {
            // Local save when offline or no shop is active.
            val idx = products.indexOfFirst { it.id == id }
            val p = Product(
                id = id ?: "local-p-${Dates.now()}",
                name = name,
                barcode = barcode,
                buyingPrice = Money.format(Money.parse(buyingPrice), 2),
                sellingPrice = Money.format(Money.parse(sellingPrice), 2),
                stock = listOf(StockLevel(quantity = stock.ifBlank { "0" })),
                categoryId = categoryId, category = products.firstOrNull { it.category?.id == categoryId }?.category,
            )
            if (idx >= 0) products[idx] = p else products.add(0, p)
            showSnack(t.save)
            onDone()
            return
        }
        scope.launch {
            saveProductAction(name, sellingPrice, buyingPrice, categoryId, barcode, stock, id, onDone)
        }
    }

    /** Removes a product; in offline mode only from the local list. */
    fun deleteProduct(id: String, onDone: () -> Unit = {}) {
        if (offlineMode) {
            products.removeAll { it.id == id }
            showSnack(t.delete); onDone(); return
        }
        scope.launch {
            // Online, the list is reloaded from the server rather than edited locally.
            runCatching { api.deleteProduct(id) }
                .onSuccess { loadProducts(); showSnack(t.delete); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Offline customers go to the top of the list with a local- id.
     */
    fun addCustomer(name: String, phone: String?, onDone: () -> Unit) {
        if (offlineMode) {
            customers.add(0, Customer("local-c-${Dates.now()}", name, phone))
            showSnack(t.save); onDone(); return
        }
        scope.launch {
            // A blank phone is sent as absent.
            runCatching { api.createCustomer(name, phone?.takeIf { it.isNotBlank() }) }
                .onSuccess { loadCustomers(); showSnack(t.save); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Offline debts start OPEN with nothing paid. Online, the amount is sent as a plain
     * two-decimal number and the list is reloaded.
     */
    fun addDebt(
        type: String,
        personName: String,
        personPhone: String?,
        amount: String,
        dueDate: String?,
        onDone: () -> Unit
    ) {
        if (offlineMode) {
            debts.add(
                0,
                Debt(
                    "local-d-${Dates.now()}",
                    type,
                    personName,
                    personPhone,
                    Money.format(Money.parse(amount), 2),
                    "0.00",
                    dueDate = dueDate,
                    status = "OPEN"
                )
            )
            showSnack(t.save); onDone(); return
        }
        scope.launch {
            runCatching {
                api.createDebt(
                    type,
                    personName,
                    personPhone?.takeIf { it.isNotBlank() },
                    Money.plain(Money.parse(amount), 2),
                    null,
                    dueDate
                )
            }
                .onSuccess { loadDebts(); showSnack(t.save); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Offline, it adds the payment to paidAmount and compares the result with the original: 10,000
     * owed with 4,000 paid plus 6,000 gives PAID, while plus 2,000 gives PARTIAL. Online, it
     * reloads debts and the dashboard.
     */
    fun payDebt(id: String, amount: String, onDone: () -> Unit = {}) {
        if (offlineMode) {
            val i = debts.indexOfFirst { it.id == id }
            if (i >= 0) {
                val d = debts[i]
                val paid = Money.parse(d.paidAmount) + Money.parse(amount)
                debts[i] = d.copy(
                    paidAmount = Money.format(paid, 2),
                    status = if (paid >= Money.parse(d.originalAmount)) "PAID" else "PARTIAL"
                )
            }
            showSnack(t.save); onDone(); return
        }
        scope.launch {
            runCatching { api.payDebt(id, Money.plain(Money.parse(amount), 2)) }
                .onSuccess { loadDebts(); loadDashboard(); showSnack(t.save); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    // ----------------------------------------------------- expenses
    /** Creates an expense on the server, or only locally when offline or without a shop id. */
    fun addExpense(name: String, amount: String, category: String, isRecurring: Boolean, onDone: () -> Unit) {
        if (!offlineMode && activeShop?.id != null) {
            scope.launch {
                runCatching {
                    api.createExpense(
                        name,
                        Money.plain(Money.parse(amount), 2),
                        category,
                        activeShop!!.id,
                        isRecurring = isRecurring,
                        recurrence = if (isRecurring) "MONTHLY" else null,
                    )
                }.onSuccess {
                    loadExpenses()
                    loadDashboard()
                    showSnack(t.save)
                    onDone()
                }.onFailure {
                    showSnack((it as? ApiException)?.message ?: t.errorBody)
                }
            }
            return
        }
        // Local expenses go to the top of the list.
        expenses.add(
            0,
            Expense(
                "local-e-${Dates.now()}",
                name,
                Money.format(Money.parse(amount), 2),
                category,
                isRecurring = isRecurring,
            ),
        )
        showSnack(t.save)
        onDone()
    }

    /** Loads the opening hours and holidays of a shop; a failure clears the schedule. */
    fun loadSchedule(shopId: String? = activeShop?.id) {
        // The default argument reads the active shop at call time; with no shop, this returns
        // before doing anything.
        val id = shopId ?: return
        if (offlineMode) return
        scheduleLoading = true
        scope.launch {
            // Both requests share one runCatching, so a holidays failure also nulls the schedule,
            // while the old holidays list stays.
            runCatching {
                val sch = api.shopSchedule(id)
                val hol = api.shopHolidays(id)
                sch to hol
            }.onSuccess { (sch, hol) ->
                schedule = sch
                holidays = hol
            }.onFailure {
                schedule = null
            }
            scheduleLoading = false
        }
    }

    /**
     * Offline, it only shows the save message and stores nothing. Online, success reloads the
     * shops and, after them, the schedule.
     */
    fun saveHours(hours: Map<String, ShopDayHours>) {
        val shop = activeShop ?: return
        if (offlineMode) {
            showSnack(t.save)
            return
        }
        scope.launch {
            runCatching {
                api.updateShop(shop.id, hours = hours)
            }.onSuccess {
                showSnack(t.shop.hoursSaved)
                loadShops { loadSchedule(shop.id) }
            }.onFailure {
                showSnack((it as? ApiException)?.message ?: t.errorBody)
            }
        }
    }

    /**
     * Needs an active shop and the network; offline it returns without a message.
     */
    fun addHoliday(date: String, reason: String?) {
        val shop = activeShop ?: return
        if (offlineMode) return
        scope.launch {
            runCatching {
                api.addShopHoliday(shop.id, date, reason)
            }.onSuccess {
                showSnack(t.shop.holidaySaved)
                loadSchedule(shop.id)
            }.onFailure {
                showSnack((it as? ApiException)?.message ?: t.errorBody)
            }
        }
    }

    /* ---------- 节假日 ---------- */

    fun removeHoliday(holidayId: String) {
        // Removes the holiday from the shown list at once, then reloads the schedule from the
        // server.
        val shop = activeShop ?: return
        if (offlineMode) return
        scope.launch {
            runCatching { api.removeShopHoliday(shop.id, holidayId) }
                .onSuccess { holidays = holidays.filterNot { it.id == holidayId }; loadSchedule(shop.id) }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /* ---------- 店铺二维码 ---------- */

    fun loadQr() {
        // The fetched bytes stay in qrBytes for display and for downloadQr.
        val shop = activeShop ?: return
        if (offlineMode) { showSnack(t.inv.pdfNeedsNetwork); return }
        scope.launch {
            runCatching { api.shopQrPng(shop.id) }
                .onSuccess { qrBytes = it }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun clearQr() { qrBytes = null }

    /**
     * Does nothing until loadQr has filled qrBytes.
     */
    fun downloadQr() {
        val shop = activeShop ?: return
        val bytes = qrBytes ?: return
        scope.launch { saveQr(shop, bytes) }
    }

    /* ---------- 店铺与成长 ---------- */

    fun addShop(name: String, address: String?, onDone: () -> Unit) {
        if (offlineMode) {
            val shop = Shop("local-s-${Dates.now()}", name, address)
            shops.add(shop)
            showSnack(t.save)
            onDone()
            return
        }
        scope.launch {
            runCatching { api.createShop(name, address) }
                .onSuccess {
                    loadShops { loadProducts() }
                    showSnack(t.save)
                    onDone()
                }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Offline, the mission is marked COMPLETED and its reward added to both balance and earned,
     * e.g. a balance of 120 plus 30 gives 150. Online, loadGrowth refetches both from the server.
     */
    fun completeMission(mission: Mission) {
        if (offlineMode) {
            val index = missions.indexOfFirst { it.id == mission.id }
            if (index >= 0) missions[index] = missions[index].copy(status = "COMPLETED")
            coins = coins.copy(
                balance = coins.balance + mission.coinsReward,
                earned = coins.earned + mission.coinsReward,
            )
            showSnack("+${mission.coinsReward} ${t.coins}")
            return
        }
        scope.launch {
            runCatching { api.completeMission(mission.id) }
                .onSuccess { loadGrowth(); showSnack("+${mission.coinsReward} ${t.coins}") }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Clears the previous answer first. The reply's answer field is used, then message, then the
     * whole JSON text; a failed request falls back to the local answer.
     */
    fun askAssistant(question: String) { assistantLoading = true; assistantAnswer = null
        // Offline: answer locally after a short pause
        if (offlineMode) { scope.launch { delay(900); assistantLoading = false; assistantAnswer = offlineAnswer(question) }; return }
        scope.launch {
            runCatching { api.assistant(question, lang.code) }
                .onSuccess { assistantLoading = false
                    assistantAnswer = it["answer"]?.jsonPrimitive?.content
                        ?: it["message"]?.jsonPrimitive?.content
                        ?: it.toString() }
                .onFailure { assistantLoading = false; assistantAnswer = offlineAnswer(question) }
        }
    }
    /**
     * Picks a fixed reply by keyword in the lowercased question, checked in order: profit, then
     * debt, then stock, otherwise a summary. Figures come from the dashboard and coin balance,
     * with zero when missing.
     */
    private fun offlineAnswer(q: String): String {
        val l = q.lowercase(); val d = dashboard
        return when {
            "faida" in l || "profit" in l -> "Faida ya leo ni TZS ${d?.today?.profit ?: "0"} (mauzo TZS ${d?.today?.revenue ?: "0"}). Margin ya mwezi ni ${Money.format(d?.month?.marginPercent ?: 0.0, 1)}%. Bidhaa inayoongoza ni Unga wa Sembe 1kg."
            "deni" in l || "debt" in l -> "Unadaiwa TZS ${d?.debts?.oweMe ?: "0"}; kati yake TZS ${d?.debts?.overdue ?: "0"} imechelewa. Mteja Baraka Mwita ana deni lililochelewa — tuma kumbusho la ngazi 2."
            "stock" in l || "bidhaa" in l -> "Bidhaa ${d?.stock?.lowStock ?: 0} zina stock ndogo na ${d?.stock?.outOfStock ?: 0} zimeisha. Pendekezo: ongeza Sukari 1kg (zimebaki 9) kabla ya wikendi."
            else -> "Kwa leo: mauzo ${d?.today?.salesCount ?: 0}, faida TZS ${d?.today?.profit ?: "0"}. Una coins ${coins.balance}. Endelea hivyo — streak yako ni siku 3!"
        }
    }

    /**
     * A list failure shows a snack, but the summary is still requested; invoicesLoading clears
     * after both.
     */
    fun loadInvoices() {
        if (offlineMode) return
        invoicesLoading = true
        scope.launch {
            runCatching { api.invoices(invoiceFilter) }.onSuccess { invoices.clear(); invoices.addAll(it.data) }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
            runCatching { api.invoiceSummary() }.onSuccess { invoiceSummary = it }
            invoicesLoading = false
        }
    }
    fun filterInvoices(status: String) { invoiceFilter = status; loadInvoices() }
    fun openInvoice(invoice: InvoiceDoc) { selectedInvoice = invoice; navigate(Page.InvoiceDetail) }
    /**
     * When the id is not cached, the previous selectedInvoice stays until the server reply
     * arrives, and offline it is never replaced.
     */
    fun openInvoice(id: String) {
        // Show the cached copy at once, then refresh it from the server
        invoices.firstOrNull { it.id == id }?.let { selectedInvoice = it }; navigate(Page.InvoiceDetail)
        if (!offlineMode) scope.launch { runCatching { api.invoice(id) }.onSuccess { selectedInvoice = it } }
    }

    fun createInvoice(
        customerName: String,
        customerPhone: String?,
        customerAddress: String?,
        dueDate: String?,
        discount: String,
        taxRate: String,
        template: InvoiceTemplate,
        lines: List<Triple<String, Double, Double>>,
        notes: String?,
        onDone: (InvoiceDoc) -> Unit,
    ) {
        if (customerName.isBlank()) { showSnack(t.inv.needsItems); return }
        val clean = lines.filter { it.second > 0.0 && it.third > 0.0 }
            .map { l -> l.copy(first = l.first.ifBlank { "Bidhaa" }) }
        if (clean.isEmpty()) { showSnack(t.inv.needsItems); return }
        // Set only after validation passes; the offline branch clears it after 300 ms.
        invoiceBusy = true
        if (offlineMode) {
            val subtotal = clean.sumOf { it.second * it.third }
            val disc = Money.parse(discount).coerceAtMost(subtotal)
            val tax = (subtotal - disc) * Money.parse(taxRate) / 100.0
            val total = subtotal - disc + tax
            val doc = InvoiceDoc(
                id = "local-inv-${Dates.now()}",
                number = "INV-${(1000..9999).random()}",
                customerName = customerName,
                customerPhone = customerPhone,
                customerAddress = customerAddress,
                status = "DRAFT",
                template = template.key,
                issueDate = Dates.isoDate(Dates.now()),
                dueDate = dueDate,
                subtotal = Money.format(subtotal, 2),
                discount = Money.format(disc, 2),
                taxRate = Money.format(Money.parse(taxRate), 2),
                taxAmount = Money.format(tax, 2),
                total = Money.format(total, 2),
                balance = Money.format(total, 2),
                notes = notes,
                items = clean.map {
                    InvoiceLine(
                        description = it.first,
                        quantity = it.second.toString(),
                        unitPrice = Money.format(it.third, 2),
                        lineTotal = Money.format(it.second * it.third, 2),
                    )
                },
            )
            scope.launch {
                delay(300)
                invoices.add(0, doc)
                invoiceBusy = false
                showSnack(t.inv.created)
                onDone(doc)
            }
            return
        }
        scope.launch {
            saveInvoice(customerName, customerPhone, customerAddress, dueDate, discount, taxRate, template, notes, clean, onDone)
        }
    }

    /**
     * Invoices with a local- id are paid in memory in any mode: a total of 4,130 with 0 paid and a
     * payment of 2,000 gives PARTIAL and a balance of 2,130. Server payments replace the invoice
     * with the returned copy and reload the list.
     */
    fun payInvoice(invoice: InvoiceDoc, amount: String) {
        if (invoice.id.startsWith("local-")) {
            val paid = Money.parse(invoice.amountPaid) + Money.parse(amount)
            val status = if (paid >= Money.parse(invoice.total)) "PAID" else "PARTIAL"
            replaceInvoice(invoice.copy(
                amountPaid = Money.format(paid, 2),
                balance = Money.format(Money.parse(invoice.total) - paid, 2),
                status = status,
            ))
            showSnack(t.inv.paymentSaved)
            return
        }
        invoiceBusy = true
        scope.launch {
            runCatching { api.payInvoice(invoice.id, Money.plain(Money.parse(amount), 2)) }
                .onSuccess { invoiceBusy = false; replaceInvoice(it); showSnack(t.inv.paymentSaved); loadInvoices() }
                .onFailure { invoiceBusy = false; showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Local invoices are only marked SENT in memory.
     */
    fun sendInvoice(invoice: InvoiceDoc) {
        if (invoice.id.startsWith("local-")) {
            replaceInvoice(invoice.copy(status = "SENT"))
            showSnack(t.inv.sent); return
        }
        scope.launch {
            runCatching { api.sendInvoice(invoice.id) }
                .onSuccess { replaceInvoice(it); showSnack(t.inv.sent); loadInvoices() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Local invoices become VOID without a message.
     */
    fun voidInvoice(invoice: InvoiceDoc) {
        if (invoice.id.startsWith("local-")) {
            replaceInvoice(invoice.copy(status = "VOID")); return
        }
        scope.launch {
            runCatching { api.voidInvoice(invoice.id) }
                .onSuccess { replaceInvoice(it); showSnack(t.inv.voided); loadInvoices() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    // region Invoicing

    fun deleteInvoice(invoice: InvoiceDoc, onDone: () -> Unit) {
        if (invoice.id.startsWith("local-")) {
            invoices.removeAll { it.id == invoice.id }
            onDone()
            return
        }
        scope.launch {
            runCatching { api.deleteInvoice(invoice.id) }
                .onSuccess {
                    invoices.removeAll { it.id == invoice.id }
                    showSnack(t.inv.deleted)
                    onDone()
                }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Inserts at the top when the id is not listed, so a server copy is shown even before the list
     * includes it.
     */
    private fun replaceInvoice(updated: InvoiceDoc) {
        val index = invoices.indexOfFirst { it.id == updated.id }
        if (index >= 0) invoices[index] = updated else invoices.add(0, updated)
        if (selectedInvoice?.id == updated.id) selectedInvoice = updated
    }

    /** Generates an invoice from a recorded sale and opens it. */
    fun invoiceFromSale(sale: Sale) {
        // Sales saved on the local checkout path have local- ids, so they cannot be sent to the
        // server.
        if (offlineMode || sale.id.startsWith("local-")) {
            // Without a server, open the invoice form instead.
            navigate(Page.InvoiceForm)
            return
        }
        invoiceBusy = true
        scope.launch {
            runCatching { api.invoiceFromSale(sale.id) }
                .onSuccess { doc ->
                    invoiceBusy = false
                    invoices.add(0, doc)
                    selectedInvoice = doc
                    showSnack(t.inv.created)
                    navigate(Page.InvoiceDetail)
                }
                .onFailure {
                    invoiceBusy = false
                    showSnack((it as? ApiException)?.message ?: t.errorBody)
                }
        }
    }

    /** Downloads the invoice PDF and saves it to a file. */
    fun downloadInvoicePdf(invoice: InvoiceDoc, template: InvoiceTemplate = InvoiceTemplate.Modern) {
        if (invoice.id.startsWith("local-") || offlineMode) {
            showSnack(t.inv.pdfNeedsNetwork)
            return
        }
        invoiceBusy = true
        scope.launch {
            runCatching { api.invoicePdf(invoice.id, template.key) }
                .onSuccess { bytes ->
                    invoiceBusy = false
                    val saved = FileSaver.save("ankara-${invoice.number}.pdf", bytes, "application/pdf")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure {
                    invoiceBusy = false
                    showSnack((it as? ApiException)?.message ?: t.errorBody)
                }
        }
    }

    // endregion

    // region Exports

    fun loadExports() {
        if (offlineMode) return
        scope.launch {
            runCatching { api.exports() }
                .onSuccess {
                    exportJobs.clear()
                    exportJobs.addAll(it.data)
                }
        }
    }

    // ---------- Exports ----------
    fun exportData(type: String, format: String, from: String? = null, to: String? = null) {
        val busyKey = "$type-$format"
        if (offlineMode) { showSnack(t.inv.exportNeedsNetwork); return }
        exportBusy = busyKey

        // Shared error exit: clears the busy key and shows the API message or the generic text.
        fun fail(e: Throwable?) {
            exportBusy = null
            showSnack((e as? ApiException)?.message ?: t.errorBody)
        }

        scope.launch {
            val job = runCatching {
                // Server pipeline: queue the export, poll until it finishes, then
                // pull down the generated file bytes.
                var j = api.createExport(type, format, from, to, activeShop?.id)
                var guard = 0
                // guard++ counts polls: the check passes for guard 0 to 24, so there are at most
                // 25 polls, about 15 s of waiting.
                while (j.status != "DONE" && j.status != "FAILED" && guard++ < 25) {
                    delay(600); j = api.exportJob(j.id)
                }
                j
            }
            val finished = job.getOrNull()
            if (finished == null) { fail(job.exceptionOrNull()); return@launch }
            // A job still running after the last poll also ends here, with the job's error or the
            // export-failed text.
            if (finished.status != "DONE") {
                exportBusy = null
                showSnack(finished.error ?: t.inv.exportFailed)
                return@launch
            }
            val download = runCatching { api.downloadExport(finished.id) }
            val bytes = download.getOrNull()
            if (bytes == null) { fail(download.exceptionOrNull()); return@launch }
            exportBusy = null
            // Falls back to a name built from type and format, e.g. "valdetro-sales.csv" for type
            // sales and format csv.
            val name = finished.fileName ?: "valdetro-$type.$format"
            val mime = when (format) {
                "csv" -> "text/csv"
                "json" -> "application/json"
                else -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            }
            val r = FileSaver.save(name, bytes, mime)
            showSnack(if (r.ok) "${t.inv.savedTo}: ${r.path}" else (r.message ?: t.errorBody))
            // Only jobs whose file was downloaded are added to the list.
            exportJobs.add(0, finished)
        }
    }

    /** Download the full products catalogue (xlsx/csv) to a file. */
    fun downloadProductExport(format: String = "xlsx") {
        // Any format other than csv is requested as given but saved under the xlsx name and type.
        if (offlineMode) { showSnack(t.inv.exportNeedsNetwork); return }
        exportBusy = "products-$format"
        fun fail(e: Throwable?) {
            exportBusy = null
            showSnack((e as? ApiException)?.message ?: t.errorBody)
        }
        scope.launch {
            val download = runCatching { api.productExportFile(format) }
            val bytes = download.getOrNull()
            if (bytes == null) { fail(download.exceptionOrNull()); return@launch }
            exportBusy = null
            val name = "bidhaa." + if (format == "csv") "csv" else "xlsx"
            val mime = if (format == "csv") "text/csv"
                       else "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            val r = FileSaver.save(name, bytes, mime)
            showSnack(if (r.ok) "${t.inv.savedTo}: ${r.path}" else (r.message ?: t.errorBody))
        }
    }

    fun downloadProductLabels() {
        if (offlineMode) {
            showSnack(t.inv.pdfNeedsNetwork)
            return
        }
        // The fixed key "labels" lets the UI mark this download as running.
        exportBusy = "labels"
        scope.launch {
            runCatching { api.productLabelsPdf() }
                .onSuccess { bytes ->
                    exportBusy = null
                    val saved = FileSaver.save("lebo-bidhaa.pdf", bytes, "application/pdf")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure { exportBusy = null; showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun downloadImportTemplate() {
        if (offlineMode) {
            showSnack(t.inv.exportNeedsNetwork)
            return
        }
        exportBusy = "template"
        scope.launch {
            runCatching { api.productImportTemplate() }
                .onSuccess { bytes ->
                    exportBusy = null
                    val saved = FileSaver.save("template-bidhaa.csv", bytes, "text/csv")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure { exportBusy = null; showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Names the file after the receipt number, or the sale id when that is blank; no busy key is
     * set.
     */
    fun downloadReceiptPdf(sale: Sale) {
        if (offlineMode) {
            showSnack(t.inv.pdfNeedsNetwork)
            return
        }
        scope.launch {
            runCatching { api.receiptPdf(sale.id) }
                .onSuccess { bytes ->
                    val name = "risiti-${sale.receiptNo.ifBlank { sale.id }}.pdf"
                    val saved = FileSaver.save(name, bytes, "application/pdf")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }
}
