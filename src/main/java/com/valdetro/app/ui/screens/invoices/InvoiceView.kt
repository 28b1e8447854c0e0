/*
 * Holds one invoice's display data and recomputes its subtotal, tax and total from the lines on
 * every access.
 */
package com.valdetro.app.ui.screens.invoices

import com.valdetro.app.core.model.InvoiceTemplate

data class InvoiceView(
    val businessName: String,
    val shopName: String?,
    val number: String,
    val status: String,
    val customerName: String,
    val customerPhone: String?,
    val customerAddress: String?,
    val issueDate: String,
    val dueDate: String?,
    val lines: List<InvoiceLineView>,
    val discount: Double,
    val taxRate: Double,
    val notes: String?,
    val template: InvoiceTemplate,
) {
    val subtotal get() = lines.sumOf { it.quantity * it.unitPrice }
    /**
     * Tax is charged on subtotal minus discount, floored at zero: subtotal 200, discount 50 and
     * rate 10 give 15, so total is 165.
     */
    val taxAmount get() = (subtotal - discount).coerceAtLeast(0.0) * taxRate / 100.0
    val total get() = (subtotal - discount).coerceAtLeast(0.0) + taxAmount
}
