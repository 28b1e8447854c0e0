package com.valdetro.app.core.data

import androidx.compose.runtime.mutableStateListOf
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.Payment
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.model.SaleItem
import com.valdetro.app.core.model.StockLevel
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppState(val api: ValdeTroApi) {

    /**
     * SupervisorJob keeps one failed request from cancelling the others. Main dispatcher keeps the
     * state lists changed on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ---------- Data stores ----------
    var products = mutableStateListOf<Product>(); private set
    var notifications = mutableStateListOf<NotificationItem>(); private set
    private var cart = mutableStateListOf<CartLine>()

    // ---------- Growth / notifications ----------
    fun loadGrowth() {
        if (offlineMode) return
        scope.launch {
            // Missions and coins are fetched separately, so a failure in one still lets the other
            // update.
            runCatching { api.missionsToday() }.onSuccess {
                missions.clear(); missions.addAll(it.missions)
            }
            runCatching { api.coins() }.onSuccess { setCoins(it) }
        }
    }

    fun loadNotifications() {
        if (offlineMode) return
        scope.launch {
            runCatching { api.notifications() }.onSuccess { p ->
                notifications.clear()
                notifications.addAll(p.data)
                // Unread means readAt is null.
                setUnreadCount(p.data.count { it.readAt == null })
            }
        }
    }

    fun markNotificationsRead() {
        // The badge is cleared locally first, even offline. A failed server call is ignored.
        setUnreadCount(0)
        if (offlineMode) return
        scope.launch { runCatching { api.markAllRead() } }
    }

    // ---------- Cart / checkout ----------
    fun addToCart(product: Product) {
        val i = cart.indexOfFirst { it.product.id == product.id }
        // Adding the same product again adds 1 to its quantity. The unit price is fixed when the
        // line is first added.
        if (i >= 0) cart[i] = cart[i].copy(quantity = cart[i].quantity + 1)
        else cart.add(CartLine(product, 1.0, Money.parse(product.sellingPrice)))
    }

    fun setQuantity(productId: String, quantity: Double) {
        val i = cart.indexOfFirst { it.product.id == productId }
        if (i < 0) return
        // A quantity of zero or less removes the line.
        if (quantity <= 0) cart.removeAt(i) else cart[i] = cart[i].copy(quantity = quantity)
    }

    fun removeFromCart(productId: String) { cart.removeAll { it.product.id == productId } }
    fun clearCart() {
        cart.clear(); cartCustomerId = null; discountInput = ""; payLater = false; paymentMethod = "CASH"
    }

    val cartSubtotal: Double get() = cart.sumOf { it.lineTotal }
    /**
     * Discount is capped at the subtotal, e.g. subtotal 50 with input "80" gives discount 50 and
     * total 0.
     */
    val cartDiscount: Double get() = Money.parse(discountInput).coerceAtMost(cartSubtotal)
    val cartTotal: Double get() = (cartSubtotal - cartDiscount).coerceAtLeast(0.0)
    /**
     * Counts distinct lines, not summed quantities.
     */
    val cartCount: Int get() = cart.size

    fun checkout(onSuccess: (Sale) -> Unit) {
        // An empty cart returns before checkoutLoading is set.
        if (cart.isEmpty()) return
        checkoutLoading = true
        val shopId = activeShop?.id

        // With no active shop or in offline mode, the sale is built locally from the current cart.
        // It gets a timestamp id and a random four-digit invoice number.
        if (offlineMode || shopId == null) {
            val sale = Sale(
                id = "local-${Dates.now()}",
                invoiceNo = "MB-${(1000..9999).random()}",
                total = Money.format(cartTotal, 2),
                subtotal = Money.format(cartSubtotal, 2),
                discount = Money.format(cartDiscount, 2),
                saleDate = Dates.isoDate(Dates.now()),
                paymentStatus = if (payLater) "CREDIT" else paymentMethod,
                items = cart.map {
                    SaleItem(
                        productId = it.product.id,
                        productName = it.product.name,
                        quantity = it.quantity.toString(),
                        unitPrice = Money.format(it.unitPrice, 2),
                        lineTotal = Money.format(it.lineTotal, 2),
                    )
                },
                payments = if (payLater) emptyList() else listOf(
                    Payment(method = paymentMethod, amount = Money.format(cartTotal, 2))
                ),
            )
            // checkoutLoading stays true for 400 ms before the local sale is committed.
            scope.launch {
                delay(400)
                checkoutLoading = false
                lastSale = sale
                // Also resets customer, discount, pay-later and payment method.
                clearCart()
                showSnack(t.saleSaved)
                onSuccess(sale)
            }
            return
        }

        scope.launch {
            val result = runCatching {
                api.createSale(
                    shopId = shopId,
                    body = SaleInput(
                        customerId = cartCustomerId,
                        paymentMethod = if (payLater) "CREDIT" else paymentMethod,
                        discount = discountInput.takeIf { it.isNotBlank() },
                        notes = null,
                        items = cart.map { SaleItemInput(it.product.id, it.quantity.toString(), null) },
                    )
                )
            }
            // Cleared before either outcome is handled, so failure also ends loading.
            checkoutLoading = false
            result.onSuccess { sale ->
                lastSale = sale
                clearCart()
                showSnack(t.saleSaved)
                // Refresh stock so availability reflects the sale.
                runCatching { api.products(shopId) }.onSuccess { products.clear(); products.addAll(it) }
                // Runs even if the stock refresh failed.
                onSuccess(sale)
            }.onFailure { showSnack(it.message ?: "Sale failed") }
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
        val shopId = activeShop?.id
        if (offlineMode || shopId == null) {
            // Local save when offline or no shop is active.
            val idx = products.indexOfFirst { it.id == id }
            // Offline edits replace the product in place and new ones go first. Prices are shown
            // to 2 decimals, and blank stock becomes "0".
            val p = Product(
                id = id ?: "local-p-${Dates.now()}",
                name = name,
                barcode = barcode,
                buyingPrice = Money.format(Money.parse(buyingPrice), 2),
                sellingPrice = Money.format(Money.parse(sellingPrice), 2),
                stockLevels = listOf(StockLevel(quantity = stock.ifBlank { "0" })),
            )
            if (idx >= 0) products[idx] = p else products.add(0, p)
            showSnack(t.save)
            onDone()
            return
        }
        scope.launch {
            // Prices go out unformatted. A blank barcode or stock is sent as null.
            val body = ProductInput(
                name = name.trim(),
                buying_price = buyingPrice,
                selling_price = sellingPrice,
                category_id = categoryId,
                barcode = barcode?.takeIf { it.isNotBlank() },
                quantity = stock.takeIf { it.isNotBlank() },
            )
            val result = runCatching {
                // A null id creates the product, otherwise it is updated.
                id?.let { api.updateProduct(shopId, it, body) }
                    ?: api.createProduct(shopId, body)
            }
            result.onSuccess { saved ->
                val idx = products.indexOfFirst { it.id == saved.id }
                if (idx >= 0) products[idx] = saved else products.add(0, saved)
                showSnack(t.save); onDone()
            }.onFailure { showSnack(it.message ?: "Could not save product") }
        }
    }

}
