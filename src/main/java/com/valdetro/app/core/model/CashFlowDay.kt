/*
 * Serializable daily cash-flow totals, with in, out and net amounts kept as strings defaulting to
 * "0.00".
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable data class CashFlowDay(
    val date: String = "",
    val `in`: String = "0.00",
    val out: String = "0.00",
    val net: String = "0.00",
)
