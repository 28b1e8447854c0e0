package com.valdetro.app.ui.screens.people

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money

@Composable
fun PeopleScreen(state: AppState, startOnDebts: Boolean = false) {
    val t = state.t
    val colors = MbTheme.colors
    // Keyed on startOnDebts, so a new value for that flag resets the chosen tab. A user's own tab
    // switch lasts only until that happens.
    var tab by remember(startOnDebts) { mutableStateOf(if (startOnDebts) PeopleTab.Debts else PeopleTab.Customers) }
    var search by remember { mutableStateOf("") }
    var payingDebt by remember { mutableStateOf<Debt?>(null) }
    var payAmount by remember { mutableStateOf("") }

    // A blank search keeps every customer. Names match without regard to case, while phone numbers
    // need an exact substring match. Customers with no phone can match only by name.
    val customers = state.customers.filter {
        search.isBlank() || it.name.contains(search, true) || (it.phone?.contains(search) == true)
    }
    // PAID debts are left out of every total. Any other status, including partly paid, adds its
    // remaining amount.
    val oweMe = state.debts.filter { it.type == "OWE_ME" && it.status != "PAID" }.sumOf { it.remaining }
    val iOwe = state.debts.filter { it.type == "I_OWE" && it.status != "PAID" }.sumOf { it.remaining }
    // Counts both debt types together. The check compares strings, so it follows date order only
    // if dueDate uses the same ISO form as Dates.isoDate. A debt due today is not overdue.
    val overdue = state.debts.filter { it.status != "PAID" && it.dueDate != null && it.dueDate < Dates.isoDate(Dates.now()) }
        .sumOf { it.remaining }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(
            t.customers,
            actions = { TopBarActions(colors, state, tab) },
        )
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
                    MbTextField(search, { search = it }, t.searchCustomer, leadingIcon = MbIcon.Search)
                }
                Spacer(Modifier.height(12.dp))
                when {
                    // The skeleton shows only while nothing is cached. During a refresh, the
                    // customers already loaded stay visible.
                    state.customersLoading && state.customers.isEmpty() -> ListSkeleton(5)
                    // Uses the filtered list, so a search with no hits also shows the empty "add
                    // customer" prompt.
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
                                // Customers without a phone show their loyalty points on this line
                                // instead.
                                Text(customer.phone ?: "${customer.loyaltyPoints} ${t.loyaltyPoints}", style = MaterialTheme.typography.labelSmall, color = colors.textMuted)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                // A zero or negative outstanding balance shows the no-debt pill
                                // rather than an amount.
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
                // The debt list ignores the search box and includes PAID debts. Only the totals
                // above leave them out.
                if (state.debts.isEmpty()) {
                    EmptyState(
                        MbIcon.Wallet, t.emptyDebtsTitle, t.emptyDebtsBody,
                        ctaLabel = t.addDebt, onCta = remember(state) { { state.navigate(Page.DebtForm) } },
                    )
                } else {
                    // The remembered callback is keyed on the debt, so an updated debt object gets
                    // a fresh callback.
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
        // Drawn after the scrolling column, so this layer sits on top of it. Tapping the dimmed
        // area closes the dialog without saving.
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
                // payingDebt is a delegated state property and cannot be smart-cast, so it is read
                // again with a null fallback.
                Text(payingDebt?.personName ?: "", style = MaterialTheme.typography.bodyMedium, color = colors.textMuted)
                Spacer(Modifier.height(14.dp))
                MbTextField(
                    payAmount, { payAmount = it.filter { c -> c.isDigit() || c == '.' } },
                    t.amount, keyboardType = KeyboardType.Decimal, prefix = "TZS",
                )
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MbButton(t.cancel, onClick = { payingDebt = null }, modifier = Modifier.weight(1f), style = MbButtonStyle.Ghost)
                    // Nothing here clears payingDebt, so the dialog stays open unless savePayment
                    // or Cancel closes it.
                    MbButton(t.save, onClick = { savePayment(payingDebt, state, payAmount) }, Modifier.weight(1f))
                }
            }
        }
    }
}
