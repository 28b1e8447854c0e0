package com.valdetro.app.core.model

import com.valdetro.app.core.util.Money
import kotlinx.serialization.Serializable

/** Customer and their debts. */
@Serializable
data class Customer(
    val id: String,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
    val notes: String? = null,
    val creditLimit: String? = null,             // amount as string
    val loyaltyPoints: Int = 0,
    val birthday: String? = null,
    val debts: List<Debt> = emptyList(),
) {
    /** Outstanding balance = sum(originalAmount) - sum(paidAmount) over non-PAID debts. */
    val outstanding: Double get() = debts
        .filter { it.status != "PAID" }
        .sumOf { Money.parse(it.originalAmount) - Money.parse(it.paidAmount) }
}
