package com.valdetro.app.core.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Assignable only from this file; null until set.
 */
var activeState: AppState? = null
    private set

/**
 * Null when the key is absent.
 */
fun JsonObject.stringField(key: String): String? = this[key]?.jsonPrimitive?.content
