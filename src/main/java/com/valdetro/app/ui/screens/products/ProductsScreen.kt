/*
 * Lists the business's products with a search box, stock filters and server-file downloads, and
 * opens ProductFormScreen for a new or tapped product. On each recomposition state.products is
 * filtered by the search text and the chosen ProductFilter. The open lambda writes editingProduct
 * before navigating, which is the hand-off ProductFormScreen reads once. The body then picks a
 * loading skeleton, an error, an empty-list prompt, a no-match note or the rows, in that order of
 * precedence, and ProductRow draws each row with its stock pill, price and margin.
 */
package com.valdetro.app.ui.screens.products

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.EmptyState
import com.valdetro.app.core.design.ListSkeleton
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.util.Money

/** The product ProductFormScreen edits; set before navigating to the form, null adds a new one. */
internal var editingProduct: Product? = null

/**
 * Declaration order fixes each filter's ordinal and its position in entries.
 */
private enum class ProductFilter { All, Low, Out, Expiring }

/**
 * search and filter live in remembered state, so they start over at blank and All whenever the
 * screen is composed afresh.
 */
@Composable
fun ProductsScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    var search by remember { mutableStateOf("") }
    // A product is listed only when both the search and the filter match. A blank search passes
    // everything; otherwise the name matches as a case-insensitive substring, and the barcode as a
    // case-sensitive one. A product with no barcode can match only through its name.
    var filter by remember { mutableStateOf(ProductFilter.All) }
    // Low and out as in SampleData.alertCounts: a quantity at or under alertLevel is low, none is out.
    val products = state.products.filter { p ->
        (search.isBlank() || p.name.contains(search, true) || p.barcode?.contains(search) == true) && when (filter) {
            ProductFilter.All -> true
            // Zero is excluded so no product is both Low and Out. With alertLevel 5: quantity 3 or
            // 5 is Low, 0 or -2 is Out, and 6 is neither.
            ProductFilter.Low -> p.stockQuantity > 0.0 && p.stockQuantity <= p.alertLevel
            ProductFilter.Out -> p.stockQuantity <= 0.0
            // Any product with an expiry date set is listed; the date itself is not compared with
            // today here.
            ProductFilter.Expiring -> p.hasExpiry && p.expiryDate != null
        }
    }
    // The order matters: editingProduct must be set before navigate so the form finds it on its
    // first composition. Passing null opens an empty form.
    val open = { p: Product? -> editingProduct = p; state.navigate(Page.ProductForm) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        // The subtitle counts every loaded product, not only the ones the search and filter leave.
        MbTopBar(t.invProducts, subtitle = "${state.products.size} ${t.products}", actions = {
            MbButton(t.add, { open(null) }, icon = MbIcon.Plus, height = 38.dp)
        })
        Box(Modifier.padding(horizontal = 16.dp)) {
            MbTextField(search, { search = it }, t.searchProducts, leadingIcon = MbIcon.Search)
        }
        Spacer(Modifier.height(10.dp))
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // Labels are matched to filters by position, so this list must follow ProductFilter's
            // declaration order; a label without a matching entry would make entries[i] throw.
            listOf(t.all, t.filterLow, t.filterOut, t.filterExpiring).forEachIndexed { i, label ->
                val f = ProductFilter.entries[i]
                StatusPill(label, if (filter == f) BadgeTone.Brand else BadgeTone.Neutral,
                    Modifier.clickable { filter = f })
            }
        }
        Spacer(Modifier.height(10.dp))
        // Export, labels and the import template are server files; a busy download disables them.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One flag gates all four buttons, so any running download disables every one of them,
            // not only its own.
            val idle = state.exportBusy == null
            MbButton("${t.exportLabel} XLSX", { state.downloadProductExport("xlsx") }, style = MbButtonStyle.Secondary,
                icon = MbIcon.Download, enabled = idle, height = 38.dp)
            MbButton("${t.exportLabel} CSV", { state.downloadProductExport("csv") }, style = MbButtonStyle.Secondary,
                icon = MbIcon.Doc, enabled = idle, height = 38.dp)
            MbButton(t.printLabels, { state.downloadProductLabels() }, style = MbButtonStyle.Secondary,
                icon = MbIcon.Printer, enabled = idle, height = 38.dp)
            // This button fetches the import template file; no import happens on this screen.
            MbButton(t.importExcel, { state.downloadImportTemplate() }, style = MbButtonStyle.Secondary,
                icon = MbIcon.Grid, enabled = idle, height = 38.dp)
        }
        Spacer(Modifier.height(12.dp))
        // Because the first two branches also need an empty list, a refresh that is loading or has
        // failed leaves cached products on screen.
        when {
            // The skeleton and the error show only while nothing is cached.
            state.productsLoading && state.products.isEmpty() -> ListSkeleton(6)
            state.productsError != null && state.products.isEmpty() -> EmptyState(
                MbIcon.Warning, t.stateErrorTitle, state.productsError ?: t.stateErrorBody,
                ctaLabel = t.retry, onCta = { state.loadProducts() },
            )
            // Reached only when the list is empty with no load running and no error, so the prompt
            // offers to create the first product.
            state.products.isEmpty() -> EmptyState(
                MbIcon.Box, t.emptyProducts, t.emptyProductsBody, ctaLabel = t.productCreate, onCta = { open(null) },
            )
            // Here products exist but the search or filter leaves none, which gets a short note
            // instead of the create prompt.
            products.isEmpty() -> Text(t.emptySearch, Modifier.padding(horizontal = 16.dp),
                color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
            else -> MbCard(Modifier.padding(horizontal = 16.dp), padding = 4.dp) {
                // Each row opens the form with its own product.
                products.forEach { p -> ProductRow(state, p) { open(p) } }
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }
}

// One product: name, stock and category, with a pill when stock is low or out, on the left; price and profit per unit on the right.
@Composable
private fun ProductRow(state: AppState, p: Product, onClick: () -> Unit) {
    val t = state.t
    val c = MbTheme.colors
    val qty = p.stockQuantity
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(11.dp)).background(c.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) { MbIconView(MbIcon.Box, 18.dp, tint = c.primary) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(p.name, color = c.textPrimary, style = MaterialTheme.typography.titleSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // listOfNotNull drops a missing category, so the line shows only the stock, with no
            // trailing separator.
            Text(listOfNotNull("${t.stock}: ${Money.format(qty, 0)} ${p.unitSymbol}", p.category?.name).joinToString(" · "),
                color = c.textMuted, style = MaterialTheme.typography.labelSmall)
            // Out is checked first, so a quantity of 0 with alertLevel 0 shows the out pill, not
            // the low one; above alertLevel no pill is shown.
            when {
                qty <= 0.0 -> StatusPill(t.outOfStock, BadgeTone.Danger)
                qty <= p.alertLevel -> StatusPill(t.lowStock, BadgeTone.Warning)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // sellingPrice is kept as text and parsed by Money.parse only for display.
            Text("TZS ${Money.format(Money.parse(p.sellingPrice), 0)}", color = c.textPrimary,
                style = MaterialTheme.typography.titleSmall)
            // A negative profit shows in the danger colour; zero or more uses the success colour.
            Text("${t.margin}: ${Money.format(p.profitPerUnit, 0)}",
                color = if (p.profitPerUnit < 0) c.danger else c.successText(), style = MaterialTheme.typography.labelSmall)
        }
    }
}
