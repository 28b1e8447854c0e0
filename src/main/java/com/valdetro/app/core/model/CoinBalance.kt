package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Gold coin balance DTO.
 */
@Serializable
data class CoinBalance(
    val balance: Int = 0,
    val earned: Int = 0,
    val spent: Int = 0,
    val currency: String = "gold"
)
