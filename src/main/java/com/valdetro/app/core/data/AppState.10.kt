package com.valdetro.app.core.data

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Shared state holder for the app. The mutations for products, customers and debts
 * apply locally in offline mode, and otherwise call the API in the background and
 * refresh the lists.
 */
class AppState(val api: ValdeTroApi) {
    // Shared UI state, observed by Compose.
    private var products: SnapshotStateList<Product> = mutableStateListOf()

    private var customers: SnapshotStateList<Customer> = mutableStateListOf()

    private var debts: SnapshotStateList<Debt> = mutableStateListOf()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later calls. Main
     * dispatcher keeps every list mutation on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Removes a product; in offline mode only from the local list. */
    fun deleteProduct(id: String, onDone: () -> Unit = {}) {
        if (offlineMode) {
            products.removeAll { it.id == id }
            showSnack(t.delete); onDone(); return
        }
        scope.launch {
            // On failure onDone is never called, so the caller's screen stays open. An
            // ApiException message is shown, otherwise the generic error text.
            runCatching { api.deleteProduct(id) }
                .onSuccess { loadProducts(); showSnack(t.delete); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun addCustomer(name: String, phone: String?, onDone: () -> Unit) {
        if (offlineMode) {
            // New local rows go to index 0, so the newest shows first.
            customers.add(0, Customer("local-c-${Dates.now()}", name, phone))
            showSnack(t.save); onDone(); return
        }
        scope.launch {
            // A blank phone is sent as absent.
            runCatching { api.createCustomer(name, phone?.takeIf { it.isNotBlank() }) }
                .onSuccess { loadCustomers(); showSnack(t.save); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun addDebt(
        type: String,
        personName: String,
        personPhone: String?,
        amount: String,
        dueDate: String?,
        onDone: () -> Unit
    ) {
        if (offlineMode) {
            // An offline debt starts with 0.00 paid and OPEN status.
            debts.add(
                0,
                Debt(
                    "local-d-${Dates.now()}",
                    type,
                    personName,
                    personPhone,
                    Money.format(Money.parse(amount), 2),
                    "0.00",
                    dueDate = dueDate,
                    status = "OPEN"
                )
            )
            showSnack(t.save); onDone(); return
        }
        scope.launch {
            runCatching {
                api.createDebt(
                    type,
                    personName,
                    personPhone?.takeIf { it.isNotBlank() },
                    Money.plain(Money.parse(amount), 2),
                    null,
                    dueDate
                )
            }
                .onSuccess { loadDebts(); showSnack(t.save); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun payDebt(id: String, amount: String, onDone: () -> Unit = {}) {
        if (offlineMode) {
            val i = debts.indexOfFirst { it.id == id }
            // An unknown id changes nothing, but the snack and onDone still run.
            if (i >= 0) {
                val d = debts[i]
                // Payments add up, and the status is PAID once the total reaches the original
                // amount. Example: original 100.00, paid 40.00, paying 60 gives 100.00 and PAID;
                // paying 30 gives 70.00 and PARTIAL.
                val paid = Money.parse(d.paidAmount) + Money.parse(amount)
                debts[i] = d.copy(
                    paidAmount = Money.format(paid, 2),
                    status = if (paid >= Money.parse(d.originalAmount)) "PAID" else "PARTIAL"
                )
            }
            showSnack(t.save); onDone(); return
        }
        scope.launch {
            runCatching { api.payDebt(id, Money.plain(Money.parse(amount), 2)) }
                .onSuccess { loadDebts(); loadDashboard(); showSnack(t.save); onDone() }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

}
