package com.valdetro.app.ui.screens.people

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.Avatar
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.util.Money
import com.valdetro.app.core.util.openExternal

@Composable
fun CustomerDetailScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    val customer = state.customers.firstOrNull { it.id == state.openCustomerId }
    // A non-null value is what opens the payment form below; null closes it.
    var payingDebt by remember { mutableStateOf<Debt?>(null) }
    var paymentAmount by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(t.client.title, onBack = { state.back() })
        if (customer == null) return@Column
        // Read from the live debt list, so a payment shows at once.
        val debts = state.debts.filter { it.customerId == customer.id && it.status != "PAID" }
        val sales = state.recentSales.filter { it.customerId == customer.id }

        MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(customer.name, size = 56.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(customer.name, style = MaterialTheme.typography.titleLarge, color = c.textPrimary)
                    customer.phone?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = c.textMuted) }
                    Text("${customer.loyaltyPoints} ${t.loyaltyPoints}", style = MaterialTheme.typography.labelSmall, color = c.textMuted)
                    customer.creditLimit?.let {
                        Text("${t.client.creditLimit}: TZS ${Money.format(Money.parse(it), 0)}", style = MaterialTheme.typography.labelSmall, color = c.textMuted)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            customer.phone?.let { phone ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MbButton(t.client.call, onClick = { openExternal("tel:$phone") }, modifier = Modifier.weight(1f), style = MbButtonStyle.Secondary, icon = MbIcon.Phone)
                    MbButton(t.client.message, onClick = { openExternal("sms:$phone") }, modifier = Modifier.weight(1f), style = MbButtonStyle.Secondary, icon = MbIcon.Send)
                }
                Spacer(Modifier.height(8.dp))
            }
            MbButton(t.client.newSale, onClick = { state.startSaleFor(customer.id) }, icon = MbIcon.Cart, fullWidth = true)
        }

        Spacer(Modifier.height(18.dp))
        SectionHeader(t.client.openDebts, Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        if (debts.isEmpty()) {
            StatusPill(t.client.settled, BadgeTone.Success, Modifier.padding(horizontal = 16.dp))
        } else {
            debts.forEach { debt ->
                DebtRow(debt, state, onPay = {
                    payingDebt = debt
                    // Prefill with the remaining amount, without grouping separators
                    paymentAmount = Money.format(debt.remaining, 0).replace(",", "")
                })
            }
        }
        // Submit reads payingDebt again rather than the captured debt, and passes the raw text to
        // payDebt. Both submit and dismiss clear payingDebt, which removes the form.
        payingDebt?.let { debt ->
            MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp)) {
                Text("${t.recordPayment} · ${debt.personName}", style = MaterialTheme.typography.titleMedium, color = c.textPrimary)
                Spacer(Modifier.height(10.dp))
                MbTextField(
                    paymentAmount, { paymentAmount = it.filter { ch -> ch.isDigit() || ch == '.' } },
                    t.amount, keyboardType = KeyboardType.Decimal, prefix = "TZS",
                )
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MbButton(t.cancel, onClick = { payingDebt = null }, modifier = Modifier.weight(1f), style = MbButtonStyle.Ghost)
                    MbButton(t.save, onClick = {
                        payingDebt?.let { paying -> state.payDebt(paying.id, paymentAmount) }
                        payingDebt = null
                    }, Modifier.weight(1f))
                }
            }
        }

        Spacer(Modifier.height(18.dp))
        SectionHeader(t.client.purchases, Modifier.padding(horizontal = 16.dp), trailing = "${sales.size}")
        Spacer(Modifier.height(8.dp))
        if (sales.isEmpty()) {
            Text(t.client.noSales, Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodyMedium, color = c.textMuted)
        } else {
            sales.forEach { s ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(s.receiptNo, style = MaterialTheme.typography.titleMedium, color = c.textPrimary)
                        Text(s.saleDate.take(10), style = MaterialTheme.typography.labelSmall, color = c.textMuted)
                    }
                    Text("TZS ${Money.format(Money.parse(s.total), 0)}", style = MaterialTheme.typography.titleMedium, color = c.textPrimary)
                }
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }
}
