package com.valdetro.app.core.model

/**
 * Invoice template, identified by its string [key].
 */
enum class InvoiceTemplate(val key: String) {
    /**
     * Each key is the lowercase form of its constant's name.
     */
    Modern("modern"),
    Classic("classic"),
    Minimal("minimal");
}
