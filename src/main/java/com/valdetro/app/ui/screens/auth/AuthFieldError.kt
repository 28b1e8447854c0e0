/*
 * Module-internal enum of five constants, one per auth input field.
 */
package com.valdetro.app.ui.screens.auth

internal enum class AuthFieldError { Name, Phone, Business, Password, Identifier }
