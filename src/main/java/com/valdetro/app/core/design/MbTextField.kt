/*
 * Wraps BasicTextField with a custom decoration, so the label, the bordered box, the optional icon
 * and the prefix are all drawn around the editable text. The caller owns the text: each keystroke
 * goes to onValueChange, and the field shows only the value passed back in. The colours and
 * spacing come from the theme.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Single-line text field with its [label] above the box. The label is drawn inside the field's
 * decoration, so it belongs to the field's own semantics node (a test finds the field by it).
 * A [password] field shows dots for its characters.
 */
@Composable
fun MbTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    leadingIcon: MbIcon? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    prefix: String? = null,
    password: Boolean = false,
) {
    val c = MbTheme.colors
    val shape = RoundedCornerShape(13.dp)
    // The field only shows the value passed in, so a caller that does not update it on
    // onValueChange will see typing have no effect.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = c.textPrimary, fontSize = 15.sp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        cursorBrush = SolidColor(c.primary),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        decorationBox = { field ->
            Column {
                Text(label, color = c.textSecondary, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(6.dp))
                // Styles the visible box that holds the icon, the prefix and the editable text.
                // The label sits outside it, above.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(c.surface, shape)
                        .border(1.dp, c.border, shape)
                        .padding(horizontal = MbSpacing.md.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (leadingIcon != null) {
                        MbIconView(leadingIcon, 16.dp, tint = c.textMuted)
                        Spacer(Modifier.width(MbSpacing.sm.dp))
                    }
                    // The prefix is drawn beside the text but is not part of the value. A caller
                    // that wants it in the stored text must add it itself.
                    if (prefix != null) {
                        Text(prefix, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.width(6.dp))
                    }
                    // The weight gives the editable text all the width left after the icon and
                    // prefix. The field() slot must be called exactly once in a decorationBox, or
                    // there is no place to type.
                    Box(Modifier.weight(1f)) { field() }
                }
            }
        },
    )
}
