/*
 * Describes a plan with an id, a name, an optional text price and optional maximum counts.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing from input and then decode as null.
 */
@Serializable
data class Plan(
    val id: String,
    val name: String,
    val priceMonthly: String? = null,
    val maxShops: Int? = null,
    val maxSellers: Int? = null,
    val maxProducts: Int? = null,
)
