/*
 * Shows one saved invoice, state.selectedInvoice: a summary card with total, status, paid and
 * balance, then the invoice drawn on paper, then the actions allowed for its status. toView maps
 * the record into an InvoiceView, and InvoicePaper renders that view. A payment dialog is driven
 * by two remembered values, paying and payAmount. It is drawn in the outer Box after the scrolling
 * column, so it sits on top. Every action goes to the app state; the screen only decides which
 * buttons appear and which are disabled while state.invoiceBusy is set.
 */
package com.valdetro.app.ui.screens.invoices

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.util.Money

@Composable
fun InvoiceDetailScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // When no invoice is selected, the top bar falls back to the generic title, and the body,
    // actions and dialog are all skipped.
    val inv = state.selectedInvoice
    // Dialog state is local and remembered, so it survives recomposition but starts fresh each
    // time this screen enters composition.
    var paying by remember { mutableStateOf(false) }
    var payAmount by remember { mutableStateOf("") }

    Box(Modifier.fillMaxSize()) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(inv?.number ?: t.inv.title, subtitle = inv?.customerName, onBack = { state.back() })
        if (inv != null) {
            // Rebuilt on each recomposition from the current invoice and app state, so the
            // business and shop names on the paper follow the active shop, not values stored with
            // the invoice.
            val view = inv.toView(state)
            MbCard(Modifier.padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tzs(inv.total), color = c.textPrimary, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), modifier = Modifier.weight(1f))
                    StatusPill(statusLabel(t, inv.status), statusTone(inv.status))
                }
                Spacer(Modifier.height(8.dp))
                Row {
                    Text("${t.inv.paid}: ${tzs(inv.amountPaid)}", color = c.successText(), style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                    Text("${t.inv.balance}: ${tzs(inv.balance)}", color = c.textSecondary, style = MaterialTheme.typography.labelMedium)
                }
            }
            Spacer(Modifier.height(14.dp))
            InvoicePaper(view, t, Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(14.dp))
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // PAID and VOID invoices take no more payments and can't be voided.
                if (inv.isOpen) {
                    // Opening the dialog pre-fills the amount with the whole open balance, as
                    // plain text with two decimals, so saving without edits submits the full
                    // balance.
                    MbButton(
                        t.inv.markPaid,
                        onClick = { payAmount = Money.plain(inv.balanceValue, 2); paying = true },
                        icon = MbIcon.Wallet, enabled = !state.invoiceBusy, fullWidth = true,
                    )
                }
                // Only a DRAFT invoice offers Send, and that button is not disabled while
                // invoiceBusy is set.
                if (inv.status == "DRAFT") {
                    MbButton(t.inv.send, onClick = { state.sendInvoice(inv) }, style = MbButtonStyle.Secondary, icon = MbIcon.Send, fullWidth = true)
                }
                // The PDF is requested with the template resolved by toView, so an invoice whose
                // stored template key matches no entry downloads as Modern.
                MbButton(
                    t.inv.downloadPdf, onClick = { state.downloadInvoicePdf(inv, view.template) },
                    style = MbButtonStyle.Secondary, icon = MbIcon.Download, enabled = !state.invoiceBusy, fullWidth = true,
                )
                if (inv.isOpen) {
                    MbButton(t.inv.void, onClick = { state.voidInvoice(inv) }, style = MbButtonStyle.Ghost, icon = MbIcon.Close, fullWidth = true)
                }
                // Delete is shown for every status and ignores invoiceBusy. Back navigation is
                // handed over as the callback, so deleteInvoice decides when to leave the screen.
                MbButton(t.delete, onClick = { state.deleteInvoice(inv) { state.back() } }, style = MbButtonStyle.Danger, icon = MbIcon.Trash, fullWidth = true)
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }

    // Payment dialog, drawn over the page; tapping the dimmed area closes it without saving.
    if (paying && inv != null) {
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)).clickable { paying = false },
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.padding(24.dp).clip(RoundedCornerShape(20.dp)).background(c.surface)
                    .clickable(enabled = false, onClick = {}).padding(18.dp),
            ) {
                Text(t.inv.markPaid, style = MaterialTheme.typography.headlineSmall, color = c.textPrimary)
                Spacer(Modifier.height(4.dp))
                Text("${inv.number} · ${t.inv.balance}: ${tzs(inv.balance)}", style = MaterialTheme.typography.bodyMedium, color = c.textMuted)
                Spacer(Modifier.height(14.dp))
                // Input keeps only digits and dots, so typing "1,500.50" leaves "1500.50". The
                // text is passed on as a string, and parsing it is left to payInvoice.
                MbTextField(
                    payAmount, { payAmount = it.filter { ch -> ch.isDigit() || ch == '.' } },
                    t.amount, keyboardType = KeyboardType.Decimal, prefix = "TZS",
                )
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MbButton(t.cancel, onClick = { paying = false }, modifier = Modifier.weight(1f), style = MbButtonStyle.Ghost)
                    // Save calls payInvoice and then closes the dialog at once, without waiting
                    // for a result. The typed amount stays in payAmount until the next open
                    // overwrites it.
                    MbButton(t.save, onClick = { state.payInvoice(inv, payAmount); paying = false }, Modifier.weight(1f))
                }
            }
        }
    }
    }
}

/** The saved invoice as the preview model; the paper works its totals out again from the lines. */
internal fun InvoiceDoc.toView(state: AppState) = InvoiceView(
    businessName = state.businessName,
    shopName = state.activeShop?.name,
    number = number,
    status = status,
    customerName = customerName,
    customerPhone = customerPhone,
    customerAddress = customerAddress,
    issueDate = issueDate,
    dueDate = dueDate,
    lines = items.map { InvoiceLineView(it.description, Money.parse(it.quantity), Money.parse(it.unitPrice)) },
    discount = Money.parse(discount),
    taxRate = Money.parse(taxRate),
    notes = notes,
    template = InvoiceTemplate.entries.firstOrNull { it.key == template } ?: InvoiceTemplate.Modern,
)

/**
 * An invoice drawn on paper in its template: Modern has a coloured header band, Classic a serif
 * face with ruled lines, Minimal plain text only.
 */
@Composable
internal fun InvoicePaper(view: InvoiceView, t: Strings, modifier: Modifier = Modifier) {
    val c = MbTheme.colors
    // Classic is the only template with the serif face, a centred header and dark rules. Every
    // text style below derives from base, so the face carries to each line.
    val serif = view.template == InvoiceTemplate.Classic
    val base = MaterialTheme.typography.bodySmall.copy(color = c.textPrimary, fontFamily = if (serif) FontFamily.Serif else null)
    val muted = base.copy(color = c.textMuted)
    // Only Modern uses the primary colour, for the header band and the grand total; the other
    // templates use the plain text colour.
    val accent = if (view.template == InvoiceTemplate.Modern) c.primary else c.textPrimary
    // Minimal gets nearly square 4dp corners while Modern and Classic share 14dp. The same shape
    // both clips the fill and draws the border.
    val shape = RoundedCornerShape(if (view.template == InvoiceTemplate.Minimal) 4.dp else 14.dp)

    Column(modifier.fillMaxWidth().clip(shape).background(c.surface).border(1.dp, c.border, shape)) {
        // The band colour is added before the padding so it reaches the paper's edges. headColor
        // switches to onPrimary to stay readable on that band.
        val head = Modifier.fillMaxWidth().let {
            if (view.template == InvoiceTemplate.Modern) it.background(c.primary) else it
        }.padding(14.dp)
        val headColor = if (view.template == InvoiceTemplate.Modern) c.onPrimary else c.textPrimary
        Column(head, horizontalAlignment = if (serif) Alignment.CenterHorizontally else Alignment.Start) {
            Text(view.businessName, style = base.copy(color = headColor, fontWeight = FontWeight.Bold, fontSize = MaterialTheme.typography.titleMedium.fontSize))
            view.shopName?.let { Text(it, style = base.copy(color = headColor)) }
            // Blank parts are dropped, so a missing issue date shows just the number with no
            // dangling separator.
            Text(listOf(view.number, view.issueDate).filter { it.isNotBlank() }.joinToString(" · "), style = base.copy(color = headColor))
        }
        if (serif) HorizontalDivider(color = c.textPrimary)
        Column(Modifier.padding(14.dp)) {
            Text(t.inv.customer, style = muted)
            Text(view.customerName, style = base.copy(fontWeight = FontWeight.SemiBold))
            // Phone and address print only when present, each on its own line.
            listOfNotNull(view.customerPhone, view.customerAddress).forEach { Text(it, style = base) }
            view.dueDate?.let { Text("${t.inv.dueDate}: $it", style = muted) }
            Spacer(Modifier.height(10.dp))
            // The header row and each item row use the same fixed widths of 40, 80 and 90dp, so
            // the columns line up; the description takes whatever width is left.
            Row {
                Text(t.inv.itemDesc, style = muted, modifier = Modifier.weight(1f))
                Text(t.inv.qty, style = muted, modifier = Modifier.width(40.dp), textAlign = TextAlign.End)
                Text(t.inv.price, style = muted, modifier = Modifier.width(80.dp), textAlign = TextAlign.End)
                Text(t.total, style = muted, modifier = Modifier.width(90.dp), textAlign = TextAlign.End)
            }
            HorizontalDivider(Modifier.padding(vertical = 4.dp), color = if (serif) c.textPrimary else c.border)
            view.lines.forEach { l ->
                Row(Modifier.padding(vertical = 2.dp)) {
                    Text(l.description, style = base, modifier = Modifier.weight(1f))
                    Text(l.qtyText, style = base, modifier = Modifier.width(40.dp), textAlign = TextAlign.End)
                    Text(l.priceText, style = base, modifier = Modifier.width(80.dp), textAlign = TextAlign.End)
                    // Line totals are computed here as quantity times unit price, not read from a
                    // stored amount: 3 at 1,500 gives 4,500, formatted with two decimals.
                    Text(Money.format(l.quantity * l.unitPrice, 2), style = base, modifier = Modifier.width(90.dp), textAlign = TextAlign.End)
                }
            }
            HorizontalDivider(Modifier.padding(vertical = 4.dp), color = if (serif) c.textPrimary else c.border)
            PaperTotal(t.subtotal, view.subtotal, base)
            // The discount row is hidden at zero and passed negated, so it reads as a deduction.
            if (view.discount > 0) PaperTotal(t.discount, -view.discount, base)
            // The rate is formatted with two decimals and a trailing ".00" is stripped, so a whole
            // rate such as 18 prints without decimals while 16.5 keeps them.
            if (view.taxRate > 0) PaperTotal("${t.inv.vat}: ${Money.format(view.taxRate, 2).removeSuffix(".00")}", view.taxAmount, base)
            PaperTotal(t.total, view.total, base.copy(color = accent, fontWeight = FontWeight.Bold, fontSize = MaterialTheme.typography.titleMedium.fontSize))
            view.notes?.let {
                Spacer(Modifier.height(10.dp))
                Text(t.inv.notes, style = muted)
                Text(it, style = base)
            }
        }
    }
}

/**
 * One totals line: the label on the left takes the free width, and the amount on the right carries
 * the currency code and two decimals, both in the caller's style.
 */
@Composable
private fun PaperTotal(label: String, value: Double, style: TextStyle) {
    Row(Modifier.fillMaxWidth().padding(vertical = 1.dp)) {
        Text(label, style = style, modifier = Modifier.weight(1f))
        Text("TZS ${Money.format(value, 2)}", style = style)
    }
}
