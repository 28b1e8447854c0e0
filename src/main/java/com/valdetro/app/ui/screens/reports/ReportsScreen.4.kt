package com.valdetro.app.ui.screens.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MoneyCompact

@Composable
fun ReportsScreen(state: AppState, onBack: () -> Unit, onRecord: () -> Unit) {
    val t = LocalStrings.current
    val r = state.reports

    // The dialog flag and the raw date text are held with remember, so they survive recomposition
    // but start empty again whenever this screen leaves composition.
    var customOpen by remember { mutableStateOf(false) }
    var customFrom by remember { mutableStateOf("") }
    var customTo by remember { mutableStateOf("") }

    MbScreen {
        MbScreenHeader(title = t.reports, onBack = onBack, actions = {})

        LazyColumn(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // Range row
            item {
                // The custom dates are passed in even before they are loaded, so the row can show
                // what was typed. Presets load at once, while the custom choice only opens the
                // dialog.
                RangeRow(
                    active = state.reportRange,
                    customFrom = customFrom,
                    customTo = customTo,
                    onPreset = { state.loadReportsPreset(it) },
                    onCustomOpen = { customOpen = true },
                    labelToday = t.quickToday,
                    labelWeek = t.quickWeek,
                    labelMonth = t.quickMonth,
                    labelCustom = t.customRangeTitle,
                )
            }

            // Label
            item {
                Text(state.reportLabel,
                    style = MaterialTheme.typography.titleSmall,
                    color = MbTheme.colors.text,
                    modifier = Modifier.padding(bottom = 8.dp))
            }

            // Summary grid: 4 KPIs
            item {
                Row(Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    KpiCard(label = t.revenue, value = r.totalRevenue, variant = MbCardVariant.Income, modifier = Modifier.weight(1f).fillMaxWidth())
                    KpiCard(label = t.expenses, value = r.totalExpense, variant = MbCardVariant.Expense, modifier = Modifier.weight(1f).fillMaxWidth())
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    KpiCard(label = t.netProfit, value = r.netProfit, variant = MbCardVariant.Net, modifier = Modifier.weight(1f).fillMaxWidth())
                    KpiCard(label = t.vat, value = r.vatCollected, variant = MbCardVariant.Purple, modifier = Modifier.weight(1f).fillMaxWidth())
                }
            }

            // Profit margin bar
            item {
                ProfitBar(
                    revenue = r.totalRevenue,
                    expense = r.totalExpense,
                    t = t,
                )
            }

            // Extended stats 2x2
            item {
                MbSectionTitle(t.extendedStats, modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))
            }
            item {
                Row(Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MiniStat(label = t.profitMargin, value = r.profitMargin, icon = MbIcon.Receipt, tint = MbTheme.colors.purple, modifier = Modifier.weight(1f).fillMaxWidth())
                    MiniStat(label = t.subtotal, value = r.subtotal, icon = MbIcon.Tag, tint = MbTheme.colors.text, modifier = Modifier.weight(1f).fillMaxWidth())
                }
            }
            item {
                Row(Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MiniStat(label = t.discountGiven, value = r.discountGiven, icon = MbIcon.Tag, tint = MbTheme.colors.amber, modifier = Modifier.weight(1f).fillMaxWidth())
                    MiniStat(label = t.expenseOnly, value = r.expenseOnly, icon = MbIcon.Clock, tint = MbTheme.colors.red, modifier = Modifier.weight(1f).fillMaxWidth())
                }
            }

            // Item orders
            item { Spacer(Modifier.height(8.dp)) }
            item { MbSectionTitle(t.itemOrders) }
            item { Spacer(Modifier.height(8.dp)) }

            // An empty order list yields a single text item in place of rows, keeping the section
            // title visible.
            if (r.itemOrders.isEmpty()) {
                item {
                    Text(t.errorBody,
                        color = MbTheme.colors.textMuted,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.fillMaxWidth())
                }
            } else {
                // The productId keys must be unique within the list, because LazyColumn throws on
                // duplicate keys. A repeated product would need merging before it reaches this
                // list.
                items(r.itemOrders, key = { it.productId }) { order: ItemOrderStat ->
                    ItemOrderRow(order)
                    // This spacer belongs to each keyed item, so it also follows the last row.
                    Spacer(Modifier.height(4.dp))
                }
            }
        }
    }

    // Custom date range modal
    MbExpandDialog(
        open = customOpen,
        onOpenChange = { customOpen = it },
        title = t.customRangeTitle,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(MbTheme.spacing.lg),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                MbFormInput(
                    label = t.fromDate,
                    value = customFrom,
                    onValueChange = { customFrom = it },
                    type = InputType.Date,
                )
                MbFormInput(
                    label = t.toDate,
                    value = customTo,
                    onValueChange = { customTo = it },
                    type = InputType.Date,
                )
                Spacer(Modifier.height(8.dp))
                // The custom range is loaded only from this button. The string comparison matches
                // date order only when both fields hold the same zero-padded, year-first text,
                // since it compares character by character. The length check alone does not
                // confirm that layout.
                MbButton(
                    label = t.loadReport,
                    onClick = {
                        val f = customFrom.trim()
                        val to = customTo.trim()
                        // Both dates must be 10 characters long and from must not be after to
                        if (f.length == 10 && to.length == 10 && to >= f) {
                            state.loadReportsRange(f, to)
                            // The dialog closes only after a range that passes the check has been
                            // handed to the state. Otherwise it stays open with the entered text
                            // intact.
                            customOpen = false
                        } else {
                            // Input that fails the check loads nothing and only shows a snackbar,
                            // so the previous report stays on screen.
                            state.showSnack(t.errorBody)
                        }
                    },
                    variant = MbButtonVariant.Primary,
                    modifier = Modifier.fillMaxWidth(),
                )
        }
    }
}

@Composable
private fun MiniStat(label: String, value: Double, icon: MbIcon, tint: Color, modifier: Modifier = Modifier) {
    val c = MbTheme.colors
    MbCard(modifier, radius = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MbIconView(icon, 15.dp, tint)
            Spacer(Modifier.width(6.dp))
            // Kotlin's uppercase() ignores the device locale, so labels are upper-cased the same
            // way in every language.
            Text(label.uppercase(), color = c.textMuted,
                style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.5.sp))
        }
        Spacer(Modifier.height(8.dp))
        // Every figure in this card, including the margin, goes through the compact money
        // formatter.
        MoneyCompact(value, style = MaterialTheme.typography.titleLarge)
    }
}
