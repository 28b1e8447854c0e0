package com.valdetro.app.ui.screens.manage

import com.valdetro.app.core.model.Product

/**
 * Orders products by ascending stock quantity, lowest first; equal quantities compare as ties.
 */
private class StockQuantityComparator : Comparator<Product> {
    override fun compare(a: Product, b: Product) = a.stockQuantity.compareTo(b.stockQuantity)
}
