/*
 * Builds a sale request from the cart fields held on AppState, posts it with api.createSale and
 * updates that same state from the result. Both branches clear checkoutLoading first, so loading
 * ends whatever the outcome.
 */
package com.valdetro.app.core.data

import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.jsonObj
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money

/**
 * The checkout flow. Success clears the cart, refreshes the dashboard /
 * products / recent sales and reports the fresh Sale via [onSuccess].
 * An offline failure just bumps [AppState.pendingSync].
 */
internal suspend fun AppState.saveCheckout(shopId: String, onSuccess: (Sale) -> Unit) {
    // With payLater set, the method is sent as CREDIT whatever paymentMethod holds, and a discount
    // of zero or below is sent as null. The idempotency key is built only when checkoutKey is null
    // and is then stored, so a retry after a failure sends the same key.
    val payload = jsonObj(
        "shopId" to shopId,
        "customerId" to cartCustomerId,
        "discount" to if (cartDiscount > 0) Money.plain(cartDiscount, 2) else null,
        "paymentMethod" to if (payLater) "CREDIT" else paymentMethod,
        "items" to cart.map { line ->
            jsonObj(
                "productId" to line.product.id,
                "quantity" to line.quantity.toString(),
                "price" to Money.plain(line.unitPrice, 2),
            )
        },
        "idempotencyKey" to (checkoutKey ?: "app-${Dates.now()}-${cart.size}").also { checkoutKey = it },
    )

    runCatching { api.createSale(payload) }
        .onSuccess { sale ->
            checkoutLoading = false
            lastSale = sale
            clearCart()
            showSnack(t.saleSaved)
            loadDashboard()
            loadProducts()
            loadRecentSales()
            onSuccess(sale)
        }
        .onFailure { error ->
            checkoutLoading = false
            // Any error that is not an ApiException becomes null here, so it shows the generic
            // error text.
            val e = error as? ApiException
            if (e?.isOffline == true) {
                pendingSync += 1
                showSnack(t.offlineBody)
            } else {
                showSnack(e?.message ?: t.errorBody)
            }
        }
}
