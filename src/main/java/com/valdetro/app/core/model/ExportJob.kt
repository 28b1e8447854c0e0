/*
 * Describes one export job as an immutable record that kotlinx.serialization can encode and
 * decode.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * Only id is required; any missing field defaults to a queued xlsx job with zero progress.
 */
@Serializable
data class ExportJob(
  val id: String,
  val type: String = "",
  val format: String = "xlsx",
  val status: String = "QUEUED",
  val progress: Int = 0,
  val rowCount: Int? = null,
  val fileName: String? = null,
  val error: String? = null,
  val url: String? = null,
  val createdAt: String = ""
)
