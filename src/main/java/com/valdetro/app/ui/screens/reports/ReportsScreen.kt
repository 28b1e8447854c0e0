/*
 * Draws the reports screen from the shared AppState: a permission gate, a period selector, income
 * and profit cards, expense and net stats, a daily bar chart, cash flow, top products and
 * customers, and export tiles. Each summary figure is taken from the loaded profit report when
 * present and from the dashboard's month totals otherwise. The 7, 30 and 90 day pills call
 * state.loadReports, while the custom pill opens an in-screen dialog whose checked from/to strings
 * go to state.loadReportsRange. Local remembered state holds only the selected pill index, the
 * dialog flag and the two typed dates; every figure shown is read back from AppState on
 * recomposition.
 */
package com.valdetro.app.ui.screens.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.BarChart
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbPalette
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.MoneyCompact
import com.valdetro.app.core.design.ProgressBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.model.CashFlow
import com.valdetro.app.core.model.Dashboard
import com.valdetro.app.core.model.ProfitReport
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money

/**
 * Reports screen: period selector, income/profit summary, cash flow, top products,
 * top customers, export tiles and the custom date-range dialog.
 */
@Composable
fun ReportsScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // The order here is relied on elsewhere: indices 0 to 2 map to 7, 30 and 90 days in both the
    // initial mapping and the pill handler, and the last index is treated as the custom range.
    val periods = listOf(t.last7, t.last30, t.last90, t.custom)
    // Index into periods matching the currently loaded report range; anything else is "custom".
    var period by remember {
        // remember has no key, so reportDays is mapped to a pill only on first composition; after
        // that only pill clicks and the dialog's save change it. For example, a stored range of 14
        // days starts on index 3, the custom pill.
        mutableStateOf(
            when (state.reportDays) {
                7 -> 0
                30 -> 1
                90 -> 2
                else -> 3
            }
        )
    }
    // The dialog flag and the typed dates are remembered for the screen's lifetime, so the text
    // fields keep what was typed when the dialog is closed and reopened.
    var customOpen by remember { mutableStateOf(false) }
    var customFrom by remember { mutableStateOf("") }
    var customTo by remember { mutableStateOf("") }

    // Without report access the screen shows only the lock message and returns, so nothing below
    // it runs, including the LaunchedEffect that loads report data.
    if (!state.canSeeReports) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            MbTopBar(title = t.reports)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.padding(30.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier.size(76.dp).clip(CircleShape).background(c.surface2),
                        contentAlignment = Alignment.Center
                    ) { MbIconView(MbIcon.Lock, size = 34.dp, tint = c.textMuted) }
                    Spacer(Modifier.height(16.dp))
                    Text(
                        t.reportForbidden, color = c.textPrimary,
                        textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        t.reportForbiddenBody, color = c.textMuted,
                        textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
        return
    }

    // Both values can be null before data arrives, which is why every figure below uses an elvis
    // chain with a final fallback.
    val d = state.dashboard
    val p: ProfitReport? = state.reportProfit

    // With a Unit key this runs once each time the screen enters composition and reloads the range
    // already held in state; later period changes call loadReports directly from the click
    // handlers instead of restarting this effect.
    LaunchedEffect(Unit) { state.loadReports(state.reportDays) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Caps content at 760dp wide; the outer column's centered alignment keeps it in the middle
        // on wide screens.
        Column(Modifier.widthIn(max = 760.dp).fillMaxWidth()) {
            MbTopBar(
                title = t.reports,
                subtitle = Dates.monthYearFor(Dates.now(), state.lang),
                actions = { MbIconView(MbIcon.Filter, size = 20.dp, tint = c.textSecondary) }
            )

            // ── Period ──
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(start = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                periods.forEachIndexed { i, lbl ->
                    StatusPill(
                        lbl, if (period == i) BadgeTone.Brand else BadgeTone.Neutral,
                        Modifier.clickable {
                            // The custom pill only opens the dialog and leaves period unchanged,
                            // so if the dialog is cancelled the highlighted pill still matches the
                            // data already loaded.
                            if (i == periods.lastIndex) {
                                customOpen = true
                            } else {
                                period = i
                                // Index 3 is handled above, so the else branch here only ever sees
                                // index 2, which loads 90 days.
                                state.loadReports(
                                    when (i) {
                                        0 -> 7
                                        1 -> 30
                                        else -> 90
                                    }
                                )
                            }
                        }
                    )
                }
            }

            Spacer(Modifier.height(14.dp))
            // ── Summary + net ──
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    Modifier.weight(1f).clip(RoundedCornerShape(18.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFF0B37A1), Color(0xFF0269E9))))
                        .padding(16.dp)
                ) {
                    Text(
                        t.income, color = Color.White.copy(alpha = .75f),
                        style = MaterialTheme.typography.labelSmall
                    )
                    Spacer(Modifier.height(6.dp))
                    // Revenue comes from the profit report, else from the dashboard's month, and
                    // is formatted with zero decimals behind a TZS prefix.
                    Text(
                        "TZS ${Money.format(Money.parse(p?.revenue ?: d?.month?.revenue), 0)}",
                        color = Color.White, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    Spacer(Modifier.height(4.dp))
                    // Sale count falls back from the report's sales totals to the dashboard month
                    // count and finally to 0.
                    Text(
                        "${state.reportSales?.totals?.count ?: d?.month?.salesCount ?: 0} ${t.sales.lowercase()}",
                        color = Color.White.copy(alpha = .7f),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Column(
                    Modifier.weight(1f).clip(RoundedCornerShape(18.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFF16A760), Color(0xFF0A9CBF))))
                        .padding(16.dp)
                ) {
                    Text(
                        t.profit, color = Color.White.copy(alpha = .78f),
                        style = MaterialTheme.typography.labelSmall
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "TZS ${Money.format(Money.parse(p?.grossProfit ?: d?.month?.profit), 0)}",
                        color = Color.White, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    Spacer(Modifier.height(4.dp))
                    // Margin is shown with one decimal, and as 0.0 when neither the profit report
                    // nor the dashboard supplies one.
                    Text(
                        "${t.marginLabel} ${Money.format(p?.marginPercent ?: d?.month?.marginPercent ?: 0.0, 1)}%",
                        color = Color.White.copy(alpha = .75f),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            Spacer(Modifier.height(12.dp))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Expenses and net use the same order as the cards above: profit report first,
                // dashboard month second.
                MiniStat(
                    t.expenses, Money.parse(p?.expenses ?: d?.month?.expenses),
                    MbIcon.Wallet, c.warning, Modifier.weight(1f)
                )
                MiniStat(
                    t.net, Money.parse(p?.netProfit ?: d?.month?.netProfit),
                    MbIcon.TrendingUp, c.success, Modifier.weight(1f)
                )
            }

            Spacer(Modifier.height(20.dp))
            // ── Trend ──
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                // The current pill index is passed so the chart header can show that pill's label.
                WeeklySalesSection(t, periods, state, d, period)
            }

            Spacer(Modifier.height(20.dp))
            // ── Cash flow ──
            val cf = state.cashFlow
            SectionHeader(t.cashFlow, modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(10.dp))
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                // Until a cash flow has loaded the card shows the empty-state title instead of the
                // breakdown.
                if (cf == null) Text(t.emptyTitle, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                else CashFlowContent(cf, c, t)
            }

            Spacer(Modifier.height(20.dp))
            // ── Top products ──
            SectionHeader(t.topProducts, modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(10.dp))
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                val products = state.topProducts
                if (products.isEmpty()) {
                    Text(t.emptyTitle, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                } else {
                    // The maximum is taken over every product, not only the five shown; takeIf
                    // plus the 1.0 fallback keeps the divisor positive when all revenues are zero
                    // or negative.
                    val max = products.maxOf { Money.parse(it.revenue) }.takeIf { it > 0 } ?: 1.0
                    // Rows are ranked from 1 in list order, and the first row's bar uses the
                    // success color to stand out.
                    products.take(5).forEachIndexed { i, product ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(26.dp).clip(CircleShape).background(c.primary.copy(alpha = .1f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    "${i + 1}", color = c.primary,
                                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                                )
                            }
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text(
                                    product.name, color = c.textPrimary, overflow = TextOverflow.Ellipsis, maxLines = 1,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                Spacer(Modifier.height(5.dp))
                                // Bars are scaled to the top revenue and held at a minimum of 0.04
                                // so that small values stay visible: with a top of 500,000, a
                                // revenue of 10,000 gives 0.02, which is raised to 0.04.
                                ProgressBar(
                                    (Money.parse(product.revenue) / max).toFloat().coerceIn(0.04f, 1f), height = 5.dp,
                                    color = if (i == 0) c.success else c.primary
                                )
                            }
                            Spacer(Modifier.width(10.dp))
                            Text(
                                Money.formatShort(Money.parse(product.revenue)), color = c.textSecondary,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // ── Top customers ──
            SectionHeader(t.topCustomers, modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(10.dp))
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                val customers = state.topCustomers
                if (customers.isEmpty()) {
                    Text(t.emptyTitle, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                } else {
                    // At most four customers are listed, in the order state.topCustomers gives
                    // them.
                    customers.take(4).forEach { cu ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(36.dp).clip(CircleShape).background(c.successBg),
                                contentAlignment = Alignment.Center
                            ) {
                                // Initials take the first letter of each space-separated word,
                                // capped at two: "blue sky shop" gives "BS". Empty pieces from
                                // doubled spaces have no first character, so mapNotNull drops
                                // them.
                                Text(
                                    cu.name.split(" ").mapNotNull { it.firstOrNull()?.uppercase() }.take(2).joinToString(""),
                                    color = c.successText(), style = MaterialTheme.typography.labelMedium
                                )
                            }
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text(cu.name, color = c.textPrimary, style = MaterialTheme.typography.titleMedium)
                                Text(
                                    "${cu.orders} ${t.sales.lowercase()}", color = c.textMuted,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            Text(
                                "TZS ${Money.formatShort(Money.parse(cu.revenue))}", color = c.textPrimary,
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            SectionHeader(t.analytics, modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(10.dp))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Excel and CSV ask for the "sales" dataset, while JSON asks for "all".
                ExportTile(MbIcon.Download, "Excel", Modifier.weight(1f)) { state.exportData("sales", "xlsx") }
                ExportTile(MbIcon.Doc, "CSV", Modifier.weight(1f)) { state.exportData("sales", "csv") }
                ExportTile(MbIcon.Send, "JSON", Modifier.weight(1f)) { state.exportData("all", "json") }
            }
            Spacer(Modifier.height(30.dp))
        }
    }

    // ── Custom-range dialog ──
    if (customOpen) {
        // A tap on the dimmed backdrop closes the dialog without loading anything; the typed dates
        // are kept for next time.
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = .45f)).clickable { customOpen = false },
            contentAlignment = Alignment.Center
        ) {
            Column(
                Modifier.padding(24.dp).clip(RoundedCornerShape(20.dp)).background(c.surface)
                    .clickable(enabled = false, onClick = {}).padding(18.dp)
            ) {
                Text(t.custom, color = c.textPrimary, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(12.dp))
                MbTextField(customFrom, { customFrom = it }, "${t.dateFrom} (YYYY-MM-DD)")
                Spacer(Modifier.height(10.dp))
                MbTextField(customTo, { customTo = it }, "${t.dateTo} (YYYY-MM-DD)")
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    MbButton(t.cancel, { customOpen = false }, Modifier.weight(1f), MbButtonStyle.Ghost)
                    MbButton(
                        t.save, {
                            // Input is trimmed first, so stray spaces around a date do not fail
                            // the pattern check.
                            val f = customFrom.trim(); val to = customTo.trim()
                            // Plain string comparison orders these dates correctly because the
                            // pattern forces fixed-width, zero-padded fields; equal dates pass as
                            // a one-day range. Anything invalid does nothing and leaves the dialog
                            // open without a message.
                            if (isDate(f) && isDate(to) && f <= to) {
                                // Setting period to the last index highlights the custom pill once
                                // a range has been accepted.
                                customOpen = false; period = periods.lastIndex; state.loadReportsRange(f, to)
                            }
                        },
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

// A date typed as YYYY-MM-DD, the only form the range dialog sends.
private fun isDate(s: String): Boolean = Regex("""\d{4}-(0[1-9]|1[0-2])-(0[1-9]|[12]\d|3[01])""").matches(s)

/**
 * Header and bar chart for the trend card. The chart prefers the last 14 daily cash-flow entries,
 * plotting their inflow labelled by day of month, and otherwise plots the dashboard trend's
 * revenue labelled with day names from its position. The header's trailing text is the label of
 * the selected period pill.
 */
@Composable
private fun ColumnScope.WeeklySalesSection(
    t: Strings,
    periods: List<String>,
    state: AppState,
    dashboard: Dashboard?,
    period: Int,
) {
    SectionHeader(
        t.weekSales,
        trailing = periods[period],
    )
    Spacer(Modifier.height(14.dp))
    val cf = state.cashFlow?.daily.orEmpty()
    // takeLast keeps the most recent 14 entries and returns the whole list when it holds fewer.
    val last14 = cf.takeLast(14)
    val values = if (last14.isNotEmpty()) last14.map { Money.parse(it.`in`) } else
        dashboard?.trend?.map { Money.parse(it.revenue) }.orEmpty()
    // takeLast(2) on a YYYY-MM-DD date keeps the day of month, so a date ending in -09 is labelled
    // 09.
    val labels = if (last14.isNotEmpty()) last14.map { it.date.takeLast(2) } else
        dashboard?.trend?.mapIndexed { i, _ -> Dates.dayNameFor(i, state.lang) }.orEmpty()
    BarChart(values = values, labels = labels, height = 130.dp)
}

// Cash-flow summary block of the reports screen: the in and out totals, the net
// figure with its progress bar, and the first breakdown rows.
@Composable
private fun ColumnScope.CashFlowContent(flow: CashFlow?, c: MbPalette, t: Strings) {
    // In, out and net sit in one row; the first two columns share the spare width equally and net
    // hugs the end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(t.inLabel, color = c.successText(), style = MaterialTheme.typography.labelSmall)
            Text("TZS ${Money.formatShort(Money.parse(flow?.inflow))}", color = c.textPrimary, style = MaterialTheme.typography.titleLarge)
        }
        Column(Modifier.weight(1f)) {
            Text(t.outLabel, color = c.dangerText(), style = MaterialTheme.typography.labelSmall)
            Text("TZS ${Money.formatShort(Money.parse(flow?.outflow))}", color = c.textPrimary, style = MaterialTheme.typography.titleLarge)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(t.net, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
            MoneyCompact(Money.parse(flow?.net), style = MaterialTheme.typography.titleLarge, color = c.successText())
        }
    }
    Spacer(Modifier.height(12.dp))
    // Inflow is held at 1.0 or more so the division below never divides by zero.
    val inflow = Money.parse(flow?.inflow).coerceAtLeast(1.0)
    // The bar shows net as a share of inflow, clamped to 0..1: inflow 200,000 with net 50,000
    // gives 0.25, and a negative net gives an empty bar.
    val netPct = (Money.parse(flow?.net) / inflow).toFloat().coerceIn(0f, 1f)
    ProgressBar(progress = netPct, color = c.success, height = 7.dp)
    Spacer(Modifier.height(14.dp))
    // A null flow or breakdown draws no rows; otherwise at most the first four rows are drawn.
    flow?.breakdown?.take(4)?.forEach { row ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only a type of exactly "IN" is drawn as income; any other value gets the danger
            // color, a minus sign and danger text.
            Box(Modifier.size(6.dp).clip(CircleShape).background(if (row.type == "IN") c.success else c.danger))
            Spacer(Modifier.width(8.dp))
            Text(row.label, style = MaterialTheme.typography.bodySmall, color = c.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Text(
                "${if (row.type == "IN") "+" else "−"} ${Money.formatShort(Money.parse(row.amount))}",
                style = MaterialTheme.typography.labelMedium, color = if (row.type == "IN") c.successText() else c.dangerText()
            )
        }
    }
}


/**
 * Small card with an uppercased, letter-spaced label next to a tinted icon, and the value drawn by
 * MoneyCompact underneath.
 */
@Composable
private fun MiniStat(label: String, value: Double, icon: MbIcon, tint: Color, modifier: Modifier = Modifier) {
    val c = MbTheme.colors
    MbCard(modifier, radius = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MbIconView(icon, 15.dp, tint)
            Spacer(Modifier.width(6.dp))
            Text(label.uppercase(), color = c.textMuted,
                style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.5.sp))
        }
        Spacer(Modifier.height(8.dp))
        MoneyCompact(value, style = MaterialTheme.typography.titleLarge)
    }
}

// A clipped, clickable column that holds an icon and a label.
@Composable
private fun ExportTile(icon: MbIcon, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = MbTheme.colors
    // Clip comes before background and clickable so the fill and the press ripple stay inside the
    // rounded shape, and padding comes after clickable so the whole tile, padding included, takes
    // taps.
    Column(modifier = modifier.clip(shape = RoundedCornerShape(14.dp)).background(color = c.surface).clickable(onClick = onClick).padding(vertical = 14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        MbIconView(icon, 20.dp, c.primary)
        Spacer(modifier = Modifier.height(6.dp))
        Text(label, color = c.textSecondary, style = MaterialTheme.typography.labelMedium)
    }
}

// Accessors for the screen's period and custom-range state, and the pill handler that prefills a
// 30-day range; the screen reads its state directly.
private fun periodValue(period: MutableState<Int>) = period.value
private fun setPeriodValue(period: MutableState<Int>, i: Int) { period.value = i }
private fun customOpenValue(customOpen: MutableState<Boolean>) = customOpen.value
private fun setCustomOpenValue(customOpen: MutableState<Boolean>, b: Boolean) { customOpen.value = b }
private fun customFromValue(customFrom: MutableState<String>) = customFrom.value
private fun setCustomFromValue(customFrom: MutableState<String>, s: String) { customFrom.value = s }
private fun customToValue(customTo: MutableState<String>) = customTo.value
private fun setCustomToValue(customTo: MutableState<String>, s: String) { customTo.value = s }

/**
 * Stores the chosen index and then either loads 7, 30 or 90 days, or, for any other index,
 * prefills the custom fields with a range running from 29 days ago to today and opens the dialog.
 */
private fun onPeriodSelected(
    i: Int,
    state: AppState,
    period: MutableState<Int>,
    customFrom: MutableState<String>,
    customTo: MutableState<String>,
    customOpen: MutableState<Boolean>,
) {
    // The index is stored before branching, so a custom choice is marked as selected before any
    // range has been entered.
    setPeriodValue(period, i)
    // For the custom branch, 29L * 24 * 60 * 60 * 1000 is 2,505,600,000 ms; the L keeps the
    // product in Long, since the value exceeds Int's maximum.
    when (i) {
        0 -> state.loadReports(7)
        1 -> state.loadReports(30)
        2 -> state.loadReports(90)
        else -> {
            // 29 days in milliseconds
            setCustomFromValue(customFrom, Dates.isoDate(Dates.now() - 29L * 24 * 60 * 60 * 1000))
            // Today's date as the end, together with the start 29 days earlier, prefills a 30-day
            // range counting both ends.
            setCustomToValue(customTo, Dates.isoDate(Dates.now()))
            setCustomOpenValue(customOpen, true)
        }
    }
}
