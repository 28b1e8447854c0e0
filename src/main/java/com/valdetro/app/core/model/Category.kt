/*
 * Serializable id-and-name category; unlike the cash-flow models, neither field has a default.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable data class Category(val id: String, val name: String)
