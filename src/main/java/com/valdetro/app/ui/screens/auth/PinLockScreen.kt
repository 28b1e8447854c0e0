/*
 * Lock screen that collects a four-digit PIN and hands it to the app state to unlock. The typed
 * PIN lives only in this composable's remembered state. The error line is driven by
 * state.pinError. The unlock attempt goes through state.unlock, whose Boolean result decides
 * whether the field is cleared.
 */
package com.valdetro.app.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme

/** Shown over the main screens while the app is locked: four digits unlock it. */
@Composable
fun PinLockScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // Remembered across recompositions only; it never holds more than four digits because of the
    // filter on the field below.
    var pin by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().background(c.bg).systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MbIconView(MbIcon.Lock, 40.dp, tint = c.primary)
        Spacer(Modifier.height(16.dp))
        Text(t.unlockTitle, color = c.textPrimary, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
        Text(t.auth.enterPinSub, color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(24.dp))
        // Every edit is reduced to digits and cut to four, so pasting "12a345" leaves "1234" and a
        // fifth key press is simply dropped.
        MbTextField(
            pin,
            { pin = it.filter(Char::isDigit).take(4) },
            t.auth.enterPin,
            Modifier.fillMaxWidth(),
            keyboardType = KeyboardType.NumberPassword,
        )
        // The message follows state.pinError, not the local pin, so typing new digits does not
        // hide it; only the app state can turn it off.
        if (state.pinError) {
            Spacer(Modifier.height(8.dp))
            Text(t.auth.pinWrong, color = c.danger, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(16.dp))
        // The button stays disabled until exactly four digits are typed. A false result from
        // unlock empties the field for the next try, while a true result leaves it as it is.
        MbButton(t.auth.unlock, { if (!state.unlock(pin)) pin = "" }, Modifier.fillMaxWidth(), enabled = pin.length == 4)
    }
}
