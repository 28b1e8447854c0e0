/*
 * Serializable dated revenue and profit point, with amounts as strings that default to zero when
 * absent.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TrendPoint(
    val date: String = "",
    val revenue: String = "0.00",
    val profit: String = "0.00",
)
