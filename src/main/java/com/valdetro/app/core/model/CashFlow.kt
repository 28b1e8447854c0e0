/*
 * Serializable cash-flow summary that holds amounts as strings defaulting to "0.00", with
 * breakdown and daily lists empty by default.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashFlow(
    val from: String = "",
    val to: String = "",
    val inflow: String = "0.00",
    val outflow: String = "0.00",
    val net: String = "0.00",
    val breakdown: List<CashFlowLine> = emptyList(),
    val daily: List<CashFlowDay> = emptyList(),
)
