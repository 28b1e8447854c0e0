/*
 * Bundles period, debt and stock totals with trend points and recent sales into one serializable
 * value.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills in absent keys and Dashboard() gives an empty
 * snapshot.
 */
@Serializable
data class Dashboard(
    val today: PeriodTotals = PeriodTotals(),
    val month: PeriodTotals = PeriodTotals(),
    val debts: DebtTotals = DebtTotals(),
    val stock: StockTotals = StockTotals(),
    val trend: List<TrendPoint> = emptyList(),
    val recentSales: List<RecentSale> = emptyList(),
)
