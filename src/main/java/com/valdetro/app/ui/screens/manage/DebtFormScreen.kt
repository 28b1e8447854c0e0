package com.valdetro.app.ui.screens.manage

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
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTopBar

@Composable
fun DebtFormScreen(state: AppState) {
    val t = state.t
    // OWE_ME: the person owes the user; I_OWE: the user owes the person.
    var type by remember { mutableStateOf("OWE_ME") }
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    // ISO yyyy-MM-dd, the form the debt lists compare as strings.
    var due by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            MbTopBar(t.addDebt, onBack = { state.back() })
            Column(Modifier.padding(horizontal = 16.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MbButton(
                        t.oweMe, onClick = { type = "OWE_ME" }, modifier = Modifier.weight(1f),
                        style = if (type == "OWE_ME") MbButtonStyle.Primary else MbButtonStyle.Secondary,
                    )
                    MbButton(
                        t.iOwe, onClick = { type = "I_OWE" }, modifier = Modifier.weight(1f),
                        style = if (type == "I_OWE") MbButtonStyle.Primary else MbButtonStyle.Secondary,
                    )
                }
                Spacer(Modifier.height(14.dp))
                MbTextField(name, { name = it }, t.addDebtName, leadingIcon = MbIcon.User)
                Spacer(Modifier.height(12.dp))
                MbTextField(phone, { phone = it }, t.phoneLabel, leadingIcon = MbIcon.Phone, keyboardType = KeyboardType.Phone)
                Spacer(Modifier.height(12.dp))
                MbTextField(
                    amount, { amount = it.filter { c -> c.isDigit() || c == '.' } },
                    t.amount, keyboardType = KeyboardType.Decimal, prefix = "TZS",
                )
                Spacer(Modifier.height(12.dp))
                MbTextField(due, { due = it }, t.dueDate, leadingIcon = MbIcon.Calendar)
                Spacer(Modifier.height(20.dp))
                MbButton(
                    t.save,
                    onClick = {
                        state.addDebt(type, name.trim(), phone.trim().ifBlank { null }, amount, due.trim().ifBlank { null }, onDone = { state.back() })
                    },
                    enabled = name.isNotBlank() && amount.isNotBlank(),
                    fullWidth = true,
                )
            }
        }
    }
}
