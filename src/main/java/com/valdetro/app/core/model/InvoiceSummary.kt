package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Invoice status counters. All money fields are decimal strings.
 */
@Serializable
data class InvoiceSummary(
    val count: Int = 0,
    val outstanding: String = "0.00",
    val overdue: String = "0.00",
    val paid: String = "0.00",
    val draft: Int = 0,
)
