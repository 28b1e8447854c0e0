package com.valdetro.app.ui.screens.more

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView

object `ComposableSingletons$MoreScreensKt` {
  // Backup card content: shield icon with title and description stacked in the card's column
  internal val `lambda$-1300594876` : @Composable ColumnScope.() -> Unit = composableLambdaInstance(-1300594876, false) {
	MbIconView(MbIcon.Shield, 26.dp, Color.White)
	Spacer(Modifier.height(10.dp))
	Text("Data yako iko salama", color = Color.White, style = MaterialTheme.typography.titleLarge)
	Spacer(Modifier.height(4.dp))
	Text("Pakua backup ya JSON au rejesha kutoka faili", color = Color.White.copy(alpha = 0.82f), style = MaterialTheme.typography.bodySmall)
  }
  /**
   * Header row with a 42dp translucent circle holding the icon, and title and subtitle stacked
   * beside it.
   */
  internal val `lambda$-1553571554` : @Composable ColumnScope.() -> Unit = composableLambdaInstance(-1553571554, false) {

	Row(verticalAlignment = Alignment.CenterVertically) {
		// Clip comes before background so the fill is round. The 22dp icon centred in 42dp leaves
		// a 10dp ring on each side.
		Box(Modifier.size(42.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
			MbIconView(MbIcon.Sparkles, 22.dp, Color.White)
		}
		Spacer(Modifier.width(10.dp))
		Column {
			Text("ValdeTro AI", color = Color.White, style = MaterialTheme.typography.titleLarge)
			Text("Anajua mauzo, madeni na stock yako", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
		}
	}
  }
  internal val `lambda$-1222732749` : @Composable ColumnScope.() -> Unit = composableLambdaInstance(-1222732749, false) {

	Row(verticalAlignment = Alignment.CenterVertically) {
		MbIconView(MbIcon.Gift, 22.dp, Color.White)
		Spacer(Modifier.width(10.dp))
		// weight(1f) gives the text column whatever width the icon, spacer and badge leave, which
		// pushes the price badge to the row's end.
		Column(modifier = Modifier.weight(1f)) {
			Text("Panda Growth", color = Color.White, style = MaterialTheme.typography.titleLarge)
			Text("Maduka 3 · Wauzaji 10 · Analytics", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelSmall)
		}
		// Clipping before the white background rounds the fill. Padding after it keeps the padded
		// area white around the text.
		Box(Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White).padding(horizontal = 12.dp, vertical = 7.dp), contentAlignment = Alignment.TopStart) {
			Text("25,000/mwezi", color = Color(0xFF0E8A50), style = MaterialTheme.typography.labelMedium)
		}
	}
  }
}
