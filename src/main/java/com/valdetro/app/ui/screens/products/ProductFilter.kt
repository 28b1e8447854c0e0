package com.valdetro.app.ui.screens.products

/**
 * Declaration order fixes each filter's ordinal and its position in entries.
 */
private enum class ProductFilter { All, Low, Out, Expiring }
