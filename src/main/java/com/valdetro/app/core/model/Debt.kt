/*
 * Holds one serializable debt record with its amounts kept as strings, and derives the outstanding
 * balance from them through Money.
 */
package com.valdetro.app.core.model

import com.valdetro.app.core.util.Money
import kotlinx.serialization.Serializable

@Serializable
data class Debt(
    val id: String,
    val type: String = "OWE_ME",
    val personName: String,
    val personPhone: String? = null,
    val originalAmount: String = "0.00",
    val paidAmount: String = "0.00",
    val description: String? = null,
    val dueDate: String? = null,
    val status: String = "OPEN",
    val customerId: String? = null,
    val customer: CustomerRef? = null,
) {
    /**
     * Recomputed on every read as original minus paid; it has no backing field, so serialization
     * leaves it out.
     */
    val remaining: Double
        get() = Money.parse(originalAmount) - Money.parse(paidAmount)
}
