package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * The signed-in user; the first membership gives the role and the business.
 */
@Serializable
data class Me(
    val name: String,
    val memberships: List<Membership> = emptyList(),
)
