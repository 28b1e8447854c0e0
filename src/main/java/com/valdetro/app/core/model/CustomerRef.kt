/*
 * Serializable customer reference; input without a phone decodes it as null.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerRef(
    val id: String,
    val name: String,
    val phone: String? = null,
)
