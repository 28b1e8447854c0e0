/*
 * Stores string settings in the app's private "valdetro" shared preferences. With no context held,
 * reads return null and writes are dropped; edits are applied asynchronously.
 */
package com.valdetro.app.core.data

import android.content.Context

internal object Prefs {
    private fun prefs() = AndroidPrefsHolder.context?.getSharedPreferences("valdetro", Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs()?.getString(key, null)

    // An empty value removes the key
    fun putString(key: String, value: String) {
        prefs()?.edit()?.apply {
            if (value.isEmpty()) remove(key) else putString(key, value)
        }?.apply()
    }
}
