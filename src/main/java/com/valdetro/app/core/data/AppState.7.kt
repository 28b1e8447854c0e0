package com.valdetro.app.core.data

import androidx.compose.runtime.mutableStateListOf
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loaders that fetch the dashboard, shops, products, customers and debts from the API
// in the background and store the results and, where tracked, the error messages.
class AppState(
    val api: ValdeTroApi,
    private val scope: CoroutineScope,
) {
    var shops = mutableStateListOf<Shop>()

    fun loadDashboard() {
        // In offline mode nothing is fetched, and the flags and errors keep their values.
        if (offlineMode) return
        dashboardLoading = true
        dashboardError = null
        scope.launch {
            // The shop id is read when the request starts, so switching shops needs another call.
            runCatching { api.dashboard(activeShop?.id) }
                .onSuccess { dashboard = it }
                .onFailure { dashboardError = (it as? ApiException)?.message ?: t.errorBody }
            dashboardLoading = false
        }
    }

    fun loadShops(onLoaded: (() -> Unit)? = null) {
        if (offlineMode) return
        scope.launch {
            runCatching { api.shops() }.onSuccess { list ->
                shops.clear()
                // Replaced in place so observers keep the same list; a failed fetch leaves it
                // unchanged.
                shops.addAll(list)
                // Keep the active shop only if it is still in the fresh list
                if (activeShop == null) activeShop = list.firstOrNull()
                else if (list.none { it.id == activeShop?.id }) activeShop = list.firstOrNull()
                // Runs after activeShop is settled, so the callback sees the corrected shop; the
                // failure branch also calls it, so callers always continue.
                onLoaded?.invoke()
            }.onFailure { onLoaded?.invoke() }
        }
    }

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

    fun loadDebts() {
        if (offlineMode) return
        debtsLoading = true
        scope.launch {
            // Debts keep no error: a failed fetch leaves the previous list and only clears the
            // loading flag.
            runCatching { api.debts() }.onSuccess { page ->
                debts.clear()
                debts.addAll(page.data)
            }
            debtsLoading = false
        }
    }

}
