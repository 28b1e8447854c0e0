/*
 * Serializable labelled cash-flow entry, with type defaulting to "IN" and the amount kept as a
 * string.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashFlowLine(
    val label: String = "",
    val type: String = "IN",
    val amount: String = "0.00",
)
