/*
 * Maps each endpoint to one suspend method that builds the path from seg and query, and the body
 * from jsonObj. Each method then goes through call, which decodes JSON into the result type, or
 * send, which returns the raw bytes. send moves to Dispatchers.IO, attaches the current access
 * token, and on a 401 outside /auth/ lets refreshAfter renew the tokens under a mutex and retries
 * the request once. exchange makes one HTTP round trip and turns an unreachable server into an
 * offline ApiException, while failure turns any other non-2xx reply into an ApiException. The
 * tokens and the refresh callback are instance state shared by all calls.
 */
package com.valdetro.app.core.net

import com.valdetro.app.core.model.ApiProblem
import com.valdetro.app.core.model.CashFlow
import com.valdetro.app.core.model.CoinBalance
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.Dashboard
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.ExportJob
import com.valdetro.app.core.model.ExportList
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceList
import com.valdetro.app.core.model.InvoiceSummary
import com.valdetro.app.core.model.Me
import com.valdetro.app.core.model.MissionToday
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.model.ProfitReport
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.model.SalesReport
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.model.ShopDayHours
import com.valdetro.app.core.model.ShopHoliday
import com.valdetro.app.core.model.ShopHolidaysResponse
import com.valdetro.app.core.model.ShopSchedule
import com.valdetro.app.core.model.TopCustomer
import com.valdetro.app.core.model.TopProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException

/**
 * The app's REST client. Every call is a blocking HttpURLConnection request run on
 * Dispatchers.IO; a non-2xx answer or an unreachable server throws [ApiException].
 * [baseUrl] (e.g. "http://host:port/v1") may be changed at any time.
 */
class ValdeTroApi(var baseUrl: String = defaultApiBaseUrl()) {

    @Volatile private var token: String? = null
    @Volatile private var refreshToken: String? = null
    /**
     * This field is not volatile, so it is meant to be set before any request that could trigger a
     * refresh.
     */
    private var onTokensRefreshed: ((String, String?) -> Unit)? = null
    /**
     * The mutex makes refreshes run one at a time, so several requests failing with 401 together
     * lead to a single refresh request.
     */
    private val refreshLock = Mutex()

    /**
     * With a null token, requests go out with no Authorization header.
     */
    fun setToken(token: String?) { this.token = token }
    fun setRefreshToken(token: String?) { refreshToken = token }
    /** Called with the new (access, refresh) pair after a 401 was mended by a refresh. */
    fun setOnTokensRefreshed(callback: (String, String?) -> Unit) { onTokensRefreshed = callback }

    // ---- auth and profile ----
    suspend fun login(identifier: String, password: String): AuthTokens =
        call("POST", "/auth/login", jsonObj("identifier" to identifier, "password" to password))

    /**
     * A null businessType is sent as JSON null, because jsonObj maps null to JsonNull instead of
     * dropping the key.
     */
    suspend fun register(name: String, phone: String, password: String, businessName: String, businessType: String?): AuthTokens =
        call("POST", "/auth/register", jsonObj(
            "name" to name, "phone" to phone, "password" to password,
            "businessName" to businessName, "businessType" to businessType,
        ))

    suspend fun forgotPassword(identifier: String): JsonObject =
        call("POST", "/auth/forgot-password", jsonObj("identifier" to identifier))

    /**
     * send is used instead of call because the reply body is not decoded; only a non-2xx status
     * matters.
     */
    suspend fun resetPassword(token: String, password: String) {
        send("POST", "/auth/reset-password", jsonObj("token" to token, "password" to password))
    }

    /**
     * The demo login sends no body and no content type.
     */
    suspend fun demo(): AuthTokens = call("POST", "/auth/demo")
    suspend fun me(): Me = call("GET", "/me")
    suspend fun updateLocale(locale: String) { send("PUT", "/me/locale", jsonObj("locale" to locale)) }

    // ---- dashboard, shops, schedule ----
    suspend fun dashboard(shopId: String?): Dashboard = call("GET", "/dashboard" + query("shopId" to shopId))
    /**
     * The list rows are unwrapped from the ListPage envelope.
     */
    suspend fun shops(): List<Shop> = call<ListPage<Shop>>("GET", "/shops").data
    suspend fun createShop(name: String, address: String?): Shop =
        call("POST", "/shops", jsonObj("name" to name, "address" to address))
    /**
     * The hours map is encoded with the same Json instance, into an object keyed by the map's
     * keys.
     */
    suspend fun updateShop(id: String, hours: Map<String, ShopDayHours>): Shop =
        call("PUT", "/shops/${seg(id)}", jsonObj("hours" to json.encodeToJsonElement(hours)))
    suspend fun shopSchedule(shopId: String): ShopSchedule = call("GET", "/shops/${seg(shopId)}/schedule")
    /**
     * This reply uses its own response type instead of ListPage, but the rows are likewise taken
     * from data.
     */
    suspend fun shopHolidays(shopId: String): List<ShopHoliday> =
        call<ShopHolidaysResponse>("GET", "/shops/${seg(shopId)}/holidays").data
    suspend fun addShopHoliday(shopId: String, date: String, reason: String?): ShopHoliday =
        call("POST", "/shops/${seg(shopId)}/holidays", jsonObj("date" to date, "reason" to reason))
    suspend fun removeShopHoliday(shopId: String, holidayId: String) {
        send("DELETE", "/shops/${seg(shopId)}/holidays/${seg(holidayId)}")
    }
    /**
     * The PNG bytes are returned unchanged.
     */
    suspend fun shopQrPng(shopId: String): ByteArray = send("GET", "/shops/${seg(shopId)}/qr")

    // ---- products ----
    suspend fun products(shopId: String?): ListPage<Product> = call("GET", "/products" + query("shopId" to shopId))
    suspend fun createProduct(body: JsonObject): Product = call("POST", "/products", body)
    suspend fun updateProduct(id: String, body: JsonObject): Product = call("PUT", "/products/${seg(id)}", body)
    suspend fun deleteProduct(id: String) { send("DELETE", "/products/${seg(id)}") }
    suspend fun productExportFile(format: String): ByteArray = send("GET", "/products/export" + query("format" to format))
    suspend fun productLabelsPdf(): ByteArray = send("GET", "/products/labels")
    suspend fun productImportTemplate(): ByteArray = send("GET", "/products/import-template")

    // ---- customers, debts, expenses ----
    suspend fun customers(): ListPage<Customer> = call("GET", "/customers")
    suspend fun createCustomer(name: String, phone: String?): Customer =
        call("POST", "/customers", jsonObj("name" to name, "phone" to phone))
    suspend fun debts(): ListPage<Debt> = call("GET", "/debts")
    suspend fun createDebt(
        type: String, personName: String, personPhone: String?, amount: String,
        description: String?, dueDate: String?,
    ): Debt = call("POST", "/debts", jsonObj(
        "type" to type, "personName" to personName, "personPhone" to personPhone,
        "amount" to amount, "description" to description, "dueDate" to dueDate,
    ))
    suspend fun payDebt(id: String, amount: String): Debt =
        call("POST", "/debts/${seg(id)}/payments", jsonObj("amount" to amount))
    suspend fun expenses(): ListPage<Expense> = call("GET", "/expenses")
    suspend fun createExpense(
        name: String, amount: String, category: String, shopId: String,
        isRecurring: Boolean, recurrence: String?,
    ): Expense = call("POST", "/expenses", jsonObj(
        "name" to name, "amount" to amount, "category" to category, "shopId" to shopId,
        "isRecurring" to isRecurring, "recurrence" to recurrence,
    ))

    // ---- sales and reports ----
    suspend fun sales(shopId: String?, limit: Int): ListPage<Sale> =
        call("GET", "/sales" + query("shopId" to shopId, "limit" to limit.toString()))
    /**
     * The caller builds the body, so its shape is not checked here.
     */
    suspend fun createSale(body: JsonObject): Sale = call("POST", "/sales", body)
    /**
     * The PDF bytes are returned undecoded.
     */
    suspend fun receiptPdf(saleId: String): ByteArray = send("GET", "/sales/${seg(saleId)}/receipt")
    suspend fun profit(from: String, to: String): ProfitReport = call("GET", "/reports/profit" + range(from, to))
    suspend fun salesReport(from: String, to: String): SalesReport = call("GET", "/reports/sales" + range(from, to))
    suspend fun topProducts(from: String, to: String): List<TopProduct> =
        call<ListPage<TopProduct>>("GET", "/reports/top-products" + range(from, to)).data
    suspend fun topCustomers(from: String, to: String): List<TopCustomer> =
        call<ListPage<TopCustomer>>("GET", "/reports/top-customers" + range(from, to)).data
    /**
     * Like the other reports, it sends the date range as from and to query parameters,
     * percent-encoded by seg.
     */
    suspend fun cashFlow(from: String, to: String): CashFlow = call("GET", "/reports/cash-flow" + range(from, to))

    // ---- growth, notifications, assistant ----
    suspend fun missionsToday(): MissionToday = call("GET", "/missions/today")
    /**
     * Only the status matters; the body is ignored.
     */
    suspend fun completeMission(id: String) { send("POST", "/missions/${seg(id)}/complete") }
    suspend fun coins(): CoinBalance = call("GET", "/coins")
    suspend fun notifications(): ListPage<NotificationItem> = call("GET", "/notifications")
    suspend fun markAllRead() { send("POST", "/notifications/read-all") }
    /**
     * Returns the raw JsonObject, so the caller reads whatever fields the server sends.
     */
    suspend fun assistant(question: String, lang: String): JsonObject =
        call("POST", "/assistant", jsonObj("question" to question, "lang" to lang))

    // ---- invoices ----
    /** A null or "all" status lists every invoice. */
    suspend fun invoices(status: String?): InvoiceList =
        call("GET", "/invoices" + query("status" to status?.takeUnless { it.equals("all", ignoreCase = true) }))
    suspend fun invoiceSummary(): InvoiceSummary = call("GET", "/invoices/summary")
    suspend fun invoice(id: String): InvoiceDoc = call("GET", "/invoices/${seg(id)}")
    suspend fun createInvoice(body: JsonObject): InvoiceDoc = call("POST", "/invoices", body)
    suspend fun payInvoice(id: String, amount: String): InvoiceDoc =
        call("POST", "/invoices/${seg(id)}/payments", jsonObj("amount" to amount))
    suspend fun sendInvoice(id: String): InvoiceDoc = call("POST", "/invoices/${seg(id)}/send")
    suspend fun voidInvoice(id: String): InvoiceDoc = call("POST", "/invoices/${seg(id)}/void")
    suspend fun deleteInvoice(id: String) { send("DELETE", "/invoices/${seg(id)}") }
    suspend fun invoiceFromSale(saleId: String): InvoiceDoc = call("POST", "/invoices/from-sale/${seg(saleId)}")
    /**
     * The template name goes into the query string.
     */
    suspend fun invoicePdf(id: String, template: String): ByteArray =
        send("GET", "/invoices/${seg(id)}/pdf" + query("template" to template))

    // ---- exports ----
    suspend fun exports(): ExportList = call("GET", "/exports")
    /**
     * Null from, to or shopId are sent as JSON nulls in the body, unlike query parameters, where
     * nulls are left out.
     */
    suspend fun createExport(type: String, format: String, from: String?, to: String?, shopId: String?): ExportJob =
        call("POST", "/exports", jsonObj(
            "type" to type, "format" to format, "from" to from, "to" to to, "shopId" to shopId,
        ))
    suspend fun exportJob(id: String): ExportJob = call("GET", "/exports/${seg(id)}")
    /**
     * The file bytes are returned undecoded.
     */
    suspend fun downloadExport(id: String): ByteArray = send("GET", "/exports/${seg(id)}/download")

    // ---- transport ----
    private class Reply(val status: Int, val body: ByteArray)

    /**
     * call is reified, so the decoder is chosen from the return type. A body that does not fit T,
     * such as an empty one, throws a SerializationException instead of an ApiException.
     */
    private suspend inline fun <reified T> call(method: String, path: String, body: JsonElement? = null): T =
        json.decodeFromString(send(method, path, body).decodeToString())

    /** Sends the request; on a 401 outside /auth it refreshes the tokens once and retries once. */
    private suspend fun send(method: String, path: String, body: JsonElement? = null): ByteArray =
        withContext(Dispatchers.IO) {
            // The token is captured before the request, so refreshAfter can tell whether another
            // call already replaced it.
            val used = token
            var reply = exchange(method, path, body, used)
            // A 401 from a /auth/ path, such as a wrong password at login, goes straight to the
            // caller without a refresh. The retry reads the token field again, so it uses the
            // refreshed token.
            if (reply.status == 401 && !path.startsWith("/auth/") && refreshAfter(used)) {
                reply = exchange(method, path, body, token)
            }
            // A second 401 after the retry also ends here. Any 2xx, even with an empty body,
            // returns normally.
            if (reply.status !in 200..299) throw failure(reply)
            reply.body
        }

    /** True when a fresh access token is in place (refreshed here or by a parallel call). */
    private suspend fun refreshAfter(used: String?): Boolean = refreshLock.withLock {
        // Any change since the request was sent counts as already refreshed, including one made by
        // setToken, so the caller retries with whatever token is now set.
        if (token != used) return true
        // With no refresh token, the original 401 is reported to the caller.
        val refresh = refreshToken ?: return false
        // The refresh goes through exchange directly and without a bearer, so it is never itself
        // retried. An unreachable server here throws an offline ApiException out of send.
        val reply = exchange("POST", "/auth/refresh", jsonObj("refreshToken" to refresh), null)
        if (reply.status !in 200..299) return false
        // A malformed refresh reply throws a decoding exception from here, which also ends the
        // original call.
        val tokens = json.decodeFromString<AuthTokens>(reply.body.decodeToString())
        val access = tokens.accessToken ?: return false
        token = access
        // A missing or blank new refresh token keeps the old one. The callback below still
        // receives the raw value, which can be null.
        if (!tokens.refreshToken.isNullOrBlank()) refreshToken = tokens.refreshToken
        // The callback runs on the IO thread while the lock is held.
        onTokensRefreshed?.invoke(access, tokens.refreshToken)
        true
    }

    private fun exchange(method: String, path: String, body: JsonElement?, bearer: String?): Reply {
        val conn = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            // Waits up to 10 s to connect and 30 s for each read. A timeout is treated as offline
            // below.
            conn.connectTimeout = 10_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("Accept", "application/json")
            if (bearer != null) conn.setRequestProperty("Authorization", "Bearer $bearer")
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // JsonElement.toString gives compact JSON, and Kotlin's toByteArray encodes in
                // UTF-8, which matches the declared charset.
                conn.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = conn.responseCode
            // HttpURLConnection gives the body of a 4xx or 5xx reply only through errorStream.
            // errorStream may be null, which gives an empty body.
            val stream = if (status >= 400) conn.errorStream else conn.inputStream
            return Reply(status, stream?.use { it.readBytes() } ?: ByteArray(0))
        } catch (e: IOException) {
            // Only these four exceptions mean the server could not be reached. Other IOExceptions,
            // such as a connection reset mid-reply, are rethrown as they are.
            val unreachable = e is ConnectException || e is UnknownHostException ||
                e is SocketTimeoutException || e is NoRouteToHostException
            if (unreachable) throw ApiException(0, null, isOffline = true, cause = e)
            throw e
        } finally {
            // The connection is closed on every path, including both throws.
            conn.disconnect()
        }
    }

    /** The server's message from an ApiProblem body, else the raw text, else the status. */
    private fun failure(reply: Reply): ApiException {
        val text = reply.body.decodeToString()
        // A body that is not valid ApiProblem JSON gives null here instead of throwing.
        val problem = runCatching { json.decodeFromString<ApiProblem>(text) }.getOrNull()
        // The first non-null value wins: messageRaw, then detail when it is a JSON primitive, then
        // title, then error. The raw text is used only when the body did not decode at all. So an
        // ApiProblem with none of these fields, or an empty 502 body, gives "HTTP 502".
        val message = problem?.messageRaw
            ?: (problem?.detail as? JsonPrimitive)?.contentOrNull
            ?: problem?.title
            ?: problem?.error
            ?: text.takeIf { problem == null && it.isNotBlank() }
            ?: "HTTP ${reply.status}"
        return ApiException(reply.status, message)
    }

    /**
     * URLEncoder form-encodes a space as "+", so the replace changes "a b" to "a%20b" for paths. A
     * literal "+" was already encoded as "%2B", so the replace leaves it alone.
     */
    private fun seg(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /**
     * Null values are left out and keys are not encoded. With every value null, the bare "?"
     * becomes "". For example, shopId "s 1" and limit "20" give "?shopId=s%201&limit=20".
     */
    private fun query(vararg params: Pair<String, String?>): String =
        params.filter { it.second != null }
            .joinToString("&", prefix = "?") { (k, v) -> "$k=${seg(v!!)}" }
            .takeIf { it != "?" } ?: ""

    private fun range(from: String, to: String): String = query("from" to from, "to" to to)

    private companion object {
        // ignoreUnknownKeys accepts extra fields from the server. coerceInputValues replaces a
        // null or unknown enum value with the property's default where the property has one.
        val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
    }
}
