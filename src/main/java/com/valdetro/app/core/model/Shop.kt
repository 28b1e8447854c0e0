package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Address and phone may be absent from the payload and decode to null.
 */
@Serializable
data class Shop(
    val id: String,
    val name: String,
    val address: String? = null,
    val phone: String? = null,
)
