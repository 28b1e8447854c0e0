/*
 * Turns the invoice editor's fields into a request, posts it with api.createInvoice and updates
 * AppState from the result. invoiceBusy is cleared on both success and failure.
 */
package com.valdetro.app.core.data

import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceTemplate
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.jsonObj
import com.valdetro.app.core.util.Money

/**
 * Creates the invoice for the invoice editor, selects it and reports it via [onDone].
 */
internal suspend fun AppState.saveInvoice(
    customerName: String,
    customerPhone: String?,
    customerAddress: String?,
    dueDate: String?,
    discount: String,
    taxRate: String,
    template: InvoiceTemplate,
    notes: String?,
    cleanLines: List<Triple<String, Double, Double>>,
    onDone: (InvoiceDoc) -> Unit,
) {
    // With no active shop, shopId is sent as null. The discount and taxRate strings go through
    // Money.parse before sending.
    val shop = activeShop
    val payload = jsonObj(
        "customerName" to customerName,
        "customerPhone" to customerPhone,
        "customerAddress" to customerAddress,
        "dueDate" to dueDate,
        "discount" to Money.parse(discount),
        "taxRate" to Money.parse(taxRate),
        "template" to template.key,
        "notes" to notes,
        "shopId" to shop?.id,
        "items" to cleanLines.map { (description, quantity, unitPrice) ->
            jsonObj(
                "description" to description,
                "quantity" to quantity,
                "unitPrice" to unitPrice,
            )
        },
    )
    runCatching { api.createInvoice(payload) }
        .onSuccess { doc ->
            invoiceBusy = false
            // Inserting at index 0 puts the new invoice first in the list right away, before
            // loadInvoices runs.
            invoices.add(0, doc)
            selectedInvoice = doc
            showSnack(t.inv.created)
            loadInvoices()
            onDone(doc)
        }
        .onFailure {
            invoiceBusy = false
            // An error that is not an ApiException, or one with no message, falls back to the
            // generic error text.
            val e = it as? ApiException
            showSnack(e?.message ?: t.errorBody)
        }
}
