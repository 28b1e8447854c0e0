package com.valdetro.app.core.data

import androidx.compose.runtime.mutableStateListOf
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.TopCustomer
import com.valdetro.app.core.model.TopProduct
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Dates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AppState(val api: ValdeTroApi) {
    /**
     * SupervisorJob keeps one failed load from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var expenses = mutableStateListOf<Expense>()

    // ── Reports ──────────────────────────────────────────────────
    private var topProducts = mutableStateListOf<TopProduct>()
    private var topCustomers = mutableStateListOf<TopCustomer>()

    fun loadExpenses() {
        if (offlineMode) return
        expensesLoading = true
        scope.launch {
            // On failure the list keeps its old contents; the loading flag is cleared either way.
            runCatching { api.expenses() }
                .onSuccess { page -> expenses.clear(); expenses.addAll(page.data) }
            expensesLoading = false
        }
    }

    fun loadRecentSales() {
        if (offlineMode) return
        salesLoading = true
        scope.launch {
            val sid = activeShop?.id
            runCatching { api.sales(sid, 15) }
                .onSuccess { page -> recentSales.clear(); recentSales.addAll(page.data) }
            salesLoading = false
        }
    }

    fun loadReports(days: Int = reportDays) {
        reportDays = days
        val to = Dates.isoDate(Dates.now())
        // Subtracting days - 1 makes the range inclusive of today, so days = 7 sets from to six
        // days before to, covering seven dates.
        val from = Dates.isoDate(Dates.now() - (days - 1) * 86_400_000L)
        loadReportsRange(from, to)
    }

    fun loadReportsRange(from: String, to: String) {
        if (offlineMode) return
        scope.launch {
            // The five requests run one after another, and each failure is caught on its own, so a
            // failed report keeps its previous value while the others still update.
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

}
