package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Open debt amounts as decimal strings; absent fields decode to "0.00".
 */
@Serializable
data class DebtTotals(
    val oweMe: String = "0.00",
    val iOwe: String = "0.00",
    val overdue: String = "0.00",
)
