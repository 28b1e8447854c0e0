package com.valdetro.app.ui.screens.people

/**
 * Declaration order fixes each tab's ordinal and its position in entries.
 */
private enum class PeopleTab { Customers, Debts }
