package com.valdetro.app.core.i18n

/** Client detail UI strings. */
data class ClientStrings(
    val title: String,
    val creditLimit: String,
    val totalSpend: String,
    val purchases: String,
    val lastPurchase: String,
    val noSales: String,
    val call: String,
    val message: String,
    val reminderSent: String,
    val newSale: String,
    val openDebts: String,
    val settled: String,
)
