package com.valdetro.app.core.data

import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceLine
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// This file is part 13 of 16 of the AppState class. It holds the invoice actions: creating,
// paying, sending and voiding invoices, both locally and through the API.
// Members used here, declared in other parts:
//   val t: Strings
//   val offlineMode: Boolean
//   val invoices: SnapshotStateList<InvoiceDoc>
//   fun setInvoiceBusy(busy: Boolean)
//   fun showSnack(message: String)
//   fun loadInvoices()
//   fun deleteInvoice(invoice: InvoiceDoc, onDone: () -> Unit = {})
//   private fun replaceInvoice(updated: InvoiceDoc)
class AppState(
    private val scope: CoroutineScope,
    val api: ValdeTroApi,
) {
    fun createInvoice(
        customerName: String,
        customerPhone: String?,
        customerAddress: String?,
        dueDate: String?,
        discount: String,
        taxRate: String,
        template: InvoiceTemplate,
        lines: List<Triple<String, Double, Double>>,
        notes: String?,
        onDone: (InvoiceDoc) -> Unit,
    ) {
        if (customerName.isBlank()) { showSnack(t.inv.needsItems); return }
        // Lines with zero or negative quantity or rate are dropped. Blank descriptions get a
        // default label. Each Triple is (description, quantity, rate).
        val clean = lines.filter { it.second > 0.0 && it.third > 0.0 }
            .map { l -> l.copy(first = l.first.ifBlank { "Bidhaa" }) }
        if (clean.isEmpty()) { showSnack(t.inv.needsItems); return }
        setInvoiceBusy(true)
        if (offlineMode) {
            val subtotal = clean.sumOf { it.second * it.third }
            // The discount is capped at the subtotal, so the taxed base is never negative. For
            // example, with subtotal 100, discount 20 and tax 18, tax is 80 × 18 / 100 = 14.4 and
            // the total is 94.4.
            val disc = Money.parse(discount).coerceAtMost(subtotal)
            val tax = (subtotal - disc) * Money.parse(taxRate) / 100.0
            val total = subtotal - disc + tax
            val doc = InvoiceDoc(
                id = "local-inv-${Dates.now()}",
                invoiceNumber = "INV-${(1000..9999).random()}",
                customerName = customerName,
                customerPhone = customerPhone,
                customerAddress = customerAddress,
                status = "DRAFT",
                template = template.key,
                issueDate = Dates.isoDate(Dates.now()),
                dueDate = dueDate,
                subtotal = Money.format(subtotal, 2),
                discount = Money.format(disc, 2),
                taxRate = Money.format(Money.parse(taxRate), 2),
                taxAmount = Money.format(tax, 2),
                total = Money.format(total, 2),
                balance = Money.format(total, 2),
                notes = notes,
                items = clean.map {
                    InvoiceLine(
                        description = it.first,
                        quantity = it.second.toString(),
                        rate = Money.format(it.third, 2),
                        amount = Money.format(it.second * it.third, 2),
                    )
                },
            )
            scope.launch {
                // The offline path also finishes inside a coroutine, so onDone always runs later
                // rather than before createInvoice returns.
                delay(300)
                invoices.add(0, doc)
                setInvoiceBusy(false)
                showSnack(t.inv.created)
                onDone(doc)
            }
            return
        }
        scope.launch {
            runCatching {
                api.createInvoice(
                    InvoiceBody(
                        customerId = null,
                        customerName = customerName,
                        customerPhone = customerPhone,
                        customerAddress = customerAddress,
                        dueDate = dueDate,
                        discount = Money.plain(Money.parse(discount), 2),
                        taxRate = Money.plain(Money.parse(taxRate), 2),
                        template = template.key,
                        notes = notes,
                        items = clean.map {
                            InvoiceLineBody(
                                description = it.first,
                                quantity = it.second.toString(),
                                rate = Money.plain(it.third, 2),
                            )
                        },
                    )
                )
            }.onSuccess {
                // The busy flag is cleared before onDone. The server copy is added first and then
                // the list is reloaded.
                setInvoiceBusy(false)
                invoices.add(0, it)
                showSnack(t.inv.created)
                onDone(it)
                loadInvoices()
            }.onFailure {
                setInvoiceBusy(false)
                // Only ApiException messages are shown. Any other failure gets the generic error
                // text.
                showSnack((it as? ApiException)?.message ?: t.errorBody)
            }
        }
    }

    fun payInvoice(invoice: InvoiceDoc, amount: String) {
        // Local invoices are changed in memory only, without the busy flag.
        if (invoice.id.startsWith("local-")) {
            val paid = Money.parse(invoice.amountPaid) + Money.parse(amount)
            // The invoice becomes PAID once cumulative payments reach the total. For example, with
            // a total of 100, paying 40 leaves PARTIAL with a balance of 60, and a further 60
            // gives PAID with a balance of 0.
            val status = if (paid >= Money.parse(invoice.total)) "PAID" else "PARTIAL"
            replaceInvoice(invoice.copy(
                amountPaid = Money.format(paid, 2),
                balance = Money.format(Money.parse(invoice.total) - paid, 2),
                status = status,
            ))
            showSnack(t.inv.paymentSaved)
            return
        }
        setInvoiceBusy(true)
        scope.launch {
            // The amount is sent as a plain two-decimal string.
            runCatching { api.payInvoice(invoice.id, Money.plain(Money.parse(amount), 2)) }
                .onSuccess { setInvoiceBusy(false); replaceInvoice(it); showSnack(t.inv.paymentSaved); loadInvoices() }
                .onFailure { setInvoiceBusy(false); showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun sendInvoice(invoice: InvoiceDoc) {
        if (invoice.id.startsWith("local-")) {
            replaceInvoice(invoice.copy(status = "SENT"))
            showSnack(t.inv.sent); return
        }
        // Unlike create and pay, send and void do not toggle the busy flag.
        scope.launch {
            runCatching { api.sendInvoice(invoice.id) }
                .onSuccess { replaceInvoice(it); showSnack(t.inv.sent); loadInvoices() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun voidInvoice(invoice: InvoiceDoc) {
        if (invoice.id.startsWith("local-")) {
            // Voiding a local invoice shows no snackbar.
            replaceInvoice(invoice.copy(status = "VOID")); return
        }
        scope.launch {
            runCatching { api.voidInvoice(invoice.id) }
                .onSuccess { replaceInvoice(it); showSnack(t.inv.voided); loadInvoices() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

}
