/*
 * Serializable business record holding tax settings, shops and an optional subscription, with
 * defaults filling any fields left out.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Currency defaults to TZS; nothing here ties vatNumber to vatEnabled.
 */
@Serializable
data class Business(
    val id: String,
    val name: String,
    val currency: String = "TZS",
    val tin: String? = null,
    val vatEnabled: Boolean = false,
    val vatNumber: String? = null,
    val shops: List<Shop> = emptyList(),
    val subscription: Subscription? = null,
)
