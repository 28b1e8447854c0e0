/*
 * Serializable mission record; every field but id has a default, so encoded input may omit them.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Mission(
    val id: String,
    val type: String = "",
    val title: String = "",
    val description: String? = null,
    val coinsReward: Int = 0,
    val status: String = "PENDING",
    val dueAt: String? = null,
)
