/*
 * Shows a form for adding or editing one product and hands the typed values to AppState. On its
 * first composition it takes the product the products list left in editingProduct, so the
 * remembered fields start from that product, or empty when none was set. Category chips come from
 * the categories the loaded products carry. Save passes the raw field strings to
 * state.saveProduct, with the product's id or null for a new one. Delete appears only when
 * editing.
 */
package com.valdetro.app.ui.screens.products

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.StatusPill

@Composable
fun ProductFormScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // Taken once and cleared, so opening the form from elsewhere later adds a product rather than
    // editing a stale one.
    val product = remember { editingProduct.also { editingProduct = null } }
    // Each field is plain text held across recompositions; nothing here checks the prices or
    // stock, so they reach saveProduct exactly as typed.
    var name by remember { mutableStateOf(product?.name ?: "") }
    var sell by remember { mutableStateOf(product?.sellingPrice ?: "") }
    var buy by remember { mutableStateOf(product?.buyingPrice ?: "") }
    // A whole quantity prints as "12.0", which removeSuffix turns into "12"; 12.5 stays "12.5".
    var stock by remember { mutableStateOf(product?.stockQuantity?.toString()?.removeSuffix(".0") ?: "") }
    var barcode by remember { mutableStateOf(product?.barcode ?: "") }
    // Null means no category, which is also what a second tap on the chosen chip sets.
    var categoryId by remember { mutableStateOf(product?.categoryId) }
    // The only categories the app knows are the ones its products carry.
    val categories = state.products.mapNotNull { it.category }.distinctBy { it.id }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Caps the form at 720dp; the outer column's centred alignment keeps it in the middle of
      // wide screens.
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        // The product name is the subtitle only when editing; when adding it is null.
        MbTopBar(if (product == null) t.productCreate else t.edit, subtitle = product?.name, onBack = { state.back() })
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            MbTextField(name, { name = it }, t.auth.onbProductField)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both price fields take weight 1f, so they split the row equally.
                MbTextField(sell, { sell = it }, t.sellPrice, Modifier.weight(1f), keyboardType = KeyboardType.Decimal, prefix = "TZS")
                MbTextField(buy, { buy = it }, t.buyPrice, Modifier.weight(1f), keyboardType = KeyboardType.Decimal, prefix = "TZS")
            }
            MbTextField(stock, { stock = it }, t.stock, keyboardType = KeyboardType.Decimal)
            MbTextField(barcode, { barcode = it }, t.barcode, keyboardType = KeyboardType.Number)
            // When no loaded product carries a category, the label and chip row are left out
            // entirely.
            if (categories.isNotEmpty()) {
                Text(t.category, color = c.textSecondary, style = MaterialTheme.typography.labelMedium)
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    // A second tap on the chosen category clears it.
                    categories.forEach { cat ->
                        StatusPill(cat.name, if (categoryId == cat.id) BadgeTone.Brand else BadgeTone.Neutral,
                            Modifier.clickable { categoryId = if (categoryId == cat.id) null else cat.id })
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            MbButton(t.save, {
                // A blank barcode is sent as null. Going back is handed to saveProduct as its
                // trailing lambda rather than done here, so when the form closes depends on when
                // AppState calls it.
                state.saveProduct(product?.id, name, sell, buy, stock, categoryId, barcode.ifBlank { null }) { state.back() }
            }, enabled = name.isNotBlank(), fullWidth = true)
            // product is a local val, so inside this check product.id needs no null handling.
            if (product != null) {
                MbButton(t.delete, { state.deleteProduct(product.id) { state.back() } },
                    style = MbButtonStyle.Danger, fullWidth = true)
            }
            // Cancel only goes back; the typed values live in remembered state and are lost when
            // the screen leaves composition.
            MbButton(t.cancel, { state.back() }, style = MbButtonStyle.Ghost, fullWidth = true, height = 42.dp)
        }
        Spacer(Modifier.height(30.dp))
      }
    }
}
