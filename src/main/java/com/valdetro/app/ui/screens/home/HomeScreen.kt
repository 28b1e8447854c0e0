/*
 * Builds the home dashboard from one AppState: the dashboard payload, missions, products, shops,
 * counts and strings are read at the top, turned into a few derived values, and laid out in one
 * scrolling column. Every tap is forwarded to the state through navigate(Page…), selectTab,
 * selectShop or completeMission, so the screen keeps no state of its own apart from scroll
 * positions. While the dashboard is null, counts fall back to zero, money figures get whatever
 * Money.parse returns for null, and the chart and recent-activity sections stay hidden. Three
 * private helpers draw the figure cards, quick-action tiles and alert rows.
 */
package com.valdetro.app.ui.screens.home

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.data.Tab
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.BarChart
import com.valdetro.app.core.design.EmptyState
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconButton
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money

/**
 * Home: greeting, shop switch, today's figures from the dashboard, quick actions, the week's
 * sales, alerts, today's mission, recent activity and pending sync.
 */
@Composable
fun HomeScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // d is null until a dashboard is loaded; every read below goes through ?. with a fallback for
    // that case.
    val d = state.dashboard
    // Hours since local midnight (the app's day starts at Dates.startOfDay).
    val hour = ((Dates.now() - Dates.startOfDay()) / 3_600_000L).toInt()
    // Integer division truncates, so 14:30 (52,200,000 ms after midnight) gives 14 and picks the
    // afternoon greeting, while 17:00 and later picks the evening one.
    val greeting = when {
        hour < 12 -> t.greetingMorning
        hour < 17 -> t.greetingAfternoon
        else -> t.greetingEvening
    }
    // Only the text before the first space is used; a name with no space is taken whole, and a
    // blank name leaves the title as the bare greeting with no comma.
    val firstName = state.userName.substringBefore(' ')
    // The first mission whose status is anything but "COMPLETED" is offered; null hides the
    // mission section.
    val mission = state.missions.firstOrNull { it.status != "COMPLETED" }
    val lowStock = d?.stock?.lowStock ?: 0
    // Counted from the locally loaded product list rather than from the dashboard: each product
    // with hasExpiry set adds one.
    val expiring = state.products.count { it.hasExpiry }
    // Kept as a number so the alerts card can both compare it with zero and format it as money.
    val overdue = Money.parse(d?.debts?.overdue)

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // The inner column caps content at 760dp and the outer one centres it, so wide screens get a
      // centred strip instead of stretched cards.
      Column(Modifier.widthIn(max = 760.dp).fillMaxWidth()) {
        // The subtitle joins the business and active shop names with " · ". A blank business name
        // is dropped, and distinct() collapses a shop named like the business, so "Duka" and
        // "Duka" show once. With neither name the subtitle passed is null.
        MbTopBar(
            if (firstName.isBlank()) greeting else "$greeting, $firstName",
            subtitle = listOfNotNull(state.businessName.ifBlank { null }, state.activeShop?.name).distinct().joinToString(" · ").ifBlank { null },
            actions = {
                Box {
                    MbIconButton(MbIcon.Bell, { state.navigate(Page.Notifications) }, container = c.surface2)
                    // The red count badge is drawn only while there are unread notifications,
                    // placed in the top-right corner of the bell inside the surrounding Box.
                    if (state.unreadCount > 0) {
                        Box(
                            Modifier.align(Alignment.TopEnd).size(17.dp).clip(CircleShape).background(c.danger),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                "${state.unreadCount}", color = Color.White,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                            )
                        }
                    }
                }
            },
        )
        // Demo sessions get a warning pill just under the top bar.
        if (state.isDemo) {
            StatusPill(t.demoBadge, BadgeTone.Warning, Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(10.dp))
        }

        // ── Shop switch (only with more than one shop) ──
        if (state.shops.size > 1) {
            Text(
                t.switchShop, color = c.textMuted, style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // Each shop is a pill. The one whose id matches the active shop gets the brand
                // tone. Tapping any pill, the current one included, calls selectShop.
                state.shops.forEach { shop ->
                    StatusPill(
                        shop.name,
                        if (shop.id == state.activeShop?.id) BadgeTone.Brand else BadgeTone.Neutral,
                        Modifier.clickable { state.selectShop(shop) },
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // ── Today's profit ──
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(18.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF0B37A1), Color(0xFF0269E9))))
                .padding(18.dp),
        ) {
            Text(t.profitToday, color = Color.White.copy(alpha = .75f), style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(6.dp))
            // Amounts are formatted with zero decimals and prefixed with the currency code; one
            // line with an ellipsis keeps a long figure from growing the card.
            Text(
                "TZS ${Money.format(Money.parse(d?.today?.profit), 0)}",
                color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.headlineMedium,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "${d?.today?.salesCount ?: 0} ${t.sales.lowercase()}",
                color = Color.White.copy(alpha = .7f), style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Figure(t.sales, "TZS ${Money.format(Money.parse(d?.today?.revenue), 0)}", MbIcon.TrendingUp, c.success, Modifier.weight(1f))
            Figure(t.expenses, "TZS ${Money.format(Money.parse(d?.today?.expenses), 0)}", MbIcon.Wallet, c.warning, Modifier.weight(1f))
        }
        Spacer(Modifier.height(10.dp))
        // Unlike the first row, these cards pass an onClick, so Figure makes them tappable. The
        // debts card shows oweMe, the amount owed to the business, not iOwe.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Figure(t.debts, "TZS ${Money.format(Money.parse(d?.debts?.oweMe), 0)}", MbIcon.Coins, c.danger, Modifier.weight(1f)) {
                state.navigate(Page.Debts)
            }
            Figure(t.products, "${d?.stock?.products ?: 0}", MbIcon.Box, c.info, Modifier.weight(1f)) {
                state.navigate(Page.Products)
            }
        }

        // ── Quick actions ──
        Spacer(Modifier.height(20.dp))
        SectionHeader(t.quickActions, Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        // Four tiles share the width equally. Sell switches the bottom tab, while the other three
        // open form pages on top.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            QuickAction(t.tabSell, MbIcon.Cart, Modifier.weight(1f)) { state.selectTab(Tab.Sell) }
            QuickAction(t.productCreate, MbIcon.Box, Modifier.weight(1f)) { state.navigate(Page.ProductForm) }
            QuickAction(t.addExpense, MbIcon.Wallet, Modifier.weight(1f)) { state.navigate(Page.ExpenseForm) }
            QuickAction(t.addDebt, MbIcon.Coins, Modifier.weight(1f)) { state.navigate(Page.DebtForm) }
        }

        // ── A business with no sales yet gets the first-sale prompt instead of the chart ──
        if (d != null && d.recentSales.isEmpty()) {
            Spacer(Modifier.height(12.dp))
            // This branch needs a loaded dashboard with no recent sales, and it is checked before
            // the trend. So a new business sees the prompt even if trend points exist, and a null
            // dashboard shows neither block.
            EmptyState(
                MbIcon.Store, t.emptyHomeTitle, t.emptyHomeBody,
                ctaLabel = t.emptyHomeAction, onCta = { state.selectTab(Tab.Sell) },
            )
        } else if (d != null && d.trend.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text(t.salesWeek, color = c.textPrimary, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(12.dp))
                // Only the last seven trend points are drawn. Each bar label is the last two
                // characters of the point's date string, and each height is its parsed revenue,
                // scaled by BarChart against the week's largest value.
                val week = d.trend.takeLast(7)
                BarChart(week.map { Money.parse(it.revenue) }, week.map { it.date.takeLast(2) }, height = 110.dp)
            }
        }

        // ── Alerts ──
        Spacer(Modifier.height(20.dp))
        SectionHeader(t.alerts, Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // The all-clear row shows only when both counts are zero and the overdue sum is not
            // positive. Otherwise each positive value gets its own row, so one to three rows can
            // appear.
            if (lowStock == 0 && expiring == 0 && overdue <= 0) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    MbIconView(MbIcon.Check, 18.dp, c.success)
                    Spacer(Modifier.width(10.dp))
                    Text(t.noAlerts, color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                if (lowStock > 0) AlertRow(MbIcon.Box, t.lowStock, "$lowStock", c.warning) { state.navigate(Page.Products) }
                if (expiring > 0) AlertRow(MbIcon.Clock, t.expiringSoon, "$expiring", c.warning) { state.navigate(Page.Products) }
                // Overdue debt is shown as a money amount in the danger colour rather than as a
                // count.
                if (overdue > 0) AlertRow(MbIcon.Warning, t.overdueDebs, "TZS ${Money.format(overdue, 0)}", c.danger) {
                    state.navigate(Page.Debts)
                }
            }
        }

        // ── Today's mission ──
        if (mission != null) {
            Spacer(Modifier.height(20.dp))
            SectionHeader(t.missionToday, Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(8.dp))
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    MbIconView(MbIcon.Target, 22.dp, c.primary)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(mission.title, color = c.textPrimary, style = MaterialTheme.typography.titleMedium)
                        // The description is optional. The reward pill stays at the right edge
                        // because the text column takes the remaining weight.
                        mission.description?.let {
                            Text(it, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    StatusPill("+${mission.coinsReward} ${t.coins}", BadgeTone.Success)
                }
                Spacer(Modifier.height(10.dp))
                // Done hands the mission to completeMission. The card changes only when the
                // state's mission list stops yielding this one as the first non-completed mission.
                MbButton(t.done, { state.completeMission(mission) }, style = MbButtonStyle.Secondary, fullWidth = true)
            }
        }

        // ── Recent activity ──
        if (!d?.recentSales.isNullOrEmpty()) {
            Spacer(Modifier.height(20.dp))
            SectionHeader(t.recentActivity, Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(8.dp))
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                // Each recent sale shows its first item name, falling back to the receipt number
                // when firstItem is null. The receipt number and item count sit beneath it, and
                // the total is on the right.
                d?.recentSales?.forEach { s ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        MbIconView(MbIcon.Receipt, 18.dp, c.textSecondary)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                s.firstItem ?: s.receiptNo, color = c.textPrimary, maxLines = 1,
                                overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                "${s.receiptNo} · ${s.itemCount} ${t.products.lowercase()}",
                                color = c.textMuted, style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        Text("TZS ${Money.format(Money.parse(s.total), 0)}", color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
                    }
                }
            }
        }

        // ── Pending sync ──
        if (state.pendingSync > 0) {
            Spacer(Modifier.height(20.dp))
            // The whole card is the tap target and opens the sync issues page; the section exists
            // only while pendingSync is above zero.
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable { state.navigate(Page.SyncIssues) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    MbIconView(MbIcon.Refresh, 18.dp, c.warning)
                    Spacer(Modifier.width(10.dp))
                    Text("${state.pendingSync} ${t.syncPending}", color = c.textPrimary, modifier = Modifier.weight(1f))
                    MbIconView(MbIcon.ChevronRight, 16.dp, c.textMuted)
                }
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }
}

/**
 * Figure card: an icon and muted label above a one-line value. The modifier gets clickable only
 * when onClick is given, so cards without a handler take no taps.
 */
@Composable
private fun Figure(
    label: String, value: String, icon: MbIcon, tint: Color, modifier: Modifier, onClick: (() -> Unit)? = null,
) {
    val c = MbTheme.colors
    MbCard(if (onClick != null) modifier.clickable(onClick = onClick) else modifier, padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MbIconView(icon, 16.dp, tint)
            Spacer(Modifier.width(6.dp))
            Text(label, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
        }
        Spacer(Modifier.height(6.dp))
        Text(value, color = c.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Tile with a circled icon over a label of up to two lines. The clip comes before background and
 * clickable, so both the fill and the press highlight follow the rounded corners.
 */
@Composable
private fun QuickAction(label: String, icon: MbIcon, modifier: Modifier, onClick: () -> Unit) {
    val c = MbTheme.colors
    Column(
        modifier.clip(RoundedCornerShape(14.dp)).background(c.surface).clickable(onClick = onClick).padding(vertical = 12.dp, horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(38.dp).clip(CircleShape).background(c.surface2), contentAlignment = Alignment.Center) {
            MbIconView(icon, 19.dp, c.primary)
        }
        Spacer(Modifier.height(6.dp))
        Text(label, color = c.textSecondary, maxLines = 2, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * One alert line: icon, a label taking the remaining width, and the value in the same tint as the
 * icon. The padding is applied after clickable, so the whole row, padding included, is the tap
 * target.
 */
@Composable
private fun AlertRow(icon: MbIcon, label: String, value: String, tint: Color, onClick: () -> Unit) {
    val c = MbTheme.colors
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MbIconView(icon, 18.dp, tint)
        Spacer(Modifier.width(10.dp))
        Text(label, color = c.textPrimary, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(value, color = tint, style = MaterialTheme.typography.titleSmall)
    }
}
