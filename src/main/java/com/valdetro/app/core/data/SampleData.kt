/*
 * Holds fixed in-memory seed data: shops, categories, products, customers, debts and expenses are
 * built once as values, and each function builds a new dashboard, mission, ranking, notification,
 * cash-flow or invoice object on every call. Money and quantities are decimal strings. The
 * aggregate figures are typed in as literals rather than computed from the lists. The exception is
 * alertCounts, which counts low and out-of-stock items from whatever products it is given.
 * Notifications and invoices read the clock through Dates each time they are called, so their
 * dates follow the current day.
 */
package com.valdetro.app.core.data

import com.valdetro.app.core.model.CashFlow
import com.valdetro.app.core.model.CashFlowLine
import com.valdetro.app.core.model.Category
import com.valdetro.app.core.model.CoinBalance
import com.valdetro.app.core.model.Customer
import com.valdetro.app.core.model.Dashboard
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.model.DebtTotals
import com.valdetro.app.core.model.Expense
import com.valdetro.app.core.model.InvoiceDoc
import com.valdetro.app.core.model.InvoiceLine
import com.valdetro.app.core.model.Mission
import com.valdetro.app.core.model.MissionToday
import com.valdetro.app.core.model.NotificationItem
import com.valdetro.app.core.model.PeriodTotals
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.model.RecentSale
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.model.StockLevel
import com.valdetro.app.core.model.StockTotals
import com.valdetro.app.core.model.TopCustomer
import com.valdetro.app.core.model.TopProduct
import com.valdetro.app.core.model.TrendPoint
import com.valdetro.app.core.util.Dates

/**
 * Sample seed data (12 products, 5 customers…) so every screen renders.
 */
@Suppress("MagicNumber", "LongLine")
internal object SampleData {

    /**
     * The arguments are positional, so their order must match the Shop constructor.
     */
    val shops: List<Shop> = listOf(
        Shop("shop-1", "Duka Kuu — Kariakoo", "Kariakoo, Dar es Salaam", "0712345678"),
        Shop("shop-2", "Tawi la Mwenge", "Mwenge, Dar es Salaam", "0765432109"),
    )

    /**
     * These are declared before products because object properties initialise top to bottom. Moved
     * below it, each product would capture a category that is not yet set. Every product's
     * categoryId must stay equal to the id of the category object it is given.
     */
    private val catVinywaji = Category("cat-1", "Vinywaji")
    private val catNafaka = Category("cat-2", "Nafaka")
    private val catMafuta = Category("cat-3", "Mafuta & Viungo")
    private val catUsafi = Category("cat-4", "Usafi")
    private val catMayai = Category("cat-5", "Mayai & Mkate")
    private val catNyumbani = Category("cat-6", "Nyumbani")

    /**
     * Prices and quantities are decimal strings. With these quantities, alertCounts gives low = 2
     * (p3 9 ≤ 15, p11 7 ≤ 10), out = 1 (p7 at 0), and exactly two products (p7, p10) are marked
     * hasExpiry.
     */
    val products: List<Product> = listOf(
        Product(
            id = "p1", name = "Coca-Cola 500ml", barcode = "5449000000996", sku = "VIN-001",
            buyingPrice = "1200.00", sellingPrice = "1800.00", alertLevel = 12, unitType = "BOTTLE", unitSymbol = "chupa",
            categoryId = "cat-1", category = catVinywaji,
            stock = listOf(StockLevel(quantity = "48")),
        ),
        Product(
            id = "p2", name = "Unga wa Sembe 1kg", sku = "NAF-001",
            buyingPrice = "1900.00", sellingPrice = "2400.00", alertLevel = 10, unitType = "KG", unitSymbol = "kg",
            categoryId = "cat-2", category = catNafaka,
            stock = listOf(StockLevel(quantity = "84")),
        ),
        Product(
            id = "p3", name = "Sukari 1kg", barcode = "6001234500012", sku = "NAF-002",
            buyingPrice = "2800.00", sellingPrice = "3200.00", alertLevel = 15, unitType = "KG", unitSymbol = "kg",
            categoryId = "cat-2", category = catNafaka,
            stock = listOf(StockLevel(quantity = "9")),
        ),
        Product(
            id = "p4", name = "Mafuta ya Kupikia 1L", sku = "MAF-001",
            buyingPrice = "4200.00", sellingPrice = "5500.00", alertLevel = 8, unitType = "LITRE", unitSymbol = "lita",
            categoryId = "cat-3", category = catMafuta,
            stock = listOf(StockLevel(quantity = "23")),
        ),
        Product(
            id = "p5", name = "Sabuni ya Kufulia 1kg", sku = "USA-001",
            buyingPrice = "1800.00", sellingPrice = "2500.00", alertLevel = 6, unitType = "PACK", unitSymbol = "pakiti",
            categoryId = "cat-4", category = catUsafi,
            stock = listOf(StockLevel(quantity = "31")),
        ),
        Product(
            id = "p6", name = "Chai ya Majani 100g", sku = "VIN-002",
            buyingPrice = "1200.00", sellingPrice = "2000.00", alertLevel = 10, unitType = "PACK", unitSymbol = "pakiti",
            categoryId = "cat-1", category = catVinywaji,
            stock = listOf(StockLevel(quantity = "52")),
        ),
        Product(
            id = "p7", name = "Maziwa Fresh 500ml", sku = "VIN-003",
            buyingPrice = "1400.00", sellingPrice = "2000.00", alertLevel = 12, unitType = "BOTTLE", unitSymbol = "chupa",
            categoryId = "cat-1", category = catVinywaji,
            stock = listOf(StockLevel(quantity = "0")),
            hasExpiry = true, expiryDate = "2026-11-06T00:00:00.000Z",
        ),
        Product(
            id = "p8", name = "Mayai (trei)", sku = "MAY-001",
            buyingPrice = "9000.00", sellingPrice = "11500.00", alertLevel = 4, unitType = "TRAY", unitSymbol = "trei",
            categoryId = "cat-5", category = catMayai,
            stock = listOf(StockLevel(quantity = "14")),
        ),
        Product(
            id = "p9", name = "Battery AA (pair)", sku = "NYU-001",
            buyingPrice = "600.00", sellingPrice = "1000.00", alertLevel = 20, unitType = "PAIR", unitSymbol = "pair",
            categoryId = "cat-6", category = catNyumbani,
            stock = listOf(StockLevel(quantity = "120")),
        ),
        Product(
            id = "p10", name = "Mkate wa mkono", sku = "MAY-002",
            buyingPrice = "800.00", sellingPrice = "1200.00", alertLevel = 15, unitType = "PCS", unitSymbol = "kimoja",
            categoryId = "cat-5", category = catMayai,
            stock = listOf(StockLevel(quantity = "18")),
            hasExpiry = true, expiryDate = "2026-11-03T00:00:00.000Z",
        ),
        Product(
            id = "p11", name = "Vimto 500ml", sku = "VIN-004",
            buyingPrice = "1500.00", sellingPrice = "2200.00", alertLevel = 10, unitType = "BOTTLE", unitSymbol = "chupa",
            categoryId = "cat-1", category = catVinywaji,
            stock = listOf(StockLevel(quantity = "7")),
        ),
        Product(
            id = "p12", name = "Mchele 1kg", sku = "NAF-003",
            buyingPrice = "2600.00", sellingPrice = "3300.00", alertLevel = 10, unitType = "KG", unitSymbol = "kg",
            categoryId = "cat-2", category = catNafaka,
            stock = listOf(StockLevel(quantity = "40")),
        ),
    )

    /**
     * The debts embedded in c1 and c2 are separate copies of d1 and d2 from the debts list,
     * without the note or customerId. The c1 copy also has no dueDate, so editing one list does
     * not change the other.
     */
    val customers: List<Customer> = listOf(
        Customer("c1", "Mama Salma", "0713000001",
            debts = listOf(Debt("d1", "OWE_ME", "Mama Salma", "0713000001", "32000.00", "10000.00", status = "PARTIAL"))),
        Customer("c2", "Juma Hassan", "0713000002",
            debts = listOf(Debt("d2", "OWE_ME", "Juma Hassan", "0713000002", "18000.00", "0.00", dueDate = "2026-10-25T00:00:00.000Z", status = "OVERDUE"))),
        Customer("c3", "Neema Peter", "0713000003"),
        Customer("c4", "Baba Amina", "0713000004"),
        Customer("c5", "Khidir Mwinyi", "0713000005"),
    )

    /**
     * d1 to d3 are OWE_ME and are linked to customers through customerId. d4 is I_OWE and has no
     * customer. The dashboard's debt totals are literals and are not summed from this list.
     */
    val debts: List<Debt> = listOf(
        Debt("d1", "OWE_ME", "Mama Salma", "0713000001", "32000.00", "10000.00", "Mkopo wa unga na sukari", "2026-11-08T00:00:00.000Z", "PARTIAL", "c1"),
        Debt("d2", "OWE_ME", "Juma Hassan", "0713000002", "18000.00", "0.00", "Vinywaji kwa sherehe", "2026-10-25T00:00:00.000Z", "OVERDUE", "c2"),
        Debt("d3", "OWE_ME", "Baba Amina", "0713000004", "45000.00", "45000.00", "Oda ya duka la mbali", status = "PAID", customerId = "c4"),
        Debt("d4", "I_OWE", "Mkulima Juma", "0713000009", "60000.00", "20000.00", "Malipo ya mzigo wa unga", "2026-11-15T00:00:00.000Z", "PARTIAL"),
    )

    /**
     * Only e1 and e4 are recurring, both monthly. The five amounts sum to 475,000.
     */
    val expenses: List<Expense> = listOf(
        Expense("e1", "Kodi ya duka", "250000.00", "Bills", isRecurring = true, recurEvery = "MONTHLY"),
        Expense("e2", "Umeme (LUKU)", "45000.00", "Bills"),
        Expense("e3", "Usafiri wa mzigo", "18000.00", "Transport"),
        Expense("e4", "Mshahara wa msaidizi", "150000.00", "Fees", isRecurring = true, recurEvery = "MONTHLY"),
        Expense("e5", "Chakula cha mchana", "12000.00", "Food"),
    )

    /**
     * Builds a fresh Dashboard on every call. No field is derived from products, debts or
     * expenses.
     */
    fun dashboard(): Dashboard {
        // Each point's second value is the amount formatted with Double.toString, such as
        // "182000.0", rather than the two-decimal strings used elsewhere. The third value is 32%
        // of it. The last day's 268,500 equals today's revenue below.
        val trend = listOf(
            "2026-10-26" to 182000.0, "2026-10-27" to 145000.0, "2026-10-28" to 210000.0,
            "2026-10-29" to 168000.0, "2026-10-30" to 240000.0, "2026-10-31" to 196000.0,
            "2026-11-01" to 268500.0,
        ).map { (d, v) -> TrendPoint(d, v.toString(), (v * 0.32).toString()) }

        // In both PeriodTotals the third amount minus the fourth gives the fifth, and the last
        // number is the third over the second as a percent. For today, 78,920 − 12,000 = 66,920
        // and 78,920 / 268,500 ≈ 29.4. For the month, 1,620,000 − 495,000 = 1,125,000 and ≈ 29.6.
        // The month's 5,480,000 also equals the cashFlow inflow.
        return Dashboard(
            today = PeriodTotals(24, "268500.00", "78920.00", "12000.00", "66920.00", 29.4),
            month = PeriodTotals(486, "5480000.00", "1620000.00", "495000.00", "1125000.00", 29.6),
            debts = DebtTotals("122000.00", "60000.00", "18000.00"),
            stock = StockTotals(12, 12, 3, 1),
            trend = trend,
            recentSales = listOf(
                RecentSale("s1", "MB-1042", "14200.00", "4300.00", itemCount = 4, firstItem = "Unga wa Sembe 1kg"),
                RecentSale("s2", "MB-1041", "6800.00", "1900.00", itemCount = 2, firstItem = "Coca-Cola 500ml"),
                RecentSale("s3", "MB-1040", "32500.00", "9800.00", itemCount = 6, firstItem = "Mayai (trei)"),
                RecentSale("s4", "MB-1039", "4100.00", "1200.00", itemCount = 1, firstItem = "Mkate wa mkono"),
                RecentSale("s5", "MB-1038", "11800.00", "3400.00", itemCount = 3, firstItem = "Mafuta ya Kupikia 1L"),
            ),
        )
    }

    /**
     * The three missions cover three different statuses. The coin balance repeats the literal in
     * coins(), so both must be changed together.
     */
    fun missions(): MissionToday = MissionToday(
        missions = listOf(
            Mission("m1", "FIRST_SALE", "Uza bidhaa 3 leo", "Anza siku kwa mauzo matatu", 20, "PENDING"),
            Mission("m2", "STOCK_COUNT", "Hesabu stock ya rafu", "Angalia bidhaa 5 zinazoisha", 15, "ACTIVE"),
            Mission("m3", "DEBT_FOLLOW", "Fuatilia deni 1", "Tuma kumbusho kwa mteja mmoja", 10, "COMPLETED"),
        ),
        coins = CoinBalance(340, 420, 80),
    )

    /**
     * Uses the same three numbers as the balance embedded in missions().
     */
    fun coins(): CoinBalance = CoinBalance(340, 420, 80)

    /**
     * Revenue is quantity times that product's sellingPrice, e.g. p2: 142 × 2,400 = 340,800. The list
     * is ordered by neither column.
     */
    fun topProducts(): List<TopProduct> = listOf(
        TopProduct("p2", "Unga wa Sembe 1kg", "142", "340800.00"),
        TopProduct("p1", "Coca-Cola 500ml", "120", "216000.00"),
        TopProduct("p8", "Mayai (trei)", "48", "552000.00"),
        TopProduct("p3", "Sukari 1kg", "96", "307200.00"),
    )

    /**
     * Ordered by total, highest first. The last amount is total divided by count with the fraction
     * dropped: 412,000 / 28 = 14,714.28 → 14,714, and 289,000 / 14 = 20,642.86 → 20,642.
     */
    fun topCustomers(): List<TopCustomer> = listOf(
        TopCustomer("c3", "Neema Peter", "0713000003", 28, "412000.00", "14714.00"),
        TopCustomer("c1", "Mama Salma", "0713000001", 21, "356000.00", "16952.00"),
        TopCustomer("c4", "Baba Amina", "0713000004", 14, "289000.00", "20642.00"),
    )

    /**
     * Works on the list passed in, so callers can count filtered or edited products, not only
     * SampleData.products.
     */
    fun alertCounts(products: List<Product>): Triple<Int, Int, Int> {
        // The zero lower bound keeps out-of-stock items out of the low count, so no product is
        // counted twice. Equality counts as low: 10 in stock with alertLevel 10 is low.
        val low = products.count { it.stockQuantity > 0.0 && it.stockQuantity <= it.alertLevel }
        // Negative quantities also count as out.
        val out = products.count { it.stockQuantity <= 0.0 }
        // Not derived from the products passed in. It matches the two hasExpiry sample products
        // only while that list is unchanged.
        val expiring = 2 // fixed sample count
        // Callers must destructure in the order low, out, expiring.
        return Triple(low, out, expiring)
    }

    /**
     * Each item is stamped with nowIso() at call time, so repeated calls give newer timestamps.
     * The texts echo the sample data: d2's 18,000 overdue and p3's 9 left.
     */
    fun notifications(): List<NotificationItem> = listOf(
        NotificationItem("n1", "DEBT", "Deni limechelewa", "Juma Hassan — TZS 18,000 imechelewa siku 7", null, nowIso()),
        NotificationItem("n2", "STOCK", "Stock ndogo", "Sukari 1kg zimebaki 9 — ongeza kabla ya wikendi", null, nowIso()),
        NotificationItem("n3", "MISSION", "Mission ya leo", "Uza bidhaa 3 upate +20 BokeCoins", null, nowIso()),
    )

    /**
     * Shared by notifications. invoices repeats the same expression inline.
     */
    fun nowIso(): String = Dates.isoDate(Dates.now())

    /**
     * The IN lines sum to inflow (5,260,000 + 220,000 = 5,480,000). The OUT lines sum to outflow
     * (495,000 + 1,383,000 + 60,000 = 1,938,000). Net is inflow − outflow = 3,542,000. Changing
     * one line means updating these three totals.
     */
    fun cashFlow(): CashFlow = CashFlow(
        inflow = "5480000.00", outflow = "1938000.00", net = "3542000.00",
        breakdown = listOf(
            CashFlowLine("Mauzo ya bidhaa", "IN", "5260000.00"),
            CashFlowLine("Malipo ya madeni", "IN", "220000.00"),
            CashFlowLine("Gharama za uendeshaji", "OUT", "495000.00"),
            CashFlowLine("Manunuzi ya stock", "OUT", "1383000.00"),
            CashFlowLine("Mishahara", "OUT", "60000.00"),
        ),
    )

    /**
     * The date is read once, so all three invoices share the same issue and due date.
     */
    fun invoices(): List<InvoiceDoc> {
        val today = Dates.isoDate(Dates.now())
        // The totals follow the lines. In INV-2026-0003, 4 × 2,400 + 2 × 3,200 = 16,000, minus the
        // 1,000 discount gives 15,000, and 18% tax adds 2,700 for 17,700. No amountPaid is passed,
        // so the balance equals the total. In INV-2026-0002, 34,500 − 10,000 paid leaves 24,500.
        // In INV-2026-0001, 11,000 is paid in full.
        return listOf(
            InvoiceDoc("local-inv-1", "INV-2026-0003", customerName = "Mama Salma", customerPhone = "0713000001",
                customerAddress = "Kariakoo, Dar es Salaam", status = "SENT", template = "modern",
                issueDate = today, dueDate = today, subtotal = "16000.00", discount = "1000.00",
                taxRate = "18.00", taxAmount = "2700.00", total = "17700.00", balance = "17700.00",
                notes = "Asante kwa biashara yako.",
                items = listOf(InvoiceLine(description = "Unga wa Sembe 1kg", quantity = "4", unitPrice = "2400.00", lineTotal = "9600.00"),
                    InvoiceLine(description = "Sukari 1kg", quantity = "2", unitPrice = "3200.00", lineTotal = "6400.00"))),
            InvoiceDoc("local-inv-2", "INV-2026-0002", customerName = "Juma Hassan", customerPhone = "0713000002",
                status = "OVERDUE", template = "classic",
                issueDate = today, dueDate = today, subtotal = "34500.00", discount = "0.00", taxRate = "0.00",
                taxAmount = "0.00", total = "34500.00", amountPaid = "10000.00", balance = "24500.00",
                items = listOf(InvoiceLine(description = "Mayai (trei)", quantity = "3", unitPrice = "11500.00", lineTotal = "34500.00"))),
            InvoiceDoc("local-inv-3", "INV-2026-0001", customerName = "Neema Peter", customerPhone = "0713000003",
                status = "PAID", template = "minimal",
                issueDate = today, dueDate = today, subtotal = "11000.00", discount = "0.00", taxRate = "0.00",
                taxAmount = "0.00", total = "11000.00", amountPaid = "11000.00", balance = "0.00",
                items = listOf(InvoiceLine(description = "Mafuta ya Kupikia 1L", quantity = "2", unitPrice = "5500.00", lineTotal = "11000.00"))),
        )
    }
}
