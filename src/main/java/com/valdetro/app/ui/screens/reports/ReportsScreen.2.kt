package com.valdetro.app.ui.screens.reports

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BarChart
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.model.Dashboard
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money

private fun periodValue(period: MutableState<Int>) = period.value
private fun setPeriodValue(period: MutableState<Int>, i: Int) { period.value = i }
private fun customOpenValue(customOpen: MutableState<Boolean>) = customOpen.value
private fun setCustomOpenValue(customOpen: MutableState<Boolean>, b: Boolean) { customOpen.value = b }
private fun customFromValue(customFrom: MutableState<String>) = customFrom.value
private fun setCustomFromValue(customFrom: MutableState<String>, s: String) { customFrom.value = s }
private fun customToValue(customTo: MutableState<String>) = customTo.value
private fun setCustomToValue(customTo: MutableState<String>, s: String) { customTo.value = s }

private fun onPeriodSelected(
    i: Int,
    state: AppState,
    period: MutableState<Int>,
    customFrom: MutableState<String>,
    customTo: MutableState<String>,
    customOpen: MutableState<Boolean>,
) {
    setPeriodValue(period, i)
    // Indices 0–2 load fixed spans; any other index loads nothing and instead prefills a range
    // from 29 days ago to today (30 days counting both ends), then opens the custom picker.
    when (i) {
        0 -> state.loadReports(7)
        1 -> state.loadReports(30)
        2 -> state.loadReports(90)
        else -> {
            // 29 days in milliseconds
            setCustomFromValue(customFrom, Dates.isoDate(Dates.now() - 29L * 24 * 60 * 60 * 1000))
            setCustomToValue(customTo, Dates.isoDate(Dates.now()))
            setCustomOpenValue(customOpen, true)
        }
    }
}

@Composable
private fun ColumnScope.WeeklySalesSection(
    t: Strings,
    periods: List<String>,
    state: AppState,
    dashboard: Dashboard?,
    period: MutableState<Int>,
) {
    // periods is indexed directly, so period must stay within its bounds or this throws.
    SectionHeader(
        t.weekSales,
        trailing = periods[periodValue(period)],
    )
    Spacer(Modifier.height(14.dp))
    val cf = state.cashFlow?.daily.orEmpty()
    val last14 = cf.takeLast(14)
    // Cash-flow days take priority whenever any exist; the dashboard trend is only a fallback.
    // Both branches build values and labels from one list, so their lengths match.
    val values = if (last14.isNotEmpty()) last14.map { Money.parse(it.`in`) } else
        dashboard?.trend?.map { Money.parse(it.revenue) }.orEmpty()
    // Keeps the last two characters of each date string.
    val labels = if (last14.isNotEmpty()) last14.map { it.date.takeLast(2) } else
        dashboard?.trend?.mapIndexed { i, _ -> Dates.dayNameFor(i, state.lang) }.orEmpty()
    BarChart(values = values, labels = labels, height = 130.dp)
}
