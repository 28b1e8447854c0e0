package com.valdetro.app.ui.screens.more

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.Avatar
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.StatusPill

/** The signed-in user's name, business, role and active shop, with log out. */
@Composable
fun ProfileScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(t.moreProfile)
        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Avatar(state.userName, size = 72.dp)
            Spacer(Modifier.height(10.dp))
            Text(state.userName, color = c.textPrimary, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(6.dp))
            StatusPill(state.role, BadgeTone.Brand)
        }
        Spacer(Modifier.height(12.dp))
        MbCard(Modifier.padding(horizontal = 16.dp)) {
            InfoRow(t.fullName, state.userName)
            InfoRow(t.businessName, state.businessName)
            InfoRow(t.shopName, state.activeShop?.name ?: "—")
        }
        Spacer(Modifier.height(18.dp))
        MbButton(
            t.logout, { state.logout() }, Modifier.padding(horizontal = 16.dp),
            style = MbButtonStyle.Danger, icon = MbIcon.Logout, fullWidth = true,
        )
        Spacer(Modifier.height(30.dp))
      }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    val c = MbTheme.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = c.textMuted, style = MaterialTheme.typography.labelMedium)
        Text(value, color = c.textPrimary, style = MaterialTheme.typography.bodyMedium)
    }
}
