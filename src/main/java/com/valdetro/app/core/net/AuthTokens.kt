package com.valdetro.app.core.net

import kotlinx.serialization.Serializable

/** The token pair returned by login, register, demo and refresh. */
@Serializable
data class AuthTokens(
    val accessToken: String? = null,
    val refreshToken: String? = null,
)
