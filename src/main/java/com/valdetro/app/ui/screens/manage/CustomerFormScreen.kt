package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.layout.Column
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
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTopBar

@Composable
fun CustomerFormScreen(state: AppState) {
    val t = state.t
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            MbTopBar(t.addCustomer, onBack = { state.back() })
            Column(Modifier.padding(horizontal = 16.dp)) {
                MbTextField(name, { name = it }, t.fullName, leadingIcon = MbIcon.User)
                Spacer(Modifier.height(12.dp))
                MbTextField(phone, { phone = it }, t.phoneLabel, leadingIcon = MbIcon.Phone, keyboardType = KeyboardType.Phone)
                Spacer(Modifier.height(20.dp))
                MbButton(
                    t.save,
                    onClick = { state.addCustomer(name.trim(), phone.trim().ifBlank { null }, onDone = { state.back() }) },
                    enabled = name.isNotBlank(),
                    fullWidth = true,
                )
            }
        }
    }
}
