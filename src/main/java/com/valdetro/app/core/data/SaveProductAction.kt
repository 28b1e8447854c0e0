/*
 * Sends a product create or update to the server from form strings, normalising both prices to
 * plain two-decimal numbers and tying the product to the active shop. On success it shows the save
 * message, reloads products and calls onDone; on failure it shows the server message or the
 * generic error text.
 */
package com.valdetro.app.core.data

import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.jsonObj
import com.valdetro.app.core.util.Money

internal suspend fun AppState.saveProductAction(
    name: String,
    sellingPrice: String,
    buyingPrice: String,
    categoryId: String?,
    barcode: String?,
    stock: String,
    id: String?,
    onDone: () -> Unit,
) {
    // Blank barcode and stock are sent as null
    val body = jsonObj(
        "name" to name,
        "sellingPrice" to Money.plain(Money.parse(sellingPrice), 2),
        "buyingPrice" to Money.plain(Money.parse(buyingPrice), 2),
        "categoryId" to categoryId,
        "barcode" to barcode.takeUnless { it.isNullOrBlank() },
        "initialStock" to stock.takeIf { it.isNotBlank() },
        "shopId" to activeShop?.id,
    )
    // A missing id creates a new product, otherwise the existing one is updated
    runCatching { if (id == null) api.createProduct(body) else api.updateProduct(id, body) }
        .onSuccess {
            showSnack(t.save)
            loadProducts()
            onDone()
        }.onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
}
