/*
 * Renders a two-tab people screen (customers and debts) with a modal payment overlay, all driven
 * by an AppState passed in from outside. PeopleScreen keeps four pieces of local UI state: the
 * selected tab, the search text, the debt being paid and the amount text. From AppState it
 * recomputes the filtered customer list and three debt totals on every recomposition. Rows and
 * buttons send user actions back to AppState through navigate, openCustomer and payDebt. A payment
 * starts in a DebtRow, goes through startPayment to fill the overlay, and ends in savePayment,
 * which closes the overlay.
 */
package com.valdetro.app.ui.screens.people

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.design.Avatar
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.EmptyState
import com.valdetro.app.core.design.ListSkeleton
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconButton
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbPalette
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money

/**
 * Selects which list the screen body shows; only PeopleScreen's tab state holds it.
 */
private enum class PeopleTab { Customers, Debts }

@Composable
fun PeopleScreen(state: AppState, startOnDebts: Boolean = false) {
    val t = state.t
    val colors = MbTheme.colors
    // Keyed on startOnDebts, so a caller that flips the flag resets the tab, while the user's own
    // tab choice survives ordinary recompositions.
    var tab by remember(startOnDebts) { mutableStateOf(if (startOnDebts) PeopleTab.Debts else PeopleTab.Customers) }
    var search by remember { mutableStateOf("") }
    // While non-null, the payment overlay is shown for this debt; setting it back to null is how
    // every path closes the overlay.
    var payingDebt by remember { mutableStateOf<Debt?>(null) }
    // Raw text of the amount field; it is handed to payDebt as a string, unparsed.
    var payAmount by remember { mutableStateOf("") }

    // A blank search keeps everyone. Names match case-insensitively, so "ali" finds "Alice".
    // Phones match as a plain substring, and a null phone never matches.
    val customers = state.customers.filter {
        search.isBlank() || it.name.contains(search, true) || (it.phone?.contains(search) == true)
    }
    // Counts any OWE_ME debt that is not PAID, so partly paid debts add their remaining amount.
    // For example, remaining values of 5000 and 3000 give 8000.
    val oweMe = state.debts.filter { it.type == "OWE_ME" && it.status != "PAID" }.sumOf { it.remaining }
    val iOwe = state.debts.filter { it.type == "I_OWE" && it.status != "PAID" }.sumOf { it.remaining }
    // Compares ISO date strings lexically, which matches date order for the same format. This
    // total spans both debt types, so an overdue debt is also counted in oweMe or iOwe.
    val overdue = state.debts.filter { it.status != "PAID" && it.dueDate != null && it.dueDate < Dates.isoDate(Dates.now()) }
        .sumOf { it.remaining }

    // The outer column scrolls and centres an inner column capped at 720dp, so wide screens get a
    // centred strip instead of stretched rows.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        // Top bar actions get the current tab so the add button can pick its target.
        MbTopBar(
            t.customers,
            actions = { TopBarActions(colors, state, tab) },
        )
        // The segmented control is a rounded surface2 track with a 4dp inset; each item takes an
        // equal weight of the width.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(colors.surface2)
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            SegmentedItem(t.customers, tab == PeopleTab.Customers, Modifier.weight(1f)) { tab = PeopleTab.Customers }
            SegmentedItem(t.debtsTitle, tab == PeopleTab.Debts, Modifier.weight(1f)) { tab = PeopleTab.Debts }
        }
        Spacer(Modifier.height(14.dp))

        when (tab) {
            PeopleTab.Customers -> {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    // The search text lives in PeopleScreen, so it persists across tab switches
                    // even though the field only shows here.
                    MbTextField(search, { search = it }, t.searchCustomer, leadingIcon = MbIcon.Search)
                }
                Spacer(Modifier.height(12.dp))
                // The branch order matters. The skeleton appears only while loading with no
                // customers at all, so a reload keeps the cached list visible. The empty state
                // also appears when the search filters everyone out, and its button still opens
                // the customer form.
                when {
                    state.customersLoading && state.customers.isEmpty() -> ListSkeleton(5)
                    customers.isEmpty() -> EmptyState(
                        MbIcon.Users,
                        t.emptyCustomersTitle,
                        t.emptyCustomersBody,
                        ctaLabel = t.addCustomer,
                        onCta = remember(state) { { state.navigate(Page.CustomerForm) } },
                    )
                    else -> customers.forEach { customer ->
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable(onClick = remember(state, customer) { { openCustomer(state, customer) } })
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Avatar(customer.name, size = 44.dp)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(customer.name, style = MaterialTheme.typography.titleMedium, color = colors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // Shows the phone when there is one, otherwise the loyalty points
                                // count.
                                Text(customer.phone ?: "${customer.loyaltyPoints} ${t.loyaltyPoints}", style = MaterialTheme.typography.labelSmall, color = colors.textMuted)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                // Any positive outstanding balance is shown in the danger colour
                                // with the oweMe label; zero or below shows the neutral no-debt
                                // pill.
                                if (customer.outstanding > 0) {
                                    Text("TZS ${Money.format(customer.outstanding, 0)}", style = MaterialTheme.typography.titleMedium, color = colors.dangerText())
                                    Text(t.oweMe, style = MaterialTheme.typography.labelSmall, color = colors.textMuted)
                                } else {
                                    StatusPill(t.noDebt, BadgeTone.Neutral)
                                }
                            }
                        }
                    }
                }
            }
            PeopleTab.Debts -> {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The three cards split the width equally and show oweMe, iOwe and overdue,
                    // each tinted in its own colour.
                    DebtSummary(t.oweMe, oweMe, colors.success, Modifier.weight(1f))
                    DebtSummary(t.iOwe, iOwe, colors.warning, Modifier.weight(1f))
                    DebtSummary(t.overdue, overdue, colors.danger, Modifier.weight(1f))
                }
                Spacer(Modifier.height(16.dp))
                SectionHeader(
                    t.debtsTitle, Modifier.padding(horizontal = 16.dp),
                    actionLabel = t.addDebt,
                    onAction = remember(state) { { state.navigate(Page.DebtForm) } },
                )
                Spacer(Modifier.height(8.dp))
                // This tab lists every debt, including PAID ones, and the search text does not
                // filter it.
                if (state.debts.isEmpty()) {
                    EmptyState(
                        MbIcon.Wallet, t.emptyDebtsTitle, t.emptyDebtsBody,
                        ctaLabel = t.addDebt, onCta = remember(state) { { state.navigate(Page.DebtForm) } },
                    )
                } else {
                    // The pay callback is remembered per debt. It writes to payingDebt and
                    // payAmount, which opens the overlay prefilled.
                    state.debts.forEach { d ->
                        DebtRow(d, state, onPay = remember(d) { { startPayment(d, { payingDebt = it }, { payAmount = it }) } })
                    }
                }
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }

    // Payment dialog
    if (payingDebt != null) {
        // A full-size dimmed backdrop; tapping it dismisses the overlay without saving, as Cancel
        // does.
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))
                .clickable(onClick = { payingDebt = null }),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.padding(24.dp).clip(RoundedCornerShape(20.dp))
                    .background(colors.surface)
                    .clickable(enabled = false, onClick = {})
                    .padding(18.dp),
            ) {
                Text(t.recordPayment, style = MaterialTheme.typography.headlineSmall, color = colors.textPrimary)
                Spacer(Modifier.height(4.dp))
                // Falls back to an empty line if payingDebt turns null while this is drawn.
                Text(payingDebt?.personName ?: "", style = MaterialTheme.typography.bodyMedium, color = colors.textMuted)
                Spacer(Modifier.height(14.dp))
                // Only digits and dots survive each edit, so typing "1,500.50" yields "1500.50".
                MbTextField(
                    payAmount, { payAmount = it.filter { c -> c.isDigit() || c == '.' } },
                    t.amount, keyboardType = KeyboardType.Decimal, prefix = "TZS",
                )
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Cancel only clears payingDebt; the stale payAmount is overwritten by the
                    // next startPayment.
                    MbButton(t.cancel, onClick = { payingDebt = null }, modifier = Modifier.weight(1f), style = MbButtonStyle.Ghost)
                    // Saving closes the dialog, as Cancel does.
                    MbButton(t.save, onClick = { savePayment(payingDebt, state, payAmount); payingDebt = null }, Modifier.weight(1f))
                }
            }
        }
    }
}

/** Search and add buttons; add opens the customer form or the debt form, after the tab. */
@Composable
private fun TopBarActions(c: MbPalette, state: AppState, tab: PeopleTab) {
    MbIconButton(icon = MbIcon.Search, onClick = {}, tint = c.textSecondary)
    // Icon and target follow the tab: the user icon opens the customer form, and the coins icon
    // opens the debt form.
    MbIconButton(
        icon = if (tab == PeopleTab.Customers) MbIcon.User else MbIcon.Coins,
        tint = c.primary,
        container = c.primary.copy(alpha = 0.1f),
        onClick = {
            state.navigate(
                if (tab == PeopleTab.Customers) Page.CustomerForm else Page.DebtForm,
            )
        },
    )
}

/**
 * Passes only the customer's id; AppState resolves what to show.
 */
private fun openCustomer(state: AppState, customer: Customer) = state.openCustomer(customer.id)

/**
 * Sets the debt first, then the amount, within the same click, so the overlay first appears
 * already filled.
 */
private fun startPayment(debt: Debt, setDebt: (Debt) -> Unit, setAmount: (String) -> Unit) {
    setDebt(debt)
    // Prefill with the remaining amount, without grouping separators
    setAmount(Money.format(debt.remaining, 0).replace(",", ""))
}

/**
 * A null debt does nothing. The caller clears payingDebt right after this returns, whatever
 * payDebt does with the amount.
 */
private fun savePayment(debt: Debt?, state: AppState, amount: String) {
    debt?.let { state.payDebt(it.id, amount) }
}

/**
 * Clipping comes before the background so the selected fill is rounded. Padding comes after
 * clickable so the whole pill, including its padding, takes taps.
 */
@Composable
private fun SegmentedItem(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = MbTheme.colors
    Box(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) c.surface else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (selected) c.textPrimary else c.textMuted,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * The value is shown through Money.formatShort on one line, so narrow cards in the three-way split
 * stay single-line.
 */
@Composable
private fun DebtSummary(label: String, value: Double, tint: Color, modifier: Modifier = Modifier) {
    val c = MbTheme.colors
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(c.surface)
            .padding(12.dp),
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = c.textMuted)
        Spacer(Modifier.height(4.dp))
        Text(
            Money.formatShort(value),
            style = MaterialTheme.typography.titleLarge,
            color = tint,
            maxLines = 1,
        )
    }
}

/**
 * Chooses the status pill's tone and label, then wraps the shared card content.
 */
@Composable
internal fun DebtRow(debt: Debt, state: AppState, onPay: () -> Unit) {
    val t = state.t
    val c = MbTheme.colors
    // A debt is overdue when it is not paid and its ISO due date lies before today
    val overdue = debt.status != "PAID" && debt.dueDate != null &&
        debt.dueDate < Dates.isoDate(Dates.now())
    // Checks run in priority order: PAID beats overdue, overdue beats PARTIAL, and anything else
    // counts as due. A partly paid debt past its date therefore shows as overdue.
    val tone = when {
        debt.status == "PAID" -> BadgeTone.Success
        overdue -> BadgeTone.Danger
        debt.status == "PARTIAL" -> BadgeTone.Warning
        else -> BadgeTone.Info
    }
    // Uses the same order as tone, so label and colour always agree.
    val label = when {
        debt.status == "PAID" -> t.paid
        overdue -> t.overdue
        debt.status == "PARTIAL" -> t.partial
        else -> t.due
    }
    // Each debt sits in a full-width card with 5dp vertical spacing between rows.
    MbCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp), padding = 14.dp) {
        debtRowContent(debt, c, label, tone, t, onPay, overdue)
    }
}

/**
 * Card content of a debt row: the person and debt type, the remaining amount
 * with its due date, and a payment action while the debt is not paid.
 */
@Composable
private fun ColumnScope.debtRowContent(
    debt: Debt, palette: MbPalette, statusLabel: String, statusTone: BadgeTone,
    strings: Strings, onPayment: () -> Unit, isOverdue: Boolean
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // OWE_ME gets a success tile with a rising trend icon; any other type gets a warning tile
        // with a falling one.
        Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp))
            .background(if (debt.type == "OWE_ME") palette.successBg else palette.warningBg),
            contentAlignment = Alignment.Center) {
            MbIconView(if (debt.type == "OWE_ME") MbIcon.TrendingUp else MbIcon.TrendingDown, 19.dp,
                if (debt.type == "OWE_ME") palette.successText() else palette.warningText())
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(debt.personName, color = palette.textPrimary, style = MaterialTheme.typography.titleMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // Without a description, the subtitle names the direction of the debt from its type.
            Text(debt.description ?: (if (debt.type == "OWE_ME") strings.oweMe else strings.iOwe), color = palette.textMuted,
                style = MaterialTheme.typography.labelSmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        StatusPill(statusLabel, statusTone)
    }
    Spacer(Modifier.height(10.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("TZS ${Money.format(debt.remaining, 0)}", color = palette.textPrimary, style = MaterialTheme.typography.titleLarge)
            // take(10) trims a timestamp down to its date part, and a missing date shows a dash.
            // The line turns danger-coloured when overdue.
            Text("${strings.due}: ${debt.dueDate?.take(10) ?: "—"}",
                color = if (isOverdue) palette.dangerText() else palette.textMuted,
                style = MaterialTheme.typography.labelSmall)
        }
        // The payment action appears only on debts that are not PAID, so a settled debt cannot
        // reopen the overlay from here.
        if (debt.status != "PAID") {
            Row(Modifier.clip(RoundedCornerShape(10.dp)).background(palette.primary.copy(alpha = 0.1f))
                .clickable(onClick = onPayment).padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically) {
                MbIconView(MbIcon.Card, 14.dp, palette.primary)
                Spacer(Modifier.width(5.dp))
                Text(strings.recordPayment, color = palette.primary, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
