/*
 * Shows the receipt for state.lastSale, or an empty state that leads to the Sell tab when there is
 * no sale. ReceiptScreen centres a column capped at 560dp and passes the sale to ReceiptBody.
 * ReceiptBody turns the sale's stored strings into display text: the payment code becomes a label,
 * amounts go through Money.parse and Money.format, and quantities lose a trailing .0. ReceiptRow
 * draws each label and value line of the totals block. The three buttons at the end only call
 * AppState, to download the PDF, make an invoice from the sale, or go back to selling.
 */
package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Tab
import com.valdetro.app.core.design.EmptyState
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.util.Money

/** The last sale's receipt, with its PDF, an invoice made from it, and a new sale. */
@Composable
fun ReceiptScreen(state: AppState) {
    val t = state.t
    // Read once into a local so the null check below smart-casts it to Sale for ReceiptBody.
    val sale = state.lastSale

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // widthIn caps the content at 560dp, and fillMaxWidth takes the cap or the screen width,
      // whichever is smaller. The outer column's CenterHorizontally then centres it on wide
      // screens.
      Column(Modifier.widthIn(max = 560.dp).fillMaxWidth()) {
        MbTopBar(t.receipt)
        if (sale == null) {
            // With no sale yet, the empty state's button switches to the Sell tab, which is the
            // same action as the last button in ReceiptBody.
            EmptyState(MbIcon.Receipt, t.emptyTitle, t.cartEmptyHint, ctaLabel = t.tabSell, onCta = { state.selectTab(Tab.Sell) })
        } else {
            ReceiptBody(state, sale)
        }
        Spacer(Modifier.height(30.dp))
      }
    }
}

/**
 * Emits its parts straight into ReceiptScreen's column, so the badge, card and buttons stack under
 * the top bar. The payment code maps to a translated label, and CREDIT shows the debt label. A
 * code outside the five known ones is shown as it is.
 */
@Composable
private fun ReceiptBody(state: AppState, sale: Sale) {
    val t = state.t
    val c = MbTheme.colors
    val method = when (sale.paymentMethod) {
        "CASH" -> t.payCash
        "MOBILE" -> t.payMobile
        "AIRTEL" -> t.payAirtel
        "MIXED" -> t.payMixed
        "CREDIT" -> t.payDebt
        else -> sale.paymentMethod
    }
    // Looks the customer up by id in the loaded list. A sale with no customer, or whose id isn't
    // in state.customers, gets no customer line.
    val customer = state.customers.firstOrNull { it.id == sale.customerId }

    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Clip comes before background so the success fill is a circle. A 28dp check centred in
        // 56dp leaves 14dp on each side.
        Box(Modifier.size(56.dp).clip(CircleShape).background(c.successBg), contentAlignment = Alignment.Center) {
            MbIconView(MbIcon.Check, 28.dp, c.success)
        }
        Spacer(Modifier.height(8.dp))
        Text(t.saleSaved, color = c.textPrimary, style = MaterialTheme.typography.titleMedium)
    }
    Spacer(Modifier.height(12.dp))
    MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row {
            // weight(1f) gives the receipt number the width the date leaves, which pushes the date
            // to the card's right edge.
            Text(sale.receiptNo, color = c.textPrimary, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // Server dates carry a time ("2026-12-16T18:15:09+03:00"); offline ones are the day only.
            Text(sale.saleDate.take(16).replace('T', ' '), color = c.textMuted, style = MaterialTheme.typography.labelSmall)
        }
        if (customer != null) {
            Text("${t.customerOptional}: ${customer.name}", color = c.textSecondary, style = MaterialTheme.typography.labelSmall)
        }
        Spacer(Modifier.height(10.dp))
        sale.items.forEach { item ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // One line with an ellipsis keeps a long item name from pushing the line total
                    // off the row.
                    Text(item.name, color = c.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                    // Quantity drops a trailing .0, so 2.0 shows as 2 while 2.5 stays 2.5. The
                    // unit price has no currency prefix, unlike the line total on the right.
                    Text(
                        "${item.quantity.removeSuffix(".0")} × ${Money.format(Money.parse(item.price), 0)}",
                        color = c.textMuted, style = MaterialTheme.typography.labelSmall,
                    )
                }
                Text("TZS ${Money.format(Money.parse(item.lineTotal), 0)}", color = c.textPrimary, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Spacer(Modifier.height(8.dp))
        // A 1dp box filled with the border colour divides the items from the totals.
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.border))
        Spacer(Modifier.height(8.dp))
        ReceiptRow(t.subtotal, "TZS ${Money.format(Money.parse(sale.subtotal), 0)}")
        // The discount row appears only when the parsed discount is above zero. With a zero
        // discount the block shows just subtotal, total and method.
        if (Money.parse(sale.discount) > 0) ReceiptRow(t.discount, "-TZS ${Money.format(Money.parse(sale.discount), 0)}")
        // strong makes the total the most prominent line of the block.
        ReceiptRow(t.total, "TZS ${Money.format(Money.parse(sale.total), 0)}", strong = true)
        ReceiptRow(t.paymentMethodLabel, method)
    }
    Spacer(Modifier.height(16.dp))
    Column(Modifier.padding(horizontal = 16.dp)) {
        MbButton(t.inv.downloadPdf, { state.downloadReceiptPdf(sale) }, icon = MbIcon.Download, style = MbButtonStyle.Secondary, fullWidth = true)
        Spacer(Modifier.height(8.dp))
        // The button is disabled while state.invoiceBusy is true, so it can't be tapped again
        // until that flag clears.
        MbButton(
            t.inv.fromSale, { state.invoiceFromSale(sale) }, icon = MbIcon.Doc, style = MbButtonStyle.Secondary,
            enabled = !state.invoiceBusy, fullWidth = true,
        )
        Spacer(Modifier.height(8.dp))
        // Same navigation as the empty state's button.
        MbButton(t.tabSell, { state.selectTab(Tab.Sell) }, icon = MbIcon.Cart, fullWidth = true)
    }
}

/**
 * One line of the totals block: the label takes the free width so the value sits at the right end.
 * strong switches the label to the primary colour with titleMedium, and the value to titleLarge.
 */
@Composable
private fun ReceiptRow(label: String, value: String, strong: Boolean = false) {
    val c = MbTheme.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text(
            label, color = if (strong) c.textPrimary else c.textSecondary, modifier = Modifier.weight(1f),
            style = if (strong) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
        )
        Text(value, color = c.textPrimary, style = if (strong) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyMedium)
    }
}
