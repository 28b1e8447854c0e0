package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.background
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.model.Product
import com.valdetro.app.core.util.Money

/**
 * Orders products by ascending stock quantity, lowest first; equal quantities compare as ties.
 */
private class StockQuantityComparator : Comparator<Product> {
    override fun compare(a: Product, b: Product) = a.stockQuantity.compareTo(b.stockQuantity)
}

/** Coin balance, today's missions and the restock list (low-stock products, lowest first). */
@Composable
fun GrowthScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    LaunchedEffect(Unit) { state.loadGrowth() }
    // Low stock by the app's rule (at or under alertLevel, out of stock included).
    val restock = state.products.filter { it.stockQuantity <= it.alertLevel }.sortedWith(StockQuantityComparator())

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(t.moreCoins)
        // Coin balance
        Row(
            Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(20.dp))
                .background(Brush.linearGradient(c.warmGradient)).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MbIconView(MbIcon.Coins, 30.dp, Color.White)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("${state.coins.balance}", color = Color.White, style = MaterialTheme.typography.headlineMedium)
                Text(t.coins, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("+${state.coins.earned}", color = Color.White, style = MaterialTheme.typography.labelLarge)
                Text("−${state.coins.spent}", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelLarge)
            }
        }

        Spacer(Modifier.height(18.dp))
        SectionHeader(t.missionToday, Modifier.padding(horizontal = 16.dp), subtitle = t.earnCoins)
        Spacer(Modifier.height(8.dp))
        state.missions.forEach { m ->
            val done = m.status == "COMPLETED"
            MbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), padding = 14.dp) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(38.dp).clip(RoundedCornerShape(11.dp))
                            .background(if (done) c.successBg else c.primary.copy(alpha = 0.10f)),
                        contentAlignment = Alignment.Center,
                    ) { MbIconView(if (done) MbIcon.Check else MbIcon.Target, 18.dp, tint = if (done) c.success else c.primary) }
                    Spacer(Modifier.width(11.dp))
                    Column(Modifier.weight(1f)) {
                        Text(m.title, color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
                        m.description?.let { Text(it, color = c.textMuted, style = MaterialTheme.typography.labelSmall) }
                    }
                    Spacer(Modifier.width(8.dp))
                    if (done) StatusPill("+${m.coinsReward}", BadgeTone.Success)
                    else MbButton("${t.done} +${m.coinsReward}", { state.completeMission(m) }, height = 36.dp)
                }
            }
        }

        if (restock.isNotEmpty()) {
            Spacer(Modifier.height(18.dp))
            SectionHeader(t.restockSuggestions, Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(8.dp))
            MbCard(Modifier.padding(horizontal = 16.dp), padding = 4.dp) {
                restock.forEach { p ->
                    val out = p.stockQuantity <= 0.0
                    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        MbIconView(MbIcon.Box, 18.dp, tint = if (out) c.danger else c.warning)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(p.name, color = c.textPrimary, style = MaterialTheme.typography.bodyMedium)
                            Text("${t.stockLeft}: ${Money.format(p.stockQuantity, 0)} ${p.unitSymbol}", color = c.textMuted, style = MaterialTheme.typography.labelSmall)
                        }
                        StatusPill(if (out) t.outOfStock else t.lowStock, if (out) BadgeTone.Danger else BadgeTone.Warning)
                    }
                }
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }
}
