/*
 * Serializable subscription record whose fields all default to null, so absent keys still decode.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Subscription(
    val id: String? = null,
    val planId: String? = null,
    val status: String? = null,
    val endsAt: String? = null,
    val plan: Plan? = null,
)
