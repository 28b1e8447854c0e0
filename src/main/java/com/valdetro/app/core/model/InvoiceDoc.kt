/*
 * Holds an invoice as a serializable record whose money fields are decimal strings, and derives
 * the numeric total, outstanding balance and open state from those strings on each read through
 * Money.parse.
 */
package com.valdetro.app.core.model

import com.valdetro.app.core.util.Money
import kotlinx.serialization.Serializable

/** An invoice document; money amounts are kept as decimal strings. */
@Serializable
data class InvoiceDoc(
    val id: String,
    val number: String = "",
    val customerId: String? = null,
    val customerName: String = "",
    val customerPhone: String? = null,
    val customerAddress: String? = null,
    val status: String = "DRAFT",
    val template: String = "modern",
    val issueDate: String = "",
    val dueDate: String? = null,
    val subtotal: String = "0.00",
    val discount: String = "0.00",
    val taxRate: String = "0.00",
    val taxAmount: String = "0.00",
    val total: String = "0.00",
    val amountPaid: String = "0.00",
    val balance: String = "0.00",
    val currency: String = "TZS",
    val notes: String? = null,
    val terms: String? = null,
    val items: List<InvoiceLine> = emptyList(),
) {
    /**
     * Recomputed from the string on every access rather than stored, so it always matches the
     * current total.
     */
    val totalValue: Double get() = Money.parse(total)
    // Uses the stored balance when positive, otherwise total minus amount paid.
    val balanceValue: Double get() = Money.parse(balance).takeIf { it > 0 } ?: (Money.parse(total) - Money.parse(amountPaid))
    /**
     * Any status other than exactly "PAID" or "VOID" counts as open, including the default "DRAFT"
     * and differently cased values such as "paid".
     */
    val isOpen: Boolean get() = status !in setOf("PAID", "VOID")
}
