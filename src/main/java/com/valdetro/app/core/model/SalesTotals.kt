package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

// Monetary fields remain strings.
@Serializable
data class SalesTotals(
    val count: Int = 0,
    val revenue: String = "0.00",
    val profit: String = "0.00",
    val averageSale: String = "0.00",
)
