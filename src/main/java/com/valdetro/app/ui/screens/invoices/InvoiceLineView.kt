package com.valdetro.app.ui.screens.invoices

import com.valdetro.app.core.util.Money

/**
 * Example: quantity 3.0 shows "3", 2.5 shows "2.5", and 0 shows empty text.
 */
data class InvoiceLineView(
    val description: String,
    val quantity: Double,
    val unitPrice: Double,
    // Pre-formatted for display. Qty drops the ".0" of whole numbers; both are
    // empty when the value is not positive.
    val qtyText: String = if (quantity > 0 && quantity % 1.0 == 0.0) quantity.toInt().toString()
        else if (quantity > 0) quantity.toString() else "",
    val priceText: String = if (unitPrice > 0) Money.format(unitPrice, 0) else "",
)
