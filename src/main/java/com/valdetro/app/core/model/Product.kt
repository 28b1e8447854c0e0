/*
 * Holds a serializable product record with prices and stock quantities stored as strings, turned
 * into numbers by Money.parse only when a derived value is read.
 */
package com.valdetro.app.core.model

import com.valdetro.app.core.util.Money
import kotlinx.serialization.Serializable

@Serializable
data class Product(
    val id: String,
    val name: String,
    val barcode: String? = null,
    val sku: String? = null,
    val buyingPrice: String = "0.00",
    val sellingPrice: String = "0.00",
    val alertLevel: Int = 5,
    val unitType: String = "PCS",
    val unitSymbol: String = "pcs",
    val categoryId: String? = null,
    val category: Category? = null,
    val supplierId: String? = null,
    val imageUrl: String? = null,
    val hasExpiry: Boolean = false,
    val expiryDate: String? = null,
    val isActive: Boolean = true,
    val variantLabel: String? = null,
    val stock: List<StockLevel> = emptyList(),
) {
    /**
     * Recomputed on every read by summing all stock levels, so an empty list gives 0.0.
     */
    val stockQuantity: Double
        get() = stock.sumOf { Money.parse(it.quantity) }

    /**
     * Selling minus buying price, so it is negative when buying exceeds selling.
     */
    val profitPerUnit: Double
        get() = Money.parse(sellingPrice) - Money.parse(buyingPrice)
}
