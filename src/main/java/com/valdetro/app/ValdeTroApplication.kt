/*
 * Stores the application context in AndroidPrefsHolder at process start, before any activity is
 * created.
 */
package com.valdetro.app

import android.app.Application
import com.valdetro.app.core.data.AndroidPrefsHolder

class ValdeTroApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AndroidPrefsHolder.context = applicationContext
    }
}
