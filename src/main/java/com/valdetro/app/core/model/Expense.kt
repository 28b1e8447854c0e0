/*
 * Holds one expense record that kotlinx.serialization can encode and decode, with amount and date
 * kept as plain strings.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Only id and name are required, and any other field missing from decoded input takes its default.
 */
@Serializable
data class Expense(
    val id: String,
    val name: String,
    val amount: String = "0.00",
    val category: String = "OTHER",
    val date: String = "",
    val notes: String? = null,
    val isRecurring: Boolean = false,
    val recurEvery: String? = null,
    val shopId: String? = null,
)
