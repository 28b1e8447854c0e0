/*
 * Declared as None, Weak, Good, Strong, so ordinals run 0 to 3.
 */
package com.valdetro.app.ui.screens.auth

enum class PwStrength { None, Weak, Good, Strong }
