/*
 * Shows the Compose App edge to edge and notifies the active state, if any, when the activity
 * stops outside a configuration change.
 */
package com.valdetro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.valdetro.app.core.data.AndroidPrefsHolder
import com.valdetro.app.core.data.activeState

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same application context ValdeTroApplication already set; reassigning it changes nothing.
        AndroidPrefsHolder.context = applicationContext
        
        enableEdgeToEdge()
        setContent {
            App()
        }
    }

    override fun onStop() {
        super.onStop()
        // Rotation and other recreations also reach onStop and are skipped here; nothing happens
        // while activeState is null.
        if (!isChangingConfigurations) {
            activeState?.onBackground()
        }
    }
}
