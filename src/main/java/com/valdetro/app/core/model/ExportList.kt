/*
 * Pairs a list of export jobs with a separate count for serialization; absent fields decode as
 * empty list and zero.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ExportList(
    val data: List<ExportJob> = emptyList(),
    val count: Int = 0,
)
