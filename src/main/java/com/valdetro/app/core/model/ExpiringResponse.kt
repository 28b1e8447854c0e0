/*
 * Serializable report of expiring products with summary counts, defaulting to a 30-day window and
 * no results.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults fill any field missing from decoded input; atRiskValue stays text, not a number.
 */
@Serializable
data class ExpiringResponse(
    val days: Int = 30,
    val total: Int = 0,
    val expired: Int = 0,
    val critical: Int = 0,
    val atRiskValue: String = "0.00",
    val data: List<ExpiringProduct> = emptyList()
)
