/*
 * Serializable period totals: a sales count, money figures held as decimal strings, and the margin
 * as a Double, all defaulting to zero.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PeriodTotals(
    val salesCount: Int = 0,
    val revenue: String = "0.00",
    val profit: String = "0.00",
    val expenses: String = "0.00",
    val netProfit: String = "0.00",
    val marginPercent: Double = 0.0,
)
