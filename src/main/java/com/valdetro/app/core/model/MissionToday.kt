/*
 * Pairs a mission list with an optional CoinBalance, defaulting to empty and null when absent.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MissionToday(
    val missions: List<Mission> = emptyList(),
    val coins: CoinBalance? = null,
)
