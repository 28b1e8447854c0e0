/*
 * Serializable wrapper pairing InvoiceDoc items with InvoiceMeta; absent fields take their
 * defaults.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceList(
    val data: List<InvoiceDoc> = emptyList(),
    val meta: InvoiceMeta = InvoiceMeta(),
)
