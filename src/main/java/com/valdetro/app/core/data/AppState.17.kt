package com.valdetro.app.core.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.FileSaver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

sealed interface SyncStatus {
    data object Idle : SyncStatus
    data object Syncing : SyncStatus
    data class Synced(val label: String) : SyncStatus
    data class Failed(val label: String) : SyncStatus
}

/**
 * App-wide state holder. Tracks
 * onboarding status, connection, the authenticated user + permissions, the
 * cached product catalog (with offline fallback), the local cart, and the
 * offline draft queue.
 */
class AppState(
    private val scope: CoroutineScope,
    val api: ValdeTroApi,
    private val store: TokenStore = TokenStore(),
    private val sessionStore: SessionStore = SessionStore(),
    private val cache: CacheStore = CacheStore(),
    private val offline: OfflineStore = OfflineStore(),
) {
    /** Resolved UI strings for the active locale. Composables read this. */
    var t by mutableStateOf(Strings.of(store.loadLocale(), store.loadCurrency()))
        private set
    val loggedIn: Boolean get() = api.isAuthenticated
    /**
     * True while we are DELIBERATELY offline: no backend ever connected
     * (discovery/server phase) or the explicit offline button was used. Set ONLY
     * by the user's choice — never by a transient server error. Auth failures
     * rejoin the onboarding flow but preserve a useful cached session.
     */
    var offlineMode by mutableStateOf(loadOfflineMode())
        private set

    /**
     * Locale + display currency preferences. Null = not chosen yet → show the
     * one-time setup wizard before anything else. Persisted so the choice
     * survives restarts.
     */
    data class Prefs(val locale: String, val currency: String)
    /** Key of the export currently running, or null when idle. */
    var exportBusy by mutableStateOf<String?>(null)
        private set
    /** Current slot URL + label, set on a successful connect. */
    var connectedUrl by mutableStateOf<String?>(api.baseUrl)
    var serverLabel by mutableStateOf<String?>(null)
    /** Persisted connection: slots in priority order + which one is active. */
    var slots by mutableStateOf(store.slots)
        private set
    var activeSlot by mutableStateOf(store.activeSlot)
        private set

    var shop by mutableStateOf<ShopMe?>(null)
        private set
    var user by mutableStateOf<CurrentUser?>(null)
        private set
    /** Searchable single-lookup catalog (all products). */
    var products by mutableStateOf<List<Product>>(emptyList())
        private set
    /** Bounded POS page (≤ limit), kept separate from [products] so RPC search/
     *  daily features never overwrite the browsing page. */
    var posProducts by mutableStateOf<List<Product>>(emptyList())
        private set
    var posLoading by mutableStateOf(false)
        private set
    var categories by mutableStateOf<List<com.valdetro.app.core.model.ShopCategory>>(emptyList())
        private set
    var productsLoading by mutableStateOf(false)
        private set
    var featuresUnlocked by mutableStateOf(store.featuresUnlocked)
        private set
    var isConnected by mutableStateOf(false)
        private set
    /**
     * Read for the shop id of the persisted session, which is null when no shop was saved.
     */
    var lastSync by mutableStateOf(cache.loadLastSync(sessionStore.loadShop()?.id))
    var isSyncing by mutableStateOf(false)
    /** A restored/issued session is unusable until all core startup reads finish. */
    var isStartupLoading by mutableStateOf(hasPersistedSession() && !offlineMode)
        private set
    var startupError by mutableStateOf<String?>(null)

    var cart by mutableStateOf<Map<String, Int>>(emptyMap())
        private set
    var drafts by mutableStateOf<List<DraftSale>>(emptyList())
        private set
    var snackbar by mutableStateOf<String?>(null)
        private set
    var importPreview by mutableStateOf<IncomingImport?>(null)
        private set
    var webProvisioningPolling by mutableStateOf(false)
        private set

    fun showSnack(message: String) { snackbar = message }

    fun dismissSnack() { snackbar = null }

    val cartLines: List<CartLine>
        get() = cart.mapNotNull { (id, q) -> products.find { it.id == id }?.let { CartLine(it, q) } }

    fun cartQty(id: String) = cart[id] ?: 0
    /**
     * Sums quantities, not distinct products: a cart of {a: 2, b: 3} gives 5.
     */
    fun cartCount() = cart.values.sum()
    /**
     * Only PENDING drafts count; drafts in any other status stay in the list but are not included.
     */
    fun outboxCount() = drafts.count { it.status == DraftStatus.PENDING }

    /** Push a new draft onto the offline queue immediately (local, no network). */
    fun enqueueDraft(draft: DraftSale) {
        // The in-memory list is replaced before saving, and the whole updated list is written each
        // time, not just the new draft.
        drafts = drafts + draft
        offline.saveDrafts(drafts)
    }

    fun downloadProductLabels() {
        // Returning before exportBusy is set leaves the busy key null when offline.
        if (offlineMode) {
            showSnack(t.inv.pdfNeedsNetwork)
            return
        }
        // Set before launching so the UI shows the busy state at once; both the success and
        // failure paths clear it before showing the snackbar.
        exportBusy = "labels"
        scope.launch {
            runCatching { api.productLabelsPdf() }
                .onSuccess { bytes ->
                    exportBusy = null
                    val saved = FileSaver.save("lebo-bidhaa.pdf", bytes, "application/pdf")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure { exportBusy = null; showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun downloadImportTemplate() {
        if (offlineMode) {
            showSnack(t.inv.exportNeedsNetwork)
            return
        }
        exportBusy = "template"
        scope.launch {
            runCatching { api.productImportTemplate() }
                .onSuccess { bytes ->
                    exportBusy = null
                    val saved = FileSaver.save("template-bidhaa.csv", bytes, "text/csv")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure { exportBusy = null; showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /**
     * Receipt downloads never set exportBusy, so they do not block or show as a running export.
     */
    fun downloadReceiptPdf(sale: Sale) {
        if (offlineMode) {
            showSnack(t.inv.pdfNeedsNetwork)
            return
        }
        scope.launch {
            runCatching { api.receiptPdf(sale.id) }
                .onSuccess { bytes ->
                    val name = "risiti-${sale.receiptNo.ifBlank { sale.id }}.pdf"
                    val saved = FileSaver.save(name, bytes, "application/pdf")
                    showSnack(if (saved.ok) "${t.inv.savedTo}: ${saved.path}" else (saved.message ?: t.errorBody))
                }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

}
