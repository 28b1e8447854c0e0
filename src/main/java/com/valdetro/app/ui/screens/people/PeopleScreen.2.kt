package com.valdetro.app.ui.screens.people

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconButton
import com.valdetro.app.core.design.MbPalette
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.util.Money

private enum class PeopleTab { Customers, Debts }

@Composable
fun PeopleScreen(state: AppState) {
    val c = MbTheme.colors

    // Plain remember, so the tab, query and pending payment are lost on configuration change.
    var tab by remember { mutableStateOf(PeopleTab.Customers) }
    var query by remember { mutableStateOf("") }
    // A non-null value is what opens the payment dialog below; null closes it.
    var payingDebt by remember { mutableStateOf<Debt?>(null) }
    var paymentAmount by remember { mutableStateOf("") }

    val topBarActions: @Composable RowScope.() -> Unit = {
        MbIconButton(icon = MbIcon.Search, onClick = {}, color = c.textSecondary)
        MbIconButton(
            icon = if (tab == PeopleTab.Customers) MbIcon.User else MbIcon.Coins,
            color = c.primary,
            background = c.primary.copy(alpha = 0.1f),
            onClick = {
                state.navigate(
                    if (tab == PeopleTab.Customers) Page.CustomerForm else Page.DebtForm,
                )
            },
        )
    }

    // Title, subtitle and add-button target all follow the selected tab.
    MbScaffold(
        title = if (tab == PeopleTab.Customers) "عملاؤك" else "الديون",
        subtitle = if (tab == PeopleTab.Customers) "${state.customers.size} عميل" else "${state.debts.size} دين مفتوح",
        onBack = null,
        actions = topBarActions,
    ) {

        Column(Modifier.padding(horizontal = 10.dp)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.surfaceHover)
                    .padding(3.dp)
                    .padding(bottom = if (tab == PeopleTab.Customers) 10.dp else 0.dp),
            ) {
                // Equal weights split the segmented control into two halves of the same width.
                SegmentedItem("العملاء", tab == PeopleTab.Customers, Modifier.weight(1f)) { tab = PeopleTab.Customers }
                SegmentedItem("الديون", tab == PeopleTab.Debts, Modifier.weight(1f)) { tab = PeopleTab.Debts }
            }
            if (tab == PeopleTab.Customers) {
                Spacer(Modifier.height(10.dp))
                MbTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "ابحث بالاسم أو الهاتف…",
                    leading = { MbIcon.Search(size = 15.dp, tint = c.textMuted) },
                )
            }
        }

        if (tab == PeopleTab.Customers) {
            // A whitespace-only query counts as blank and lists every customer unfiltered.
            val list = if (query.isBlank()) state.customers else state.customers.searchCustomers(query)
            Column(Modifier.padding(horizontal = 10.dp)) {
                // Also shown when a search matches nobody, not only when there are no customers.
                if (list.isEmpty()) {
                    EmptyState(
                        title = "لا يوجد عملاء بعد",
                        hint = "اضغط + لإضافة عميل جديد",
                        action = "إضافة عميل" to { state.navigate(Page.CustomerForm) },
                    )
                } else {
                    list.forEach { customer ->
                        val stats = customer.customerStats(state.invoices, state.debts)
                        CustomerRow(
                            name = customer.name,
                            phone = customer.phone,
                            invoiceCount = stats.invoiceCount,
                            balance = stats.totalBalance,
                            modifier = Modifier.padding(bottom = 5.dp),
                            onClick = { state.openCustomer(customer.id) },
                        )
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
        } else {
            // Opening payment only records the debt and a prefilled amount; nothing is paid until
            // the dialog submits.
            DebtsContent(
                debts = state.debts,
                customers = state.customers,
                onPay = { debt ->
                    payingDebt = debt
                    // Prefill with the remaining amount, without grouping separators
                    paymentAmount = Money.format(debt.remaining, 0).replace(",", "")
                },
            )
        }
    }

    // Submit reads payingDebt again rather than the captured debt, and passes the raw text to
    // payDebt. Both submit and dismiss clear payingDebt, which removes the dialog.
    payingDebt?.let { debt ->
        PayDebtDialog(
            debt = debt,
            amount = paymentAmount,
            onAmountChange = { paymentAmount = it },
            onSubmit = {
                payingDebt?.let { paying -> state.payDebt(paying.id, paymentAmount) }
                payingDebt = null
            },
            onDismiss = { payingDebt = null },
        )
    }
}

@Composable
private fun SegmentedItem(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = MbTheme.colors
    // Clip comes before background and clickable so the fill and ripple follow the rounded
    // corners. Padding comes last so the whole padded area is clickable.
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
