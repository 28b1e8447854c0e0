package com.valdetro.app.ui.screens.more

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.EmptyState
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar

/** The notification list; opening it marks every notification read. */
@Composable
fun NotificationsScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    LaunchedEffect(Unit) { state.markNotificationsRead() }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(t.moreNotifications)
        if (state.notifications.isEmpty()) {
            EmptyState(MbIcon.Bell, t.emptyTitle, "")
        }
        state.notifications.forEach { n ->
            MbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), padding = 14.dp) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(c.primary.copy(alpha = 0.10f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        val icon = when (n.type) {
                            "DEBT" -> MbIcon.Wallet
                            "STOCK" -> MbIcon.Box
                            "MISSION" -> MbIcon.Target
                            else -> MbIcon.Bell
                        }
                        MbIconView(icon, 18.dp, tint = c.primary)
                    }
                    Spacer(Modifier.width(11.dp))
                    Column(Modifier.weight(1f)) {
                        Text(n.title, color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
                        Text(n.body, color = c.textSecondary, style = MaterialTheme.typography.bodySmall)
                        Text(n.createdAt, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
                    }
                    // Unread when it came in; the list keeps the dot after the badge is cleared.
                    if (n.readAt == null) {
                        Spacer(Modifier.width(8.dp))
                        Box(Modifier.size(8.dp).clip(CircleShape).background(c.primary))
                    }
                }
            }
        }
      }
    }
}
