/*
 * Serializable per-customer totals of orders, revenue and average basket, with money amounts kept
 * as text such as "0.00".
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TopCustomer(
    val customerId: String? = null,
    val name: String = "",
    val phone: String? = null,
    val orders: Int = 0,
    val revenue: String = "0.00",
    val averageBasket: String = "0.00",
)
