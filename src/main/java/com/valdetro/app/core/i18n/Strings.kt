/*
 * Holds the Swahili and English interface text tables, each built once as a top-level value, and a
 * function that returns the table for a given Lang. Each table is one positional call to the
 * Strings constructor. Most arguments are plain strings, and four of them are nested InvStrings,
 * ClientStrings, ShopStrings and AuthStrings calls, each also filled by position. Callers pass a
 * Lang to stringsFor and read labels from whatever table object comes back. The Kotlin compiler
 * checks only the number and types of these arguments. Because nearly every slot is a String, two
 * swapped or shifted texts still compile and only show up as wrong labels on screen.
 */
package com.valdetro.app.core.i18n

/** Swahili copy (default locale). */
val SwStrings = Strings(
    "ValdeTro", "Biashara yako, kwa mpangilio.", "Habari za asubuhi", "Habari za mchana",
    "Habari za jioni", "DEMO · data ya mfano", "Seva",
    "URL ya API. Mfano: https://server.example/v1", "Seva imehifadhiwa", "Tumia seva ya kawaida",
    "Seva ya kawaida imerudishwa", "Sawa", "Ghairi", "Hifadhi", "Futa", "Hariri", "Funga", "Nyuma",
    "Endelea", "Ruka", "Jaribu tena", "Tafuta", "Inapakia…", "Zote", "Leo", "Wiki hii", "Mwezi huu",
    "Siku 7", "Siku 30", "Siku 90", "Muda maalum", "Kuanzia", "Hadi", "Ona zote", "Tayari", "Ongeza",
    "Thibitisha", "Toleo", "Karibu ValdeTro", "Biashara yako, kwa mpangilio.", "Anza", "Ingia", "Jisajili",
    "Toka", "Namba ya simu au barua pepe", "Namba ya simu", "Jina liwe na herufi 2 au zaidi",
    "Namba ya simu si sahihi (mf. 0712345678)", "Jina la biashara liwe na herufi 2 au zaidi",
    "Nenosiri liwe na herufi 8 au zaidi", "Weka namba yako au barua pepe", "Nenosiri", "Jina lako",
    "Jina la biashara", "Jina la duka", "Aina ya biashara", "Tengeneza akaunti", "Una akaunti tayari?",
    "Huna akaunti?", "Jaribu kwa Demo", "Data ya mfano — bila usajili", "Umesahau nenosiri?",
    "Karibu tena", "Ingia kuendelea na biashara yako", "Anza biashara yako",
    "Dakika 2 tu — bila kadi ya benki", "Ingiza PIN",
    "Namba ya simu/barua pepe au nenosiri si sahihi.", "Karibu ValdeTro", "Biashara yako, kwa mpangilio.",
    "Biashara yako", "Duka la kwanza", "Bidhaa ya kwanza", "Anza kuuza", "Nitaongeza baadaye",
    "Duka la vyakula", "Vipodozi", "Nguo", "Vipuri", "Mengine", "Nyumbani", "Uza", "Ripoti", "Wateja",
    "Zaidi", "FAIDA YA LEO", "vs jana", "Mauzo", "Gharama", "Madeni", "Bidhaa", "Vitendo vya haraka",
    "Mauzo ya wiki", "Tahadhari", "Stock ndogo", "Zinaisha muda", "Deni limechelewa",
    "Hakuna tahadhari — kila kitu kiko sawa", "Mission ya leo", "Shughuli za hivi karibuni",
    "Karibu kwenye biashara yako", "Anza kwa kuuza bidhaa yako ya kwanza", "Anza kuuza", "Badilisha duka",
    "Uza", "Cart ni tupu", "Ongeza bidhaa kuanza mauzo", "Ongeza bidhaa", "Jumla ndogo", "Punguzo", "JUMLA",
    "Mteja", "Mteja wa kupita", "Muuzaji", "Malipo", "Njia ya malipo", "Cash", "M-Pesa", "Airtel",
    "Mchanganyiko", "Mkopo", "Chenji", "Hifadhi & Risiti", "Hifadhi cart", "Bidhaa zinazouzwa zaidi",
    "Tafuta bidhaa…", "Imeisha", "Zimebaki", "Idadi", "Bei", "Risiti", "Mauzo yamehifadhiwa",
    "Split ya malipo", "Tarehe ya malipo", "Mteja atalipa baadaye", "Soma barcode",
    "Chagua mteja kwa mauzo ya mkopo", "Deni linazidi kikomo cha mteja", "Bidhaa", "Ongeza bidhaa",
    "Bei ya kununua", "Bei ya kuuza", "Stock", "Kundi", "Kipimo", "Barcode", "Stock ndogo", "Zimeisha",
    "Zinaisha", "Faida kwa uniti", "Hakuna bidhaa", "Ongeza bidhaa yako ya kwanza kuanza kuuza",
    "Ingiza kutoka Excel", "Hamisha", "Chapisha lebo", "Ripoti",
    // Invoices
    InvStrings(
        "Ankara", "Ankara mpya", "Mteja", "Tarehe ya malipo", "Maelezo ya bidhaa",
        "Idadi", "Bei", "Ongeza bidhaa", "Punguzo (TZS)", "VAT (%)", "Maelezo ya ziada", "Onyesho la ankara",
        "Muundo wa ankara", "Ya kisasa", "Ya kawaida", "Rahisi", "Hifadhi ankara", "Tuma kwa mteja",
        "Rekodi malipo", "Batilisha", "Ankara imehifadhiwa", "Ankara imewekwa kama imetumwa",
        "Ankara imebatilishwa", "Ongeza angalau bidhaa moja na jina la mteja", "Salio", "Imelipwa", "Inadaiwa",
        "Imechelewa", "Hakuna ankara bado", "Tengeneza ankara ya kwanza na uitumie kwa mteja",
        "Ankara kutoka mauzo", "Pakua PDF", "Imehifadhiwa", "PDF inahitaji mtandao", "Export inahitaji mtandao",
        "Export imeshindikana", "Hamisha data", "Chagua aina ya data na muundo wa faili", "Imefutwa",
        "Malipo yamerekodiwa",
    ),
    "Mapato", "Faida",
    "Mtiririko wa fedha", "Kiwango cha kufikia faida", "Bidhaa zinazoongoza", "Wateja wanaonunua zaidi",
    "Linganisha", "Takwimu", "Imeingia", "Imetoka", "Halisi", "Faida (%)", "Ripoti hazipo kwa akaunti yako",
    "Uliza mmiliki wa duka akupatie ruhusa", "Wateja", "Ongeza mteja", "Wanaonidai", "Ninaowadai",
    "Imechelewa", "Imelipwa", "Hana deni", "Sehemu", "Kumbusho",
    // Client profile
    ClientStrings(
        "Wasifu wa mteja", "Kikomo cha mkopo", "Jumla ya manunuzi",
        "Manunuzi", "Ununuzi wa mwisho", "Bado hakuna manunuzi", "Piga simu", "Tuma ujumbe",
        "Kumbusho limetumwa", "Uza kwa mteja", "Madeni yaliyo wazi", "Hana deni",
    ),
    // Shop hours / holidays / QR
    ShopStrings(
        "Saa za kazi", "Weka siku na saa duka linafunguka", "Kufungua",
        "Kufunga", "Imefungwa", "Hifadhi saa", "Saa za kazi zimehifadhiwa", "Duka lipo wazi sasa",
        "Duka limefungwa sasa", "Likizo", "Siku duka halitafanya kazi", "Ongeza likizo", "Tarehe", "Sababu",
        "Likizo imehifadhiwa", "Hakuna likizo zilizoandaliwa", "QR ya duka",
        "Wateja wanaweza kufungua duka lako kwa QR", "Pakua QR", "Jumatatu", "Jumanne", "Jumatano", "Alhamisi",
        "Ijumaa", "Jumamosi", "Jumapili",
    ),
    "Hakuna wateja",
    "Ongeza mteja kufuatilia mauzo na madeni", "Tafuta mteja…", "Taarifa", "Pointi", "Madeni",
    "Ongeza deni", "Jina la mtu", "Kiasi", "Inatakiwa", "Rekodi malipo", "Hakuna madeni",
    "Madeni utakayosajili yataonekana hapa", "Gharama", "Ongeza gharama", "Jina la gharama",
    "Kundi la gharama", "Inarudia", "Hakuna gharama", "Sajili kodi, umeme, mishahara na mengine", "Zaidi",
    "Maduka", "Wauzaji", "BokeCoins", "Msaidizi", "Kifurushi", "Mipangilio", "Profaili", "Lugha",
    "Hali ya giza", "Taarifa", "Msaada", "Kuhusu", "Kumbukumbu", "Hifadhi nakala", "Mpango", "Misheni",
    "Pata coins", "Pendekezo la kuongeza stock", "Pendekezo la bei", "Mfululizo", "siku",
    "Hakuna kitu hapa bado", "Imeshindwa kupakia", "Angalia mtandao wako au jaribu tena", "Uko offline",
    "Nimehifadhi kwenye simu — itasawazishwa", "Huna ruhusa", "Wasiliana na mmiliki wa biashara",
    "Rudi nyumbani", "zinasubiri kusawazisha", "Zimesawazishwa", "Hakuna matokeo",
    // Auth / PIN
    AuthStrings(
        "Chagua lugha", "Unaweza kubadilisha lugha wakati wowote", "Onyesha",
        "Ficha", "Dhaifu", "Wastani", "Imara", "Umesahau neno la siri",
        "Weka namba yako tutakutumia msimbo wa kurejesha", "Tumekutumia msimbo kwa SMS", "Msimbo wa SMS",
        "Nenosiri jipya", "Neno la siri limebadilishwa — ingia sasa",
        "Uza kwa haraka — sekunde 10 tu", "Fuatilia wateja na madeni bila kusahau",
        "Pata BokeCoins kwa kila mauzo", "Jina la biashara yako", "Linaonekana kwenye risiti na ripoti",
        "Biashara", "Mf. Duka la Salma", "Aina ya biashara", "Duka lako la kwanza",
        "Unaweza kuongeza maduka mengine baadaye", "Jina la duka", "Mahali (si lazima)", "Mf. Kariakoo, Dar",
        "Bidhaa yako ya kwanza", "Ndio uanze kuuza mara moja", "Jina la bidhaa", "Mf. Soda 500ml",
        "Ukikamilisha utapata +100 BokeCoins", "Chagua nchi", "Msimbo wa nchi husaidia kutuma SMS kwa usahihi",
        "Namba hii si sahihi kwa nchi uliyochagua", "Weka PIN yako", "Tarakimu 4 za siri kufungua ValdeTro",
        "Rudia PIN", "PIN hazifanani. Jaribu tena.", "PIN si sahihi", "Fungua", "Kufuli ya app",
        "Kinga kwa PIN ya tarakimu 4", "Imewaka", "Imezimwa", "PIN imehifadhiwa", "Kufuli imezimwa",
        "Funga sasa", "PIN ya sasa", "Badilisha PIN", "Weka PIN", "Tarakimu 4 tu — usiwashe mtu mwingine",
    ),
)

/** English copy. */
val EnStrings = Strings(
    "ValdeTro", "Your business, in order.", "Good morning", "Good afternoon", "Good evening",
    "DEMO · sample data", "Server", "API URL. Example: https://server.example/v1",
    "Server saved", "Use default server", "Default server restored", "OK", "Cancel", "Save", "Delete",
    "Edit", "Close", "Back", "Continue", "Skip", "Try again", "Search", "Loading…", "All", "Today",
    "This week", "This month", "7 days", "30 days", "90 days", "Custom range", "From", "To", "See all",
    "Done", "Add", "Confirm", "Version", "Welcome to ValdeTro", "Your business, in order.", "Get started",
    "Sign in", "Sign up", "Sign out", "Phone number or email", "Phone number", "Name must be 2+ characters",
    "Phone number is invalid (e.g. 0712345678)", "Business name must be 2+ characters",
    "Password must be 8+ characters", "Enter your phone number or email", "Password", "Your name",
    "Business name", "Shop name", "Business type", "Create account", "Already have an account?",
    "Don't have an account?", "Try demo", "Sample data — no sign-up", "Forgot password?",
    "Welcome back", "Sign in to continue your business", "Start your business",
    "Just 2 minutes — no bank card", "Enter PIN", "Wrong phone/email or password.",
    "Welcome to ValdeTro", "Your business, in order.", "Your business", "Your first shop",
    "Your first product", "Start selling", "I'll add it later", "Food store", "Cosmetics", "Clothing",
    "Hardware", "Other", "Home", "Sell", "Reports", "Customers", "More", "TODAY'S PROFIT", "vs yesterday",
    "Sales", "Expenses", "Debts", "Products", "Quick actions", "This week's sales", "Alerts", "Low stock",
    "Expiring", "Overdue debt", "No alerts — all good", "Today's mission", "Recent activity",
    "Welcome to your business", "Start by selling your first product", "Start selling", "Switch shop",
    "Sell", "Cart is empty", "Add products to start a sale", "Add product", "Subtotal", "Discount", "TOTAL",
    "Customer", "Walk-in", "Seller", "Payment", "Payment method", "Cash", "M-Pesa", "Airtel", "Mixed",
    "Credit", "Change", "Save & receipt", "Hold cart", "Best sellers", "Search products…",
    "Out of stock", "Remaining", "Quantity", "Price", "Receipt", "Sale saved", "Payment split", "Due date",
    "Customer will pay later", "Scan barcode", "Choose a customer for credit sales",
    "Debt exceeds customer limit", "Products", "Add product", "Buying price", "Selling price", "Stock",
    "Category", "Unit", "Barcode", "Low stock", "Out of stock", "Expiring", "Profit per unit",
    "No products yet", "Add your first product to start selling", "Import Excel", "Export", "Print labels",
    "Reports",
    // Invoices
    InvStrings(
        "Invoices", "New invoice", "Customer", "Due date", "Item description",
        "Qty", "Price", "Add item", "Discount (TZS)", "VAT (%)", "Notes", "Invoice preview", "Invoice template",
        "Modern", "Classic", "Minimal", "Save invoice", "Send to customer", "Record payment", "Void",
        "Invoice saved", "Invoice marked as sent", "Invoice voided",
        "Add at least one item and a customer name", "Balance", "Paid", "Outstanding", "Overdue",
        "No invoices yet", "Create your first invoice and send it to a customer", "Invoice from sale",
        "Download PDF", "Saved to", "PDF needs an internet connection", "Export needs an internet connection",
        "Export failed", "Export data", "Choose the data type and file format", "Deleted", "Payment recorded",
    ),
    "Income", "Profit", "Cash flow", "Break-even", "Top products", "Top customers",
    "Compare", "Analytics", "In", "Out", "Net", "Margin", "Reports aren't available for your account",
    "Ask the shop owner to grant you access", "Customers", "Add customer", "Owed to me", "I owe", "Overdue",
    "Paid", "No debt", "Partial", "Reminder",
    // Client profile
    ClientStrings(
        "Client profile", "Credit limit", "Total spend", "Purchases",
        "Last purchase", "No purchases yet", "Call", "Send message", "Reminder sent", "Sell to client",
        "Open debts", "No debt",
    ),
    // Shop hours / holidays / QR
    ShopStrings(
        "Business hours", "Set the days and times your shop opens", "Opens",
        "Closes", "Closed", "Save hours", "Business hours saved", "Shop is open now", "Shop is closed now",
        "Holidays", "Days the shop will not operate", "Add holiday", "Date", "Reason", "Holiday saved",
        "No holidays scheduled", "Shop QR", "Customers can open your shop with a QR", "Download QR", "Monday",
        "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday",
    ),
    "No customers",
    "Add a customer to track sales and debts", "Search customers…", "Statement", "Points", "Debts",
    "Add debt", "Person's name", "Amount", "Due", "Record payment", "No debts",
    "Debts you record will appear here", "Expenses", "Add expense", "Expense name", "Expense category",
    "Recurring", "No expenses", "Record rent, electricity, salaries and more", "More", "Shops", "Sellers",
    "BokeCoins", "Assistant", "Subscription", "Settings", "Profile", "Language", "Dark mode",
    "Notifications", "Help", "About", "Audit log", "Backup", "Plan", "Missions", "Earn coins",
    "Restock suggestions", "Price suggestions", "Streak", "days", "Nothing here yet", "Couldn't load",
    "Check your connection or try again", "You're offline", "Saved on your device — it will sync",
    "No permission", "Contact the business owner", "Back home", "pending sync", "Synced", "No results",
    // Auth / PIN
    AuthStrings(
        "Choose a language", "You can change this any time", "Show", "Hide",
        "Weak", "Fair", "Strong", "Forgot your password",
        "Enter your phone number and we'll text you a reset code", "We sent a code by SMS", "SMS code",
        "New password", "Password changed — sign in now", "Sell fast — 10 seconds flat",
        "Track customers and debts without forgetting", "Earn BokeCoins on every sale", "Your business name",
        "It shows on receipts and reports", "Business", "e.g. Salma's Shop", "Business type", "Your first shop",
        "You can add more shops later", "Shop name", "Location (optional)", "e.g. Kariakoo, Dar",
        "Your first product", "So you can start selling right away", "Product name", "e.g. Soda 500ml",
        "Finish and you get +100 BokeCoins", "Select country", "The country code makes SMS delivery accurate",
        "This number is not valid for the selected country", "Enter your PIN", "4 secret digits to open ValdeTro",
        "Repeat PIN", "PINs do not match. Try again.", "Wrong PIN", "Unlock", "App lock",
        "Protect with a 4-digit PIN", "On", "Off", "PIN saved", "App lock disabled", "Lock now", "Current PIN",
        "Change PIN", "Set PIN", "4 digits only — never share it",
    ),
)

/** Picks the string table for a [Lang]. Spanish, French and Arabic have their own files. */
fun stringsFor(lang: Lang): Strings = when (lang) {
    // SwStrings is a top-level val, so it is built once, when this file's generated class first
    // loads, and every call for Lang.SW returns that same object reference. The when is used as an
    // expression with no else branch, so it compiles only while its branches cover every Lang
    // value. Adding a language therefore means adding a branch here, or the build fails at this
    // function. Editing the Swahili table means editing the same slot in every other table, since
    // each one is read through the same Strings shape.
    Lang.SW -> SwStrings
    // The English table must follow the Swahili one slot for slot. The nested InvStrings,
    // ClientStrings, ShopStrings and AuthStrings groups sit at the same positions in both. For
    // example, the product-status run is "Stock ndogo", "Zimeisha", "Zinaisha" in Swahili and "Low
    // stock", "Out of stock", "Expiring" in English. Repeated texts such as "Your business, in
    // order." or "Welcome to ValdeTro" fill separate slots. Dropping one as a duplicate would move
    // every later string by one place.
    Lang.EN -> EnStrings
    // From this branch on, the tables come from other files. This function only hands back
    // whichever object each name refers to, and does no checks or fallback of its own. A Spanish
    // table that is missing or misaligned shows up only when Lang.ES is chosen. Any slot-order
    // change made to the Swahili and English tables above has to be carried over to that table as
    // well, or its labels will shift.
    Lang.ES -> EsStrings
    // Lang.FR maps to FrStrings in the same way, with no conversion or merging. If a French text
    // is wrong or out of place, the mistake lies in that table's argument order and not in this
    // selection step. Check the position of that text against the English table before changing
    // anything here.
    Lang.FR -> FrStrings
    // Lang.AR is the final branch, and it is needed for the when to stay exhaustive. This function
    // only picks the ArStrings object. Anything that depends on the language beyond the text
    // itself, such as layout direction, is not handled here.
    Lang.AR -> ArStrings
}
