package com.valdetro.app.core.data

import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.util.FileSaver
import kotlinx.coroutines.launch

class AppState {

    // region Invoicing

    fun deleteInvoice(invoice: InvoiceDoc, onDone: () -> Unit) {
        // Ids starting with "local-" exist only on this device, so they are removed without a
        // server call and onDone runs at once.
        if (invoice.id.startsWith("local-")) {
            invoices.removeAll { it.id == invoice.id }
            onDone()
            return
        }
        scope.launch {
            // On failure the invoice stays in the list and onDone is never called.
            runCatching { api.deleteInvoice(invoice.id) }
                .onSuccess {
                    invoices.removeAll { it.id == invoice.id }
                    showSnack(t.inv.deleted)
                    onDone()
                }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    private fun replaceInvoice(updated: InvoiceDoc) {
        val index = invoices.indexOfFirst { it.id == updated.id }
        // A known id is replaced in place, keeping its position; an unknown id goes to the front,
        // as new invoices do.
        if (index >= 0) invoices[index] = updated else invoices.add(0, updated)
        if (selectedInvoice?.id == updated.id) selectedInvoice = updated
    }

    /** Generates an invoice from a recorded sale and opens it. */
    fun invoiceFromSale(sale: Sale) {
        if (offlineMode || sale.id.startsWith("local-")) {
            // Without a server, open the invoice form instead.
            navigate(Page.InvoiceForm)
            return
        }
        // Both outcomes clear invoiceBusy before showing a message.
        invoiceBusy = true
        scope.launch {
            runCatching { api.invoiceFromSale(sale.id) }
                .onSuccess { doc ->
                    invoiceBusy = false
                    invoices.add(0, doc)
                    selectedInvoice = doc
                    showSnack(t.inv.created)
                    navigate(Page.InvoiceDetail)
                }
                .onFailure {
                    invoiceBusy = false
                    showSnack((it as? ApiException)?.message ?: t.errorBody)
                }
        }
    }

    /** Downloads the invoice PDF and saves it to a file. */
    fun downloadInvoicePdf(invoice: InvoiceDoc, template: InvoiceTemplate = InvoiceTemplate.Modern) {
        if (invoice.id.startsWith("local-") || offlineMode) {
            showSnack(t.inv.pdfNeedsNetwork)
            return
        }
        invoiceBusy = true
        scope.launch {
            runCatching { api.invoicePdf(invoice.id, template.key) }
                .onSuccess { bytes ->
                    invoiceBusy = false
                    // Invoice number 42 is saved as "ankara-42.pdf".
                    val saved = FileSaver.save("ankara-${invoice.number}.pdf", bytes, "application/pdf")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure {
                    invoiceBusy = false
                    showSnack((it as? ApiException)?.message ?: t.errorBody)
                }
        }
    }

    // endregion

    // region Exports

    fun loadExports() {
        if (offlineMode) return
        scope.launch {
            runCatching { api.exports() }
                .onSuccess {
                    // The list is replaced only after a successful fetch; on failure the old jobs
                    // stay and no message is shown.
                    exportJobs.clear()
                    exportJobs.addAll(it.data)
                }
        }
    }

}
