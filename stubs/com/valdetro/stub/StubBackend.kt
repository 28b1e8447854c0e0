/*
 * A stand-in for the real ValdeTro backend, which can't be had here. It answers every path the
 * app's ValdeTroApi calls under /v1 from data held in memory, and does the bookkeeping for real:
 * accounts and tokens, stock that sales lower, debts with PARTIAL/PAID payments, reports computed
 * from the stored sales and expenses, invoices, export jobs with real CSV/JSON files. Only files
 * that need a renderer (PDF, XLSX, the QR PNG) are placeholder bytes of the right type.
 * It runs on the JDK's own HttpServer and is compiled for tests and the start command only.
 *
 * In a test: `val stub = StubBackend().start(0)`, then `ValdeTroApi(stub.baseUrl)`, `stub.stop()`.
 * From the command line, `main` starts it on the given port (default 8787, as in api_base_url).
 */
package com.valdetro.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valdetro.app.core.model.Business
import com.valdetro.app.core.model.CoinBalance
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.CustomerRef
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.ExportJob
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceLine
import com.valdetro.app.core.model.Me
import com.valdetro.app.core.model.Membership
import com.valdetro.app.core.model.Mission
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.Payment
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.model.Sale
import com.valdetro.app.core.model.SaleItem
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.model.ShopDayHours
import com.valdetro.app.core.model.ShopHoliday
import com.valdetro.app.core.model.StockLevel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

fun main(args: Array<String>) {
    val stub = StubBackend().start(args.firstOrNull()?.toInt() ?: StubBackend.DEFAULT_PORT)
    println("ValdeTro stand-in backend listening on ${stub.baseUrl}")
}

class StubBackend {
    companion object { const val DEFAULT_PORT = 8787 }

    private var server: HttpServer? = null
    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://localhost:$port/v1"

    /** Binds to this machine's loopback address; port 0 takes any free port. */
    fun start(port: Int = DEFAULT_PORT): StubBackend {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() { server?.stop(0); server = null }

    /** Test hook: every access token issued so far is expired (refresh tokens stay valid). */
    @Synchronized fun expireAccessTokens() { sessions.values.forEach { it.expiresAt = 0 } }

    // ---------------------------------------------------------------- data
    private class User(val id: String, var name: String, val phone: String, var password: String, val biz: Biz) {
        var locale = "sw"
    }
    private class Session(val user: User, var expiresAt: Long)
    private class Entry(val date: String, val label: String, val amount: Double) // + in, - out
    private class FileReply(val type: String, val bytes: ByteArray)
    private class Fail(val status: Int, override val message: String) : Exception(message)

    private class Biz(val id: String, val name: String) {
        val shops = mutableListOf<Shop>()
        val hours = mutableMapOf<String, Map<String, ShopDayHours>>()
        val holidays = mutableMapOf<String, MutableList<ShopHoliday>>()
        val products = mutableListOf<Product>()
        val customers = mutableListOf<Customer>()
        val debts = mutableListOf<Debt>()
        val expenses = mutableListOf<Expense>()
        val sales = mutableListOf<Sale>()
        val saleShop = mutableMapOf<String, String>()
        val saleKeys = mutableMapOf<String, String>()
        val ledger = mutableListOf<Entry>()
        val missions = mutableListOf<Mission>()
        var coins = CoinBalance()
        val notifications = mutableListOf<NotificationItem>()
        val invoices = mutableListOf<InvoiceDoc>()
        var invoiceNo = 0
        val exports = mutableListOf<ExportJob>()
        val exportAsk = mutableMapOf<String, JsonObject>()
        val files = mutableMapOf<String, FileReply>()
    }

    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Session>()
    private val refreshTokens = mutableMapOf<String, User>()
    private val resetTokens = mutableMapOf<String, User>()
    private var seq = 0
    private val accessTtlMs = 60 * 60 * 1000L
    private val zone = ZoneOffset.ofHours(3) // the app's local time (East Africa)
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

    private fun id(prefix: String) = "$prefix${++seq}"
    private fun now() = OffsetDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS)
    private fun today() = LocalDate.now(zone).toString()
    private fun money(v: Double) = String.format(Locale.ROOT, "%.2f", v)
    private fun qty(v: Double) = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
    private fun num(s: String?) = s?.toDoubleOrNull() ?: 0.0
    private inline fun <reified T> js(value: T): JsonElement = json.encodeToJsonElement(value)
    private inline fun <reified T> page(rows: List<T>) = buildJsonObject { put("data", js(rows)) }
    private val ok = buildJsonObject { put("ok", true) }

    // ---------------------------------------------------------------- HTTP plumbing
    private inner class Req(val query: Map<String, String>, val body: JsonObject, val bearer: String?) {
        val params = mutableMapOf<String, String>()
        fun p(name: String) = params.getValue(name)
        val user: User by lazy {
            val s = sessions[bearer ?: throw Fail(401, "Sign in first")] ?: throw Fail(401, "Session not recognised")
            if (s.expiresAt <= System.currentTimeMillis()) throw Fail(401, "Session expired")
            s.user
        }
        val biz: Biz get() = user.biz
    }

    private class Route(val method: String, val pattern: List<String>, val handler: Req.() -> Any)
    private val routes = mutableListOf<Route>()
    private fun on(method: String, path: String, handler: Req.() -> Any) {
        routes += Route(method, path.split('/'), handler)
    }

    private fun handle(ex: HttpExchange) {
        val (status, type, bytes) = try {
            val out = synchronized(this) { dispatch(ex) }
            when (out) {
                is FileReply -> Triple(200, out.type, out.bytes)
                is JsonElement -> Triple(200, "application/json", out.toString().toByteArray())
                else -> Triple(200, "application/json", ok.toString().toByteArray())
            }
        } catch (e: Exception) {
            val code = (e as? Fail)?.status ?: if (e is IllegalArgumentException) 400 else 500
            val body = buildJsonObject { put("statusCode", code); put("message", e.message ?: e.toString()) }
            Triple(code, "application/json", body.toString().toByteArray())
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Any {
        fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
        val path = ex.requestURI.rawPath.removePrefix("/v1").trim('/').split('/').map(::dec)
        val query = ex.requestURI.rawQuery?.split('&')?.associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=', "")) }.orEmpty()
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(text) as? JsonObject
            ?: throw Fail(400, "The body must be a JSON object")
        val req = Req(query, body, ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
        for (r in routes) {
            if (r.method != ex.requestMethod || r.pattern.size != path.size) continue
            val match = r.pattern.indices.all { i ->
                val p = r.pattern[i]
                if (p.startsWith("{")) { req.params[p.trim('{', '}')] = path[i]; true } else p == path[i]
            }
            if (match) return r.handler(req)
            req.params.clear()
        }
        throw Fail(404, "No such path: ${ex.requestMethod} /v1/${path.joinToString("/")}")
    }

    // Body fields: blank strings count as absent; numbers may come as text or as JSON numbers.
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
    private fun JsonObject.need(key: String) = str(key) ?: throw Fail(400, "$key is required")
    private fun JsonObject.number(key: String) = str(key)?.let { it.toDoubleOrNull() ?: throw Fail(400, "$key must be a number") }
    private fun JsonObject.positive(key: String) = (number(key) ?: throw Fail(400, "$key is required"))
        .also { if (it <= 0) throw Fail(400, "$key must be more than 0") }
    private fun JsonObject.flag(key: String) = str(key) == "true"
    private fun date(s: String?, key: String) = s?.also {
        runCatching { LocalDate.parse(it) }.getOrElse { throw Fail(400, "$key must be a date like 2025-01-31") }
    }

    private fun <T> MutableList<T>.find(id: String, what: String, idOf: (T) -> String?): Int =
        indexOfFirst { idOf(it) == id }.takeIf { it >= 0 } ?: throw Fail(404, "$what not found")

    // ---------------------------------------------------------------- accounts
    private fun issue(u: User): JsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        sessions[access] = Session(u, System.currentTimeMillis() + accessTtlMs)
        refreshTokens[refresh] = u
        return buildJsonObject { put("accessToken", access); put("refreshToken", refresh) }
    }

    private fun newAccount(name: String, phone: String, password: String, business: String): User {
        if (password.length < 6) throw Fail(400, "The password needs at least 6 characters")
        if (users.any { it.phone == phone }) throw Fail(409, "An account with this phone number already exists")
        val biz = Biz(id("b"), business)
        biz.shops += Shop(id("s"), business, null)
        listOf("Record 3 sales today" to 20, "Add a new product" to 10, "Collect a debt payment" to 15).forEach { (title, coins) ->
            biz.missions += Mission(id("m"), "DAILY", title, null, coins, "PENDING", today())
        }
        notify(biz, "WELCOME", "Welcome to ValdeTro", "Your shop $business is ready.")
        return User(id("u"), name, phone, password, biz).also { users += it }
    }

    private fun notify(b: Biz, type: String, title: String, body: String) {
        b.notifications.add(0, NotificationItem(id("n"), type, title, body, null, now().toString()))
    }

    private fun userBy(identifier: String) = users.firstOrNull { it.phone == identifier.trim() }

    /** A fresh demo business, as the app's offline demo shows it: one shop, products, customers, sales. */
    private fun demoAccount(): User {
        val u = newAccount("Salma Ally", "demo-${++seq}", UUID.randomUUID().toString(), "Duka la Salma")
        val b = u.biz
        val shop = b.shops[0].copy(address = "Kariakoo, Dar es Salaam").also { b.shops[0] = it }
        listOf(
            listOf("Unga wa Sembe 1kg", "1800", "2200", "60"), listOf("Sukari 1kg", "2800", "3200", "12"),
            listOf("Mafuta ya Kupikia 1L", "5200", "6000", "20"), listOf("Mchele 1kg", "2600", "3000", "35"),
            listOf("Sabuni ya Kipande", "900", "1200", "0"),
        ).forEach { (name, buy, sell, stock) ->
            val pid = id("p")
            b.products += Product(pid, name, buyingPrice = money(num(buy)), sellingPrice = money(num(sell)), alertLevel = 10,
                stock = listOf(StockLevel(id("st"), shop.id, pid, stock)))
        }
        listOf("Baraka Mwita" to "0712000001", "Neema Joseph" to "0712000002", "Asha Said" to "0712000003").forEach {
            b.customers += Customer(id("c"), it.first, it.second)
        }
        val p = b.products
        for (day in 6 downTo 0) {
            sell(b, shop.id, null, 0.0, "CASH", listOf(Triple(p[0].id, 2.0 + day % 3, null), Triple(p[3].id, 1.0, null)), now().minusDays(day.toLong()))
        }
        sell(b, shop.id, b.customers[1].id, 0.0, "MOBILE", listOf(Triple(p[2].id, 1.0, null)), now().minusDays(1))
        sell(b, shop.id, b.customers[0].id, 0.0, "CREDIT", listOf(Triple(p[1].id, 3.0, null), Triple(p[2].id, 2.0, null)), now().minusDays(12))
        b.debts[0] = b.debts[0].copy(dueDate = LocalDate.now(zone).minusDays(5).toString())
        addExpense(b, "Kodi ya duka", 150_000.0, "RENT", shop.id, true, "MONTHLY", LocalDate.now(zone).withDayOfMonth(1).toString())
        return u
    }

    private fun me(u: User) = Me(u.name, listOf(Membership(id = "ms-${u.id}", businessId = u.biz.id, role = "OWNER",
        shopIds = u.biz.shops.map { it.id }, business = Business(u.biz.id, u.biz.name, shops = u.biz.shops.toList()))))

    // ---------------------------------------------------------------- stock, sales, debts, expenses
    private fun stockAt(p: Product, shopId: String) = num(p.stock.firstOrNull { it.shopId == shopId }?.quantity)

    private fun withStock(p: Product, shopId: String, quantity: Double): Product =
        p.copy(stock = p.stock.filterNot { it.shopId == shopId } + StockLevel(id("st"), shopId, p.id, qty(quantity)))

    /** Records a sale: stock goes down in the shop, CREDIT opens a debt on the customer. */
    private fun sell(
        b: Biz, shopId: String, customerId: String?, discount: Double, method: String,
        lines: List<Triple<String, Double, Double?>>, at: OffsetDateTime,
    ): Sale {
        b.shops.find(shopId, "Shop") { it.id }
        if (lines.isEmpty()) throw Fail(400, "A sale needs at least one item")
        val customer = customerId?.let { cid -> b.customers[b.customers.find(cid, "Customer") { it.id }] }
        if (method == "CREDIT" && customer == null) throw Fail(400, "A credit sale needs a customer")
        val items = lines.map { (productId, quantity, price) ->
            val p = b.products[b.products.find(productId, "Product") { it.id }]
            if (quantity <= 0) throw Fail(400, "Quantity must be more than 0")
            if (stockAt(p, shopId) < quantity) throw Fail(409, "Only ${qty(stockAt(p, shopId))} left of ${p.name}")
            val unit = price ?: num(p.sellingPrice)
            SaleItem(id("si"), p.id, p.name, qty(quantity), money(unit), money(unit * quantity), p.buyingPrice)
        }
        val subtotal = items.sumOf { num(it.lineTotal) }
        if (discount > subtotal) throw Fail(400, "The discount is more than the sale")
        val total = subtotal - discount
        val cost = items.sumOf { num(it.quantity) * num(it.costPrice) }
        for (item in items) {
            val i = b.products.indexOfFirst { it.id == item.productId }
            val p = b.products[i]
            val left = stockAt(p, shopId) - num(item.quantity)
            b.products[i] = withStock(p, shopId, left)
            if (left <= p.alertLevel && left + num(item.quantity) > p.alertLevel) {
                notify(b, "LOW_STOCK", "Low stock: ${p.name}", "Only ${qty(left)} left in stock.")
            }
        }
        val sale = Sale(
            id("sa"), "R-" + (b.sales.size + 1).toString().padStart(5, '0'), money(total), money(subtotal), money(discount),
            money(total - cost), at.toString(), method, "COMPLETED", customer?.id, items,
            if (method == "CREDIT") emptyList() else listOf(Payment(id("pay"), method, money(total), null, at.toString())),
        )
        b.sales += sale
        b.saleShop[sale.id] = shopId
        if (customer != null && method == "CREDIT") {
            b.debts += Debt(id("d"), "OWE_ME", customer.name, customer.phone, money(total), description = "Sale ${sale.receiptNo}",
                dueDate = at.toLocalDate().plusDays(30).toString(), customerId = customer.id,
                customer = CustomerRef(customer.id, customer.name, customer.phone))
        } else {
            b.ledger += Entry(at.toLocalDate().toString(), "Sales", total)
        }
        return sale
    }

    private fun addExpense(b: Biz, name: String, amount: Double, category: String, shopId: String?, recurring: Boolean, every: String?, date: String) =
        Expense(id("e"), name, money(amount), category, date, null, recurring, every, shopId).also {
            b.expenses.add(0, it)
            b.ledger += Entry(date, "Expenses: $category", -amount)
        }

    private fun customerOut(b: Biz, c: Customer) = c.copy(debts = b.debts.filter { it.customerId == c.id })

    // ---------------------------------------------------------------- figures
    private fun salesIn(b: Biz, from: String, to: String, shopId: String? = null) =
        b.sales.filter { it.saleDate.take(10) in from..to && (shopId == null || b.saleShop[it.id] == shopId) }

    private fun expensesIn(b: Biz, from: String, to: String, shopId: String? = null) =
        b.expenses.filter { it.date in from..to && (shopId == null || it.shopId == null || it.shopId == shopId) }

    private fun period(b: Biz, from: String, to: String, shopId: String?) = buildJsonObject {
        val sales = salesIn(b, from, to, shopId)
        val revenue = sales.sumOf { num(it.total) }
        val profit = sales.sumOf { num(it.profit) }
        val expenses = expensesIn(b, from, to, shopId).sumOf { num(it.amount) }
        put("salesCount", sales.size); put("revenue", money(revenue)); put("profit", money(profit))
        put("expenses", money(expenses)); put("netProfit", money(profit - expenses))
        put("marginPercent", if (revenue > 0) profit / revenue * 100 else 0.0)
    }

    private fun openDebt(b: Biz, type: String) = b.debts.filter { it.type == type && it.status != "PAID" }

    private fun dashboard(b: Biz, shopId: String?): JsonObject = buildJsonObject {
        val today = LocalDate.now(zone)
        put("today", period(b, today.toString(), today.toString(), shopId))
        put("month", period(b, today.withDayOfMonth(1).toString(), today.toString(), shopId))
        put("debts", buildJsonObject {
            put("oweMe", money(openDebt(b, "OWE_ME").sumOf { it.remaining }))
            put("iOwe", money(openDebt(b, "I_OWE").sumOf { it.remaining }))
            put("overdue", money(openDebt(b, "OWE_ME").filter { (it.dueDate ?: "9") < today.toString() }.sumOf { it.remaining }))
        })
        val levels = b.products.map { p -> if (shopId == null) p.stockQuantity to p else stockAt(p, shopId) to p }
        put("stock", buildJsonObject {
            put("products", b.products.size); put("trackedItems", levels.sumOf { it.first }.toInt())
            put("lowStock", levels.count { (q, p) -> q > 0 && q <= p.alertLevel }); put("outOfStock", levels.count { it.first <= 0 })
        })
        put("trend", buildJsonArray {
            for (d in 13 downTo 0) {
                val day = today.minusDays(d.toLong()).toString()
                val sales = salesIn(b, day, day, shopId)
                add(buildJsonObject { put("date", day); put("revenue", money(sales.sumOf { num(it.total) })); put("profit", money(sales.sumOf { num(it.profit) })) })
            }
        })
        put("recentSales", buildJsonArray {
            b.sales.filter { shopId == null || b.saleShop[it.id] == shopId }.sortedByDescending { it.saleDate }.take(5).forEach { s ->
                add(buildJsonObject {
                    put("id", s.id); put("receiptNo", s.receiptNo); put("total", s.total); put("profit", s.profit)
                    put("saleDate", s.saleDate); put("itemCount", s.items.size); put("firstItem", s.items.firstOrNull()?.name)
                })
            }
        })
    }

    private fun Req.range(): Pair<String, String> =
        (date(query["from"], "from") ?: LocalDate.now(zone).minusDays(29).toString()) to (date(query["to"], "to") ?: today())

    private fun cashFlow(b: Biz, from: String, to: String) = buildJsonObject {
        val entries = b.ledger.filter { it.date in from..to }
        val inflow = entries.filter { it.amount > 0 }.sumOf { it.amount }
        val outflow = entries.filter { it.amount < 0 }.sumOf { -it.amount }
        put("from", from); put("to", to); put("inflow", money(inflow)); put("outflow", money(outflow)); put("net", money(inflow - outflow))
        put("breakdown", buildJsonArray {
            entries.groupBy { it.label to (it.amount > 0) }.forEach { (key, list) ->
                add(buildJsonObject { put("label", key.first); put("type", if (key.second) "IN" else "OUT"); put("amount", money(list.sumOf { kotlin.math.abs(it.amount) })) })
            }
        })
        put("daily", buildJsonArray {
            val last = LocalDate.parse(to)
            var day = maxOf(LocalDate.parse(from), last.minusDays(365)) // at most a year of days
            while (!day.isAfter(last)) {
                val list = entries.filter { it.date == day.toString() }
                val i = list.filter { it.amount > 0 }.sumOf { it.amount }; val o = list.filter { it.amount < 0 }.sumOf { -it.amount }
                add(buildJsonObject { put("date", day.toString()); put("in", money(i)); put("out", money(o)); put("net", money(i - o)) })
                day = day.plusDays(1)
            }
        })
    }

    private fun assistant(b: Biz, question: String, swahili: Boolean): String {
        val q = question.lowercase()
        val today = period(b, today(), today(), null)
        fun f(key: String) = (today[key] as JsonPrimitive).content
        val oweMe = openDebt(b, "OWE_ME").sumOf { it.remaining }
        val low = b.products.filter { it.stockQuantity <= it.alertLevel }
        return when {
            "faida" in q || "profit" in q -> if (swahili) "Leo umeuza TZS ${f("revenue")} na faida ni TZS ${f("profit")}."
                else "Today you sold TZS ${f("revenue")} with a profit of TZS ${f("profit")}."
            "deni" in q || "debt" in q -> if (swahili) "Wateja wanadaiwa TZS ${money(oweMe)} katika madeni ${openDebt(b, "OWE_ME").size}."
                else "Customers owe you TZS ${money(oweMe)} across ${openDebt(b, "OWE_ME").size} debts."
            "stock" in q || "bidhaa" in q -> if (swahili) "Bidhaa ${low.size} zina stock ndogo: ${low.joinToString { it.name }}."
                else "${low.size} products are low on stock: ${low.joinToString { it.name }}."
            else -> if (swahili) "Leo: mauzo ${f("salesCount")}, faida TZS ${f("profit")}. Una coins ${b.coins.balance}."
                else "Today: ${f("salesCount")} sales, profit TZS ${f("profit")}. You have ${b.coins.balance} coins."
        }
    }

    // ---------------------------------------------------------------- invoices
    private fun overdue(inv: InvoiceDoc) = inv.status in setOf("SENT", "PARTIAL") && (inv.dueDate ?: "9") < today()

    private fun newInvoice(b: Biz, customerId: String?, name: String, phone: String?, address: String?, dueDate: String?,
                           discount: Double, taxRate: Double, template: String, notes: String?, lines: List<InvoiceLine>): InvoiceDoc {
        val subtotal = lines.sumOf { num(it.lineTotal) }
        if (discount > subtotal) throw Fail(400, "The discount is more than the subtotal")
        val tax = (subtotal - discount) * taxRate / 100
        val total = subtotal - discount + tax
        b.invoiceNo++
        return InvoiceDoc(id("i"), "INV-" + b.invoiceNo.toString().padStart(4, '0'), customerId, name, phone, address, "DRAFT", template,
            today(), dueDate, money(subtotal), money(discount), money(taxRate), money(tax), money(total), "0.00", money(total),
            notes = notes, items = lines).also { b.invoices.add(0, it) }
    }

    private fun payInvoice(b: Biz, i: Int, amount: Double): InvoiceDoc {
        val inv = b.invoices[i]
        if (inv.status == "VOID") throw Fail(409, "A void invoice can't take payments")
        val balance = num(inv.total) - num(inv.amountPaid)
        if (amount > balance + 0.005) throw Fail(400, "The amount is more than the balance (${money(balance)})")
        val paid = num(inv.amountPaid) + amount
        b.ledger += Entry(today(), "Invoice payments", amount)
        return inv.copy(amountPaid = money(paid), balance = money(num(inv.total) - paid),
            status = if (paid >= num(inv.total) - 0.005) "PAID" else "PARTIAL").also { b.invoices[i] = it }
    }

    // ---------------------------------------------------------------- files
    private fun table(b: Biz, type: String, from: String?, to: String?, shopId: String?): Pair<List<String>, List<List<String>>>? {
        fun inRange(d: String?) = d != null && (from == null || d.take(10) >= from) && (to == null || d.take(10) <= to)
        return when (type) {
            "sales" -> listOf("receiptNo", "date", "paymentMethod", "items", "subtotal", "discount", "total", "profit") to
                b.sales.filter { inRange(it.saleDate) && (shopId == null || b.saleShop[it.id] == shopId) }
                    .map { listOf(it.receiptNo, it.saleDate, it.paymentMethod, it.items.size.toString(), it.subtotal, it.discount, it.total, it.profit) }
            "products" -> listOf("name", "barcode", "buyingPrice", "sellingPrice", "stock") to
                b.products.map { listOf(it.name, it.barcode.orEmpty(), it.buyingPrice, it.sellingPrice, qty(if (shopId == null) it.stockQuantity else stockAt(it, shopId))) }
            "customers" -> listOf("name", "phone", "outstanding") to
                b.customers.map { listOf(it.name, it.phone.orEmpty(), money(customerOut(b, it).outstanding)) }
            "debts" -> listOf("type", "personName", "personPhone", "originalAmount", "paidAmount", "status", "dueDate") to
                b.debts.map { listOf(it.type, it.personName, it.personPhone.orEmpty(), it.originalAmount, it.paidAmount, it.status, it.dueDate.orEmpty()) }
            "expenses" -> listOf("date", "name", "category", "amount", "recurring") to
                b.expenses.filter { inRange(it.date) }.map { listOf(it.date, it.name, it.category, it.amount, it.isRecurring.toString()) }
            "invoices" -> listOf("number", "customerName", "issueDate", "dueDate", "status", "total", "amountPaid", "balance") to
                b.invoices.filter { inRange(it.issueDate) }
                    .map { listOf(it.number, it.customerName, it.issueDate, it.dueDate.orEmpty(), it.status, it.total, it.amountPaid, it.balance) }
            else -> null
        }
    }

    private val tableTypes = listOf("sales", "products", "customers", "debts", "expenses", "invoices")

    private fun csv(t: Pair<List<String>, List<List<String>>>) = (listOf(t.first) + t.second).joinToString("") { row ->
        row.joinToString(",") { if (it.any { c -> c in ",\"\n" }) "\"" + it.replace("\"", "\"\"") + "\"" else it } + "\n"
    }

    private fun jsonRows(t: Pair<List<String>, List<List<String>>>) =
        JsonArray(t.second.map { row -> JsonObject(t.first.zip(row).associate { (k, v) -> k to JsonPrimitive(v) }) })

    /** Stand-in for a workbook: a ZIP (as .xlsx files are) holding one CSV per table. */
    private fun xlsx(tables: Map<String, Pair<List<String>, List<List<String>>>>): ByteArray {
        val out = ByteArrayOutputStream()
        // Each table goes in as a plain .csv entry. A real .xlsx archive holds XML worksheet parts
        // and a content-types part instead, so spreadsheet programs won't open these bytes as a
        // workbook, even though the file is a ZIP like a real one.
        ZipOutputStream(out).use { zip -> tables.forEach { (name, t) -> zip.putNextEntry(ZipEntry("$name.csv")); zip.write(csv(t).toByteArray()) } }
        return out.toByteArray()
    }

    private fun file(tables: Map<String, Pair<List<String>, List<List<String>>>>, format: String): FileReply = when (format) {
        "csv" -> FileReply("text/csv", tables.entries.joinToString("\n") { (name, t) -> (if (tables.size > 1) "# $name\n" else "") + csv(t) }.toByteArray())
        "json" -> FileReply("application/json", (tables.values.singleOrNull()?.let(::jsonRows)
            ?: JsonObject(tables.mapValues { jsonRows(it.value) })).toString().toByteArray())
        "xlsx" -> FileReply("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", xlsx(tables))
        else -> throw Fail(400, "format must be xlsx, csv or json")
    }

    /** Stand-in for a rendered document: a one-page PDF that shows [title]. */
    private fun pdf(title: String): FileReply {
        val text = title.filter { it.code in 32..126 && it !in "()\\" }
        val content = "BT /F1 16 Tf 56 780 Td ($text) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return FileReply("application/pdf", sb.toString().toByteArray(Charsets.ISO_8859_1))
    }

    /** Stand-in for the shop's QR code: a PNG of black and white squares seeded by the shop id. */
    private fun qrPng(seed: String): FileReply {
        val cells = 25; val scale = 8
        val img = BufferedImage(cells * scale, cells * scale, BufferedImage.TYPE_INT_RGB)
        val rnd = java.util.Random(seed.hashCode().toLong())
        // Each of the 25 × 25 cells is black or white by a coin flip from a Random seeded with the
        // id's hash, so the same shop id always gives the same picture. Unlike a real QR code, it
        // has no finder squares in three corners and no encoded data, so a scanner reads nothing
        // from it.
        for (cy in 0 until cells) for (cx in 0 until cells) {
            val rgb = if (rnd.nextBoolean()) 0x000000 else 0xFFFFFF
            for (y in 0 until scale) for (x in 0 until scale) img.setRGB(cx * scale + x, cy * scale + y, rgb)
        }
        return FileReply("image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
    }

    // ---------------------------------------------------------------- routes
    init {
        // auth and profile
        on("POST", "auth/register") {
            val u = newAccount(body.need("name"), body.need("phone"), body.need("password"), body.need("businessName"))
            issue(u)
        }
        on("POST", "auth/login") {
            val u = userBy(body.need("identifier"))?.takeIf { it.password == body.need("password") }
                ?: throw Fail(401, "Wrong phone number or password")
            issue(u)
        }
        on("POST", "auth/refresh") {
            val u = refreshTokens.remove(body.need("refreshToken")) ?: throw Fail(401, "Refresh token not recognised")
            issue(u)
        }
        on("POST", "auth/forgot-password") {
            val u = userBy(body.need("identifier")) ?: throw Fail(404, "No account with this phone number")
            val token = (100000 + java.util.Random().nextInt(900000)).toString()
            resetTokens[token] = u
            buildJsonObject { put("sent", true); put("devToken", token) }
        }
        on("POST", "auth/reset-password") {
            val password = body.need("password")
            if (password.length < 6) throw Fail(400, "The password needs at least 6 characters")
            val u = resetTokens.remove(body.need("token")) ?: throw Fail(400, "The reset code is wrong or already used")
            u.password = password
            ok
        }
        on("POST", "auth/demo") { issue(demoAccount()) }
        on("GET", "me") { js(me(user)) }
        on("PUT", "me/locale") { user.locale = body.need("locale"); ok }

        // dashboard, shops, schedule
        on("GET", "dashboard") { dashboard(biz, query["shopId"]) }
        on("GET", "shops") { page(biz.shops) }
        on("POST", "shops") { js(Shop(id("s"), body.need("name"), body.str("address")).also { biz.shops += it }) }
        on("PUT", "shops/{id}") {
            val i = biz.shops.find(p("id"), "Shop") { it.id }
            body["hours"]?.let { biz.hours[p("id")] = json.decodeFromJsonElement<Map<String, ShopDayHours>>(it) }
            val s = biz.shops[i]
            js(s.copy(name = body.str("name") ?: s.name, address = body.str("address") ?: s.address).also { biz.shops[i] = it })
        }
        on("GET", "shops/{id}/schedule") {
            val shopId = biz.shops[biz.shops.find(p("id"), "Shop") { it.id }].id
            val days = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")
            // Days never set keep the default hours: 08:00-20:00, closed on Sunday.
            val hours = days.associateWith { if (it == "sun") ShopDayHours(closed = true) else ShopDayHours("08:00", "20:00") } + biz.hours[shopId].orEmpty()
            val date = LocalDate.now(zone)
            val day = days[date.dayOfWeek.value - 1]
            val todayHours = hours[day]
            val holiday = biz.holidays[shopId].orEmpty().firstOrNull { it.date == date.toString() }
            val time = LocalTime.now(zone).toString().take(5)
            val open = holiday == null && todayHours != null && todayHours.closed != true &&
                time >= (todayHours.open ?: "08:00") && time < (todayHours.close ?: "20:00")
            buildJsonObject {
                put("shopId", shopId); put("day", day); put("isOpen", open)
                put("reason", holiday?.let { it.reason ?: "Holiday" } ?: if (todayHours?.closed == true) "Closed today" else null)
                put("today", js(todayHours)); put("hours", js(hours))
                put("upcomingHolidays", js(biz.holidays[shopId].orEmpty().filter { it.date >= date.toString() }.sortedBy { it.date }))
            }
        }
        on("GET", "shops/{id}/holidays") {
            biz.shops.find(p("id"), "Shop") { it.id }
            buildJsonObject { put("shopId", p("id")); put("data", js(biz.holidays[p("id")].orEmpty().sortedBy { it.date })) }
        }
        on("POST", "shops/{id}/holidays") {
            biz.shops.find(p("id"), "Shop") { it.id }
            val date = date(body.need("date"), "date")!!
            val list = biz.holidays.getOrPut(p("id")) { mutableListOf() }
            if (list.any { it.date == date }) throw Fail(409, "There is already a holiday on $date")
            js(ShopHoliday(id("h"), date, body.str("reason")).also { list += it })
        }
        on("DELETE", "shops/{id}/holidays/{hid}") {
            val list = biz.holidays[p("id")] ?: mutableListOf()
            list.removeAt(list.find(p("hid"), "Holiday") { it.id }); ok
        }
        on("GET", "shops/{id}/qr") { qrPng(biz.shops[biz.shops.find(p("id"), "Shop") { it.id }].id) }

        // products
        on("GET", "products") {
            val shopId = query["shopId"]
            page(biz.products.sortedBy { it.name }.map { p -> if (shopId == null) p else p.copy(stock = p.stock.filter { it.shopId == shopId }) })
        }
        fun Req.saveProduct(old: Product?): Product {
            val barcode = body.str("barcode")
            if (barcode != null && biz.products.any { it.barcode == barcode && it.id != old?.id }) throw Fail(409, "Another product has barcode $barcode")
            var p = (old ?: Product(id("p"), body.need("name"))).copy(
                name = body.str("name") ?: old!!.name,
                sellingPrice = money(body.number("sellingPrice") ?: old?.let { num(it.sellingPrice) } ?: throw Fail(400, "sellingPrice is required")),
                buyingPrice = money(body.number("buyingPrice") ?: old?.let { num(it.buyingPrice) } ?: 0.0),
                categoryId = body.str("categoryId") ?: old?.categoryId,
                barcode = barcode ?: old?.barcode,
            )
            body.number("initialStock")?.let { p = withStock(p, body.str("shopId") ?: biz.shops.first().id, it) }
            return p
        }
        on("POST", "products") { js(saveProduct(null).also { biz.products += it }) }
        on("PUT", "products/{id}") {
            val i = biz.products.find(p("id"), "Product") { it.id }
            js(saveProduct(biz.products[i]).also { biz.products[i] = it })
        }
        on("DELETE", "products/{id}") { biz.products.removeAt(biz.products.find(p("id"), "Product") { it.id }); ok }
        on("GET", "products/export") {
            val format = query["format"] ?: "xlsx"
            if (format == "json") throw Fail(400, "format must be xlsx or csv")
            file(mapOf("products" to table(biz, "products", null, null, null)!!), format)
        }
        on("GET", "products/labels") { pdf("Product labels: " + biz.products.joinToString { "${it.name} ${it.sellingPrice}" }) }
        on("GET", "products/import-template") {
            FileReply("text/csv", "name,barcode,buyingPrice,sellingPrice,stock\nUnga wa Sembe 1kg,6201234567890,1800.00,2200.00,50\n".toByteArray())
        }

        // customers, debts, expenses
        on("GET", "customers") { page(biz.customers.map { customerOut(biz, it) }) }
        on("POST", "customers") {
            val phone = body.str("phone")
            if (phone != null && biz.customers.any { it.phone == phone }) throw Fail(409, "A customer with this phone number already exists")
            js(Customer(id("c"), body.need("name"), phone).also { biz.customers.add(0, it) })
        }
        on("GET", "debts") { page(biz.debts.reversed()) }
        on("POST", "debts") {
            val type = body.need("type")
            if (type !in setOf("OWE_ME", "I_OWE")) throw Fail(400, "type must be OWE_ME or I_OWE")
            val phone = body.str("personPhone")
            val customer = biz.customers.firstOrNull { phone != null && it.phone == phone }
            js(Debt(id("d"), type, body.need("personName"), phone, money(body.positive("amount")), description = body.str("description"),
                dueDate = date(body.str("dueDate"), "dueDate"), customerId = customer?.id,
                customer = customer?.let { CustomerRef(it.id, it.name, it.phone) }).also { biz.debts += it })
        }
        on("POST", "debts/{id}/payments") {
            val i = biz.debts.find(p("id"), "Debt") { it.id }
            val d = biz.debts[i]
            val amount = body.positive("amount")
            if (d.status == "PAID") throw Fail(409, "This debt is already paid")
            if (amount > d.remaining + 0.005) throw Fail(400, "The amount is more than what is left (${money(d.remaining)})")
            val paid = num(d.paidAmount) + amount
            biz.ledger += if (d.type == "OWE_ME") Entry(today(), "Debt payments received", amount) else Entry(today(), "Debt payments made", -amount)
            js(d.copy(paidAmount = money(paid), status = if (paid >= num(d.originalAmount) - 0.005) "PAID" else "PARTIAL").also { biz.debts[i] = it })
        }
        on("GET", "expenses") { page(biz.expenses) }
        on("POST", "expenses") {
            js(addExpense(biz, body.need("name"), body.positive("amount"), body.str("category") ?: "OTHER", body.str("shopId"),
                body.flag("isRecurring"), body.str("recurrence"), today()))
        }

        // sales and reports
        on("GET", "sales") {
            val shopId = query["shopId"]
            page(biz.sales.filter { shopId == null || biz.saleShop[it.id] == shopId }.sortedByDescending { it.saleDate }
                .take(query["limit"]?.toIntOrNull() ?: 50))
        }
        on("POST", "sales") {
            val key = body.str("idempotencyKey")
            val earlier = key?.let { biz.saleKeys[it] }?.let { k -> biz.sales.first { it.id == k } }
            if (earlier != null) return@on js(earlier)
            val lines = (body["items"] as? JsonArray ?: throw Fail(400, "items is required")).map {
                val item = it as? JsonObject ?: throw Fail(400, "Each item must be an object")
                Triple(item.need("productId"), item.positive("quantity"), item.number("price"))
            }
            val sale = sell(biz, body.need("shopId"), body.str("customerId"), body.number("discount") ?: 0.0,
                body.str("paymentMethod") ?: "CASH", lines, now())
            if (key != null) biz.saleKeys[key] = sale.id
            js(sale)
        }
        on("GET", "sales/{id}/receipt") {
            val s = biz.sales[biz.sales.find(p("id"), "Sale") { it.id }]
            pdf("Receipt ${s.receiptNo}  ${s.saleDate.take(10)}  TZS ${s.total}")
        }
        on("GET", "reports/profit") {
            val (from, to) = range()
            val sales = salesIn(biz, from, to)
            val revenue = sales.sumOf { num(it.total) }
            val gross = sales.sumOf { num(it.profit) }
            val expenses = expensesIn(biz, from, to).sumOf { num(it.amount) }
            buildJsonObject {
                put("revenue", money(revenue)); put("costOfGoods", money(revenue - gross)); put("grossProfit", money(gross))
                put("expenses", money(expenses)); put("netProfit", money(gross - expenses))
                put("marginPercent", if (revenue > 0) gross / revenue * 100 else 0.0); put("isLoss", gross - expenses < 0)
            }
        }
        on("GET", "reports/sales") {
            val (from, to) = range()
            val sales = salesIn(biz, from, to)
            val revenue = sales.sumOf { num(it.total) }
            buildJsonObject {
                put("totals", buildJsonObject {
                    put("count", sales.size); put("revenue", money(revenue)); put("profit", money(sales.sumOf { num(it.profit) }))
                    put("averageSale", money(if (sales.isEmpty()) 0.0 else revenue / sales.size))
                })
            }
        }
        on("GET", "reports/top-products") {
            val (from, to) = range()
            val rows = salesIn(biz, from, to).flatMap { it.items }.groupBy { it.productId }.map { (pid, items) ->
                Triple(pid to items.first().name, items.sumOf { num(it.quantity) }, items.sumOf { num(it.lineTotal) })
            }.sortedByDescending { it.third }.take(10)
            buildJsonObject {
                put("data", buildJsonArray {
                    rows.forEach { (idName, q, revenue) ->
                        add(buildJsonObject { put("productId", idName.first); put("name", idName.second); put("quantity", qty(q)); put("revenue", money(revenue)) })
                    }
                })
            }
        }
        on("GET", "reports/top-customers") {
            val (from, to) = range()
            val rows = salesIn(biz, from, to).filter { it.customerId != null }.groupBy { it.customerId!! }
                .map { (cid, sales) -> cid to sales }.sortedByDescending { (_, s) -> s.sumOf { num(it.total) } }.take(10)
            buildJsonObject {
                put("data", buildJsonArray {
                    rows.forEach { (cid, sales) ->
                        val c = biz.customers.firstOrNull { it.id == cid }
                        val revenue = sales.sumOf { num(it.total) }
                        add(buildJsonObject {
                            put("customerId", cid); put("name", c?.name ?: ""); put("phone", c?.phone); put("orders", sales.size)
                            put("revenue", money(revenue)); put("averageBasket", money(revenue / sales.size))
                        })
                    }
                })
            }
        }
        on("GET", "reports/cash-flow") { val (from, to) = range(); cashFlow(biz, from, to) }

        // growth, notifications, assistant
        on("GET", "missions/today") { buildJsonObject { put("missions", js(biz.missions)); put("coins", js(biz.coins)) } }
        on("POST", "missions/{id}/complete") {
            val i = biz.missions.find(p("id"), "Mission") { it.id }
            val m = biz.missions[i]
            if (m.status == "COMPLETED") throw Fail(409, "This mission is already completed")
            biz.missions[i] = m.copy(status = "COMPLETED")
            biz.coins = biz.coins.copy(balance = biz.coins.balance + m.coinsReward, earned = biz.coins.earned + m.coinsReward)
            js(biz.missions[i])
        }
        on("GET", "coins") { js(biz.coins) }
        on("GET", "notifications") { page(biz.notifications) }
        on("POST", "notifications/read-all") {
            val at = now().toString()
            val unread = biz.notifications.count { it.readAt == null }
            biz.notifications.replaceAll { if (it.readAt == null) it.copy(readAt = at) else it }
            buildJsonObject { put("updated", unread) }
        }
        on("POST", "assistant") {
            buildJsonObject { put("answer", assistant(biz, body.need("question"), (body.str("lang") ?: user.locale) == "sw")) }
        }

        // invoices
        on("GET", "invoices") {
            val status = query["status"]?.uppercase()
            val list = biz.invoices.filter { status == null || it.status == status || (status == "OVERDUE" && overdue(it)) }
            buildJsonObject {
                put("data", js(list))
                put("meta", buildJsonObject {
                    put("count", list.size); put("outstanding", money(list.filter { it.status in setOf("SENT", "PARTIAL") }.sumOf { num(it.balance) }))
                    put("overdue", list.count(::overdue))
                })
            }
        }
        on("GET", "invoices/summary") {
            val all = biz.invoices
            buildJsonObject {
                put("count", all.size); put("outstanding", money(all.filter { it.status in setOf("SENT", "PARTIAL") }.sumOf { num(it.balance) }))
                put("overdue", money(all.filter(::overdue).sumOf { num(it.balance) })); put("paid", money(all.sumOf { num(it.amountPaid) }))
                put("draft", all.count { it.status == "DRAFT" })
            }
        }
        on("GET", "invoices/{id}") { js(biz.invoices[biz.invoices.find(p("id"), "Invoice") { it.id }]) }
        on("POST", "invoices") {
            val lines = (body["items"] as? JsonArray)?.map {
                val item = it as? JsonObject ?: throw Fail(400, "Each item must be an object")
                val q = item.positive("quantity"); val price = item.number("unitPrice") ?: 0.0
                InvoiceLine(id("il"), null, item.need("description"), qty(q), money(price), money(q * price))
            }.orEmpty()
            if (lines.isEmpty()) throw Fail(400, "An invoice needs at least one item")
            js(newInvoice(biz, null, body.need("customerName"), body.str("customerPhone"), body.str("customerAddress"),
                date(body.str("dueDate"), "dueDate"), body.number("discount") ?: 0.0, body.number("taxRate") ?: 0.0,
                body.str("template") ?: "modern", body.str("notes"), lines))
        }
        on("POST", "invoices/{id}/payments") {
            js(payInvoice(biz, biz.invoices.find(p("id"), "Invoice") { it.id }, body.positive("amount")))
        }
        on("POST", "invoices/{id}/send") {
            val i = biz.invoices.find(p("id"), "Invoice") { it.id }
            val inv = biz.invoices[i]
            if (inv.status == "VOID") throw Fail(409, "A void invoice can't be sent")
            js(inv.copy(status = if (inv.status == "DRAFT") "SENT" else inv.status).also { biz.invoices[i] = it })
        }
        on("POST", "invoices/{id}/void") {
            val i = biz.invoices.find(p("id"), "Invoice") { it.id }
            if (biz.invoices[i].status == "PAID") throw Fail(409, "A paid invoice can't be voided")
            js(biz.invoices[i].copy(status = "VOID").also { biz.invoices[i] = it })
        }
        on("DELETE", "invoices/{id}") { biz.invoices.removeAt(biz.invoices.find(p("id"), "Invoice") { it.id }); ok }
        on("POST", "invoices/from-sale/{saleId}") {
            val s = biz.sales[biz.sales.find(p("saleId"), "Sale") { it.id }]
            val c = biz.customers.firstOrNull { it.id == s.customerId }
            val lines = s.items.map { InvoiceLine(id("il"), it.productId, it.name, it.quantity, it.price, it.lineTotal) }
            val inv = newInvoice(biz, c?.id, c?.name ?: "Customer", c?.phone, null, null, num(s.discount), 0.0, "modern",
                "From sale ${s.receiptNo}", lines)
            // A paid sale gives a paid invoice; a credit sale gives one sent and still open.
            val out = if (s.paymentMethod == "CREDIT") inv.copy(status = "SENT")
                else inv.copy(status = "PAID", amountPaid = inv.total, balance = "0.00")
            js(out.also { biz.invoices[0] = it })
        }
        on("GET", "invoices/{id}/pdf") {
            val inv = biz.invoices[biz.invoices.find(p("id"), "Invoice") { it.id }]
            pdf("Invoice ${inv.number} (${query["template"] ?: inv.template})  ${inv.customerName}  TZS ${inv.total}")
        }

        // exports: a job is PROCESSING when created and is built (DONE or FAILED) at the first poll
        on("GET", "exports") { buildJsonObject { put("data", js(biz.exports)); put("count", biz.exports.size) } }
        on("POST", "exports") {
            val format = body.need("format")
            if (format !in setOf("xlsx", "csv", "json")) throw Fail(400, "format must be xlsx, csv or json")
            val job = ExportJob(id("x"), body.need("type"), format, "PROCESSING", createdAt = now().toString())
            biz.exports.add(0, job)
            biz.exportAsk[job.id] = body
            js(job)
        }
        on("GET", "exports/{id}") {
            val i = biz.exports.find(p("id"), "Export") { it.id }
            val job = biz.exports[i]
            if (job.status == "PROCESSING") {
                val ask = biz.exportAsk.getValue(job.id)
                val types = if (job.type == "all") tableTypes else listOf(job.type)
                val tables = types.mapNotNull { t -> table(biz, t, ask.str("from"), ask.str("to"), ask.str("shopId"))?.let { t to it } }.toMap()
                biz.exports[i] = if (tables.isEmpty()) job.copy(status = "FAILED", error = "Unknown export type: ${job.type}") else {
                    biz.files[job.id] = file(tables, job.format)
                    job.copy(status = "DONE", progress = 100, rowCount = tables.values.sumOf { it.second.size },
                        fileName = "valdetro-${job.type}-${today()}.${job.format}", url = "/v1/exports/${job.id}/download")
                }
            }
            js(biz.exports[i])
        }
        on("GET", "exports/{id}/download") {
            biz.exports.find(p("id"), "Export") { it.id }
            biz.files[p("id")] ?: throw Fail(409, "This export is not ready")
        }
    }
}
