package com.valdetro.app.core.data

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive

class AppState {
    var invoices = mutableStateListOf<InvoiceDoc>()

    lateinit var api: ValdeTroApi
        private set
    private lateinit var scope: CoroutineScope
    private lateinit var debts: SnapshotStateList<Debt>

    fun askAssistant(question: String) { assistantLoading = true; assistantAnswer = null
        // Offline: answer locally after a short pause
        if (offlineMode) { scope.launch { delay(900); assistantLoading = false; assistantAnswer = offlineAnswer(question) }; return }
        scope.launch {
            runCatching { api.assistant(question, lang.code) }
                .onSuccess { assistantLoading = false
                    // Fallback order: an "answer" field first, then "message", then the whole
                    // response as raw JSON text.
                    assistantAnswer = it["answer"]?.jsonPrimitive?.content
                        ?: it["message"]?.jsonPrimitive?.content
                        ?: it.toString() }
                .onFailure { assistantLoading = false; assistantAnswer = offlineAnswer(question) }
        }
    }
    private fun offlineAnswer(q: String): String {
        // With no dashboard loaded, every figure prints as zero instead of failing.
        val l = q.lowercase(); val d = dashboard
        return when {
            "faida" in l || "profit" in l -> "Faida ya leo ni TZS ${d?.today?.profit ?: "0"} (mauzo TZS ${d?.today?.revenue ?: "0"}). Margin ya mwezi ni ${Money.format(d?.month?.marginPercent ?: 0.0, 1)}%. Bidhaa inayoongoza ni Unga wa Sembe 1kg."
            "deni" in l || "debt" in l -> "Unadaiwa TZS ${d?.debts?.oweMe ?: "0"}; kati yake TZS ${d?.debts?.overdue ?: "0"} imechelewa. Mteja Baraka Mwita ana deni lililochelewa — tuma kumbusho la ngazi 2."
            "stock" in l || "bidhaa" in l -> "Bidhaa ${d?.stock?.lowStock ?: 0} zina stock ndogo na ${d?.stock?.outOfStock ?: 0} zimeisha. Pendekezo: ongeza Sukari 1kg (zimebaki 9) kabla ya wikendi."
            else -> "Kwa leo: mauzo ${d?.today?.salesCount ?: 0}, faida TZS ${d?.today?.profit ?: "0"}. Una coins ${coins.balance}. Endelea hivyo — streak yako ni siku 3!"
        }
    }

    fun loadInvoices() {
        if (offlineMode) return
        invoicesLoading = true
        scope.launch {
            // The list is replaced only on success, so a failed load keeps the old invoices on
            // screen.
            runCatching { api.invoices(invoiceFilter) }.onSuccess { invoices.clear(); invoices.addAll(it.data) }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
            // A failed summary call is ignored and keeps the previous summary.
            runCatching { api.invoiceSummary() }.onSuccess { invoiceSummary = it }
            // Cleared after both calls, whether each succeeded or failed.
            invoicesLoading = false
        }
    }
    /**
     * The filter is stored first because loadInvoices reads it.
     */
    fun filterInvoices(status: String) { invoiceFilter = status; loadInvoices() }
    fun openInvoice(invoice: InvoiceDoc) { selectedInvoice = invoice; navigate(Page.InvoiceDetail) }
    fun openInvoice(id: String) {
        // Show the cached copy at once, then refresh it from the server
        invoices.firstOrNull { it.id == id }?.let { selectedInvoice = it }; navigate(Page.InvoiceDetail)
        if (!offlineMode) scope.launch { runCatching { api.invoice(id) }.onSuccess { selectedInvoice = it } }
    }

}
