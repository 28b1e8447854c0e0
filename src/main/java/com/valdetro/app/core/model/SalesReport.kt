/*
 * Wraps sales totals in a serializable report, defaulting to a fresh SalesTotals.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SalesReport(val totals: SalesTotals = SalesTotals())
