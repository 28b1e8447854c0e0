package com.valdetro.app.core.util

/** Outcome of saving a file to user-visible storage. */
data class SaveResult(val ok: Boolean, val path: String, val message: String? = null)
