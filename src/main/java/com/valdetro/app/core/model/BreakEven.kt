/*
 * Serializable break-even snapshot holding money amounts as two-decimal strings, the margin as a
 * Double, and a reached flag.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, decoding accepts input that leaves any field out.
 */
@Serializable
data class BreakEven(
    val breakEvenRevenue: String = "0.00",
    val fixedCosts: String = "0.00",
    val marginPercent: Double = 0.0,
    val currentRevenue: String = "0.00",
    val reached: Boolean = false,
)
