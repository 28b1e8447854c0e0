package com.valdetro.app.core.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.model.ShopDayHours
import com.valdetro.app.core.model.ShopHoliday
import com.valdetro.app.core.model.ShopSchedule
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The single source of truth for the app's authenticated UI. Holds the current screen, the session,
 * loaded domain data, control flags and the actions on them. Network calls go through [ValdeTroApi].
 */
class AppState(private val baseUrl: String = DEFAULT_BASE_URL) {

    /**
     * SupervisorJob keeps one failed network launch from cancelling the scope and every later
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val api = ValdeTroApi()

    // ----------------------------------------------------- navigation
    val navStack = mutableStateListOf(Screen.GATE)
    var tab by mutableStateOf(ShellTab.SHOPS)
        private set
    // null = the underlying view; further entries are sheets pushed on top
    val shopSheet = mutableStateListOf<ShopTab?>(null)
    var showNew by mutableStateOf(false)
        private set
    var showProfile by mutableStateOf(false)
        private set

    /**
     * Throws on an empty stack. Every navigation call here leaves at least one entry, so current
     * is always defined.
     */
    val current: Screen get() = navStack.last()

    fun go(to: Screen) {
        navStack.add(to)
    }

    fun replace(to: Screen) {
        navStack[navStack.lastIndex] = to
    }

    fun reset(to: Screen) {
        navStack.clear()
        navStack.add(to)
    }

    fun popBack() {
        when {
            // A modal (new-shop sheet or profile) is open inside Home → close it instead of
            // falling through to the connect gate.
            current == Screen.HOME && (shopSheet.size > 1 || showNew || showProfile) -> {
                // Removes at most one pushed sheet per back press. The null base entry stays, so
                // shopSheet never becomes empty.
                if (shopSheet.size > 1) shopSheet.removeLast()
                showNew = false
                showProfile = false
            }
            // Back only reaches the else branch at the root entry. There the screen is swapped in
            // place and never popped.
            navStack.size > 1 -> navStack.removeLast()
            else -> { // root → connect goes back to the gate, login and PIN go to home
                when (current) {
                    Screen.CONNECT -> navStack[navStack.lastIndex] = Screen.GATE
                    Screen.LOGIN, Screen.PIN -> navStack[navStack.lastIndex] = Screen.HOME
                    else -> {}
                }
            }
        }
    }

    /** Resolve the connect-path on cold start. Does nothing in offline mode. */
    fun start() {
        if (offlineMode) return
        scope.launch { runCatching { api.connectInfo(baseUrl) }.onSuccess { info -> applyConnect(info) } }
    }

    private fun applyConnect(info: ConnectInfo) {
        if (info.authenticated && info.user != null) {
            info.user?.let { user = it }
            reset(Screen.HOME)
            // Businesses load in the background after Home is shown. A failure leaves the old list
            // unchanged and shows no message.
            scope.launch { runCatching { api.myBusinesses(baseUrl) }.onSuccess { businesses = it } }
        } else {
            // A known user without a valid session goes to login. With no user at all, the connect
            // screen opens.
            if (info.user != null) replace(Screen.LOGIN) else replace(Screen.CONNECT)
        }
    }

    fun openManualUrl() {
        replace(Screen.CONNECT)
    }

    // ----------------------------------------------------- expenses
    private var expenses: SnapshotStateList<Expense> = mutableStateListOf()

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
                    // Reloads expenses and the dashboard so both show the values the server
                    // accepted.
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
        // Inserted at index 0 so the newest entry comes first. The "local-e-" prefix marks ids
        // that were never sent to the server.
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

    // ----------------------------------------------------- schedule
    var schedule by mutableStateOf<ShopSchedule?>(null)
        private set
    var holidays by mutableStateOf<List<ShopHoliday>>(emptyList())
        private set
    var scheduleLoading by mutableStateOf(false)
        private set
    var qrBytes by mutableStateOf<ByteArray?>(null)
        private set

    /** Loads the opening hours and holidays of a shop; a failure clears the schedule. */
    fun loadSchedule(shopId: String? = activeShop?.id) {
        val id = shopId ?: return
        if (offlineMode) return
        scheduleLoading = true
        scope.launch {
            runCatching {
                // Runs schedule then holidays in order. If either call fails, neither is assigned.
                val sch = api.shopSchedule(id)
                val hol = api.shopHolidays(id)
                sch to hol
            }.onSuccess { (sch, hol) ->
                schedule = sch
                holidays = hol
            }.onFailure {
                // Only the schedule is cleared on failure. Holidays keep their previous value.
                schedule = null
            }
            // Runs after both success and failure, so the loading flag never stays set.
            scheduleLoading = false
        }
    }

    fun saveHours(hours: Map<String, ShopDayHours>) {
        val shop = activeShop ?: return
        // Offline mode reports success without storing the hours anywhere.
        if (offlineMode) {
            showSnack(t.save)
            return
        }
        scope.launch {
            runCatching {
                api.updateShop(shop.id, hours = hours)
            }.onSuccess {
                showSnack(t.shop.hoursSaved)
                // Reloads the shops first, and only then the schedule of the same shop.
                loadShops { loadSchedule(shop.id) }
            }.onFailure {
                showSnack((it as? ApiException)?.message ?: t.errorBody)
            }
        }
    }

    fun addHoliday(date: String, reason: String?) {
        val shop = activeShop ?: return
        // Offline mode drops the holiday with no message.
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
}
