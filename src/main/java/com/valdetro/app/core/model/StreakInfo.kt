/*
 * Serializable current and longest streak counts plus badge strings, defaulting to zero and an
 * empty list.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StreakInfo(
    val current: Int = 0,
    val longest: Int = 0,
    val badges: List<String> = emptyList()
)
