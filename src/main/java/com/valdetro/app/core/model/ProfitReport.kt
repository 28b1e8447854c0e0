package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Profit report.
 * All monetary values are formatted strings (e.g. "1000.00").
 */
@Serializable
data class ProfitReport(
    val revenue: String = "0.00",
    val costOfGoods: String = "0.00",
    val grossProfit: String = "0.00",
    val expenses: String = "0.00",
    val netProfit: String = "0.00",
    val marginPercent: Double = 0.0,
    val isLoss: Boolean = false,
)
