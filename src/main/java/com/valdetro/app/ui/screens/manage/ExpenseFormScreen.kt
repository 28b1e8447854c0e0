package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar

@Composable
fun ExpenseFormScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    var name by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    var recurring by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            MbTopBar(t.addExpense, onBack = { state.back() })
            Column(Modifier.padding(horizontal = 16.dp)) {
                MbTextField(name, { name = it }, t.expenseName)
                Spacer(Modifier.height(12.dp))
                MbTextField(
                    amount, { amount = it.filter { ch -> ch.isDigit() || ch == '.' } },
                    t.amount, keyboardType = KeyboardType.Decimal, prefix = "TZS",
                )
                Spacer(Modifier.height(12.dp))
                MbTextField(category, { category = it }, t.expenseCategory, leadingIcon = MbIcon.Tag)
                Spacer(Modifier.height(12.dp))
                // The whole row toggles, label included.
                Row(
                    Modifier.toggleable(value = recurring, onValueChange = { recurring = it }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(t.expenseRecurring, Modifier.weight(1f), color = c.textPrimary, style = MaterialTheme.typography.titleMedium)
                    Switch(
                        checked = recurring, onCheckedChange = null,
                        colors = SwitchDefaults.colors(checkedTrackColor = c.primary),
                    )
                }
                Spacer(Modifier.height(20.dp))
                MbButton(
                    t.save,
                    onClick = {
                        // A blank category takes the model's default, OTHER.
                        state.addExpense(name.trim(), amount, category.trim().ifBlank { "OTHER" }, recurring, onDone = { state.back() })
                    },
                    enabled = name.isNotBlank() && amount.isNotBlank(),
                    fullWidth = true,
                )
            }
        }
    }
}
