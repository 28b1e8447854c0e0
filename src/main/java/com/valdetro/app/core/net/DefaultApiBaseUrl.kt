package com.valdetro.app.core.net

import com.valdetro.app.R
import com.valdetro.app.core.data.AndroidPrefsHolder

/** Used when no context is set; the same value as the `api_base_url` string resource. */
private const val FALLBACK_API_BASE_URL = "http://localhost:8787/v1"

/** The API base URL from the `api_base_url` resource (the local stand-in backend by default). */
fun defaultApiBaseUrl(): String =
    AndroidPrefsHolder.context?.getString(R.string.api_base_url) ?: FALLBACK_API_BASE_URL
