package com.valdetro.app.ui.screens.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.ProgressBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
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
    val periods = listOf(t.last7, t.last30, t.last90, t.custom)
    // Index into periods matching the currently loaded report range; anything else is "custom".
    var period by remember {
        mutableStateOf(
            when (state.reportDays) {
                7 -> 0
                30 -> 1
                90 -> 2
                else -> 3
            }
        )
    }
    var customOpen by remember { mutableStateOf(false) }
    var customFrom by remember { mutableStateOf("") }
    var customTo by remember { mutableStateOf("") }

    // This check comes before the LaunchedEffect. A user without report access returns early and
    // never triggers loadReports.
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

    val d = state.dashboard
    val p: ProfitReport? = state.reportProfit

    // Keyed on Unit, so this reloads with the stored reportDays once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) { state.loadReports(state.reportDays) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content is capped at 760dp and centred by the outer column, so wide screens don't
        // stretch the cards.
        Column(Modifier.widthIn(max = 760.dp).fillMaxWidth()) {
            MbTopBar(
                title = t.reports,
                subtitle = Dates.monthYearFor(Dates.now(), state.lang),
                trailing = { MbIconView(MbIcon.Filter, size = 20.dp, tint = c.textSecondary) }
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
                            // The last pill only opens the dialog. period is not changed here, so
                            // the previous pill stays highlighted.
                            if (i == periods.lastIndex) {
                                customOpen = true
                            } else {
                                period = i
                                // This must stay in step with the reportDays-to-index mapping
                                // above. Indexes 0, 1 and 2 map to 7, 30 and 90 days.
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
                    // The loaded profit report's figure is used first. The dashboard's month
                    // figure is the fallback when no report is loaded. The other summary values
                    // follow the same order.
                    Text(
                        "TZS ${Money.format(Money.parse(p?.revenue ?: d?.month?.revenue), 0)}",
                        color = Color.White, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    Spacer(Modifier.height(4.dp))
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
                // The series is always the dashboard's last 14 days, whatever the selected period.
                // Only the label passed to the chart follows the chosen pill.
                val pts = d?.salesLast14 ?: emptyList()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        t.incomeTrend, color = c.textPrimary, modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium
                    )
                    BarChart(
                        pts, periodLabel = periods[period],
                        bars = { point -> point.revenue },
                        modifier = Modifier.fillMaxWidth(), height = 194.dp
                    )
                }
            }

            Spacer(Modifier.height(20.dp))
            // ── Cash flow ──
            val cf = state.cashFlow
            SectionHeader(t.cashFlow, modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(10.dp))
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                // With no cash-flow data the card shows the empty title instead of a bar.
                if (cf == null) Text(t.emptyTitle, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                else {
                    val inflow = Money.parse(cf.inflow)
                    val outflow = Money.parse(cf.outflow)
                    // The floor of 1.0 keeps the division defined when both flows are zero; the
                    // bar is then empty. For example, inflow 300 and outflow 100 give tot 400 and
                    // a fill of 0.75.
                    val tot = (inflow + outflow).coerceAtLeast(1.0)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.fillMaxWidth().height(11.dp).clip(CircleShape).background(c.surface2)) {
                            Box(
                                Modifier.fillMaxWidth((inflow / tot).toFloat()).height(11.dp)
                                    .background(Brush.horizontalGradient(listOf(c.success, c.primarySoft)))
                            )
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(9.dp).clip(CircleShape).background(c.success))
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "${t.inflow}  TZS ${Money.formatShort(inflow)}", color = c.textSecondary,
                            modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelMedium
                        )
                        // The outflow dot uses the track colour, so it matches the unfilled part
                        // of the bar above.
                        Box(Modifier.size(9.dp).clip(CircleShape).background(c.surface2))
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "${t.outflow}  TZS ${Money.formatShort(outflow)}", color = c.textSecondary,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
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
                    // Bars are scaled against the largest revenue in the whole list, not just the
                    // five shown. A maximum of zero or below falls back to 1.0 so the division
                    // stays defined.
                    val max = products.maxOf { Money.parse(it.revenue) }.takeIf { it > 0 } ?: 1.0
                    // Only the first five entries are drawn, in list order. The rank badge is
                    // their position plus one.
                    products.take(5).forEachIndexed { i, p2 ->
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
                                    p2.name, color = c.textPrimary, overflow = TextOverflow.Ellipsis, maxLines = 1,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                Spacer(Modifier.height(5.dp))
                                ProgressBar(
                                    (Money.parse(p2.revenue) / max).toFloat().coerceIn(0.04f, 1f), height = 5.dp,
                                    color = if (i == 0) c.success else c.primary
                                )
                            }
                            Spacer(Modifier.width(10.dp))
                            Text(
                                Money.formatShort(Money.parse(p2.revenue)), color = c.textSecondary,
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
                    // Only the first four customers are listed.
                    customers.take(4).forEach { cu ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(36.dp).clip(CircleShape).background(c.successBg),
                                contentAlignment = Alignment.Center
                            ) {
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
                // Excel and CSV export the "sales" dataset, while JSON exports "all".
                ExportTile(MbIcon.Download, "Excel", Modifier.weight(1f)) { state.exportData("sales", "xlsx") }
                ExportTile(MbIcon.Doc, "CSV", Modifier.weight(1f)) { state.exportData("sales", "csv") }
                ExportTile(MbIcon.Send, "JSON", Modifier.weight(1f)) { state.exportData("all", "json") }
            }
            Spacer(Modifier.height(30.dp))
        }
    }

    // ── Custom-range dialog ──
    if (customOpen) {
        // A tap on the dimmed backdrop closes the dialog without loading anything.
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
                            // The inputs are trimmed, so stray spaces around a pasted date don't
                            // fail the check.
                            val f = customFrom.trim(); val to = customTo.trim()
                            // Comparing the strings is valid only because both are in YYYY-MM-DD
                            // form. There, string order matches date order. Equal dates give a
                            // one-day range. Invalid input leaves the dialog open and loads
                            // nothing.
                            if (isDate(f) && isDate(to) && f <= to) {
                                // Passing last = null asks for the explicit from/to range instead
                                // of a day count.
                                customOpen = false; state.loadReports(last = null, from = f, to = to)
                            }
                        },
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
