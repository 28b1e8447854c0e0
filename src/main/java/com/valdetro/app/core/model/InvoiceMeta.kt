package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Meta block of an invoice list. `outstanding` is a decimal string.
 */
@Serializable
data class InvoiceMeta(
    val count: Int = 0,
    val outstanding: String = "0.00",
    val overdue: Int = 0,
)
