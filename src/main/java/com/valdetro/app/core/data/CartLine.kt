/*
 * One cart row: a product, quantity and unit price, totalled by multiplication.
 */
package com.valdetro.app.core.data

import com.valdetro.app.core.model.Product

data class CartLine(val product: Product, val quantity: Double, val unitPrice: Double) {
    val lineTotal: Double get() = quantity * unitPrice
}
