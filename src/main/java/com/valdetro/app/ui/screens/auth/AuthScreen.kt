/*
 * Renders the signed-out screen as one scrolling form whose fields switch among four modes, all
 * kept in local remembered state. Inputs are checked only when a submit button is pressed.
 * Failures go into an error set that marks fields, and passing input goes to AppState methods for
 * login, registration, the reset request and the password reset. AppState in turn drives the
 * shared submit area through authLoading and authError. Below the form sit the demo entry and a
 * server address editor, and a Box layers the language and country pickers over everything when
 * their flags are set.
 */
package com.valdetro.app.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.CountryPickerOverlay
import com.valdetro.app.core.design.LanguagePickerOverlay
import com.valdetro.app.core.design.LanguagePill
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbPhoneField
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.util.Country
import com.valdetro.app.core.util.Phone

/**
 * Reset is entered only from the Forgot callback, after the backend answers the reset request; the
 * links switch to the other three.
 */
private enum class AuthMode { Login, Register, Forgot, Reset }

/** Sign-in, sign-up, forgot/reset password, the demo and the server address. */
@Composable
fun AuthScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // These values use remember, not rememberSaveable, so they last across recompositions but are
    // lost when the screen leaves composition or the activity is recreated. Switching modes keeps
    // them: Login and Forgot share identifier, and Login, Register and Reset share password.
    var mode by remember { mutableStateOf(AuthMode.Login) }
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var country by remember { mutableStateOf(Country.TZ) }
    var business by remember { mutableStateOf("") }
    var businessType by remember { mutableStateOf<String?>(null) }
    var token by remember { mutableStateOf("") }
    // Copied from state once, when first composed; later changes to apiBaseUrl reach the field
    // only through the save and reset buttons, which read it back.
    var server by remember { mutableStateOf(state.apiBaseUrl) }
    // Only the submit handlers fill this and only switchTo empties it, so a field stays marked
    // after the user corrects it until the next submit.
    var errors by remember { mutableStateOf(emptySet<AuthFieldError>()) }
    var pickingLang by remember { mutableStateOf(false) }
    var pickingCountry by remember { mutableStateOf(false) }

    // Clears only the local field errors; state.authError is untouched, so a backend message from
    // one mode still shows above the next mode's button.
    fun switchTo(next: AuthMode) { mode = next; errors = emptySet() }
    // A lambda, not a value, so it reads identifier and country when a submit runs. If
    // Phone.looksLikePhone accepts the input, it is formatted for the backend with the country
    // Phone.guessCountry finds, or the picked country when that is null. Anything else, such as an
    // email, is only trimmed.
    val identifierForBackend = {
        if (Phone.looksLikePhone(identifier)) Phone.forBackend(identifier, Phone.guessCountry(identifier) ?: country)
        else identifier.trim()
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(
            Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                LanguagePill(state.lang, { pickingLang = true }, tint = c.textPrimary, background = c.surface2)
            }
            Spacer(Modifier.height(16.dp))
            // Reset reuses the forgot title and swaps in the forgotSent subtitle.
            val (title, subtitle) = when (mode) {
                AuthMode.Login -> t.welcomeBack to t.loginSubtitle
                AuthMode.Register -> t.trustLine to t.trustSubtitle
                AuthMode.Forgot -> t.auth.forgotTitle to t.auth.forgotSub
                AuthMode.Reset -> t.auth.forgotTitle to t.auth.forgotSent
            }
            Text(title, color = c.textPrimary, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
            Text(subtitle, color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(20.dp))

            // Each branch calls Submit once, so the authError line appears once per mode.
            when (mode) {
                AuthMode.Login -> {
                    Field(identifier, { identifier = it }, t.phoneOrEmail, AuthFieldError.Identifier in errors, t.errPhoneOrEmail, t)
                    Field(password, { password = it }, t.password, AuthFieldError.Password in errors, t.errPasswordShort, t, secret = true)
                    Text(
                        t.forgotPassword,
                        color = c.primary,
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.clickable { switchTo(AuthMode.Forgot) }.padding(vertical = 8.dp),
                    )
                    // Login requires only a non-blank identifier and a non-empty password; the
                    // eight-character minimum applies on Register and Reset.
                    Submit(t.loginTitle, state) {
                        errors = buildSet {
                            if (identifier.isBlank()) add(AuthFieldError.Identifier)
                            if (password.isEmpty()) add(AuthFieldError.Password)
                        }
                        // The completion lambda is empty, so AppState decides what follows a
                        // successful login.
                        if (errors.isEmpty()) state.login(identifierForBackend(), password) {}
                    }
                    Link("${t.needAccount} ${t.registerTitle}") { switchTo(AuthMode.Register) }
                }
                AuthMode.Register -> {
                    Field(name, { name = it }, t.fullName, AuthFieldError.Name in errors, t.errNameShort, t)
                    // The nine-digit placeholder matches TZ's nationalLength of 9 and starts with
                    // 7, one of its mobilePrefixes.
                    MbPhoneField(
                        phone, { phone = it }, t.phoneLabel, country, { pickingCountry = true },
                        Modifier.fillMaxWidth().padding(bottom = 12.dp),
                        placeholder = "712345678",
                        error = if (AuthFieldError.Phone in errors) t.errPhoneInvalid else null,
                    )
                    Field(password, { password = it }, t.password, AuthFieldError.Password in errors, t.errPasswordShort, t, secret = true)
                    // Live feedback while typing; it never blocks submission, which checks only
                    // the length.
                    val strength = strengthOf(password)
                    if (strength != PwStrength.None) {
                        // The if excludes None, so else here means Strong.
                        val (label, tone) = when (strength) {
                            PwStrength.Weak -> t.auth.passwordStrengthWeak to c.danger
                            PwStrength.Good -> t.auth.passwordStrengthGood to c.warning
                            else -> t.auth.passwordStrengthStrong to c.success
                        }
                        Text(label, color = tone, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(bottom = 12.dp))
                    }
                    Field(business, { business = it }, t.businessName, AuthFieldError.Business in errors, t.errBusinessShort, t)
                    Text(t.businessType, color = c.textSecondary, style = MaterialTheme.typography.labelMedium)
                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The stored chip value is the localized label itself. After a language
                        // switch no chip matches businessType until one is tapped again, and
                        // register still receives the old label.
                        listOf(t.obCatFood, t.obCatCosmetics, t.obCatCloth, t.obCatHardware, t.obCatOther).forEach { type ->
                            val on = businessType == type
                            Text(
                                type,
                                color = if (on) c.onPrimary else c.textPrimary,
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.clip(RoundedCornerShape(10.dp))
                                    .background(if (on) c.primary else c.surface2)
                                    .clickable { businessType = type }
                                    .padding(horizontal = 8.dp, vertical = 6.dp),
                            )
                        }
                    }
                    Submit(t.createAccount, state) {
                        // All four checks run, so every failing field is marked at once. Example:
                        // name " A " trims to "A", length 1, and adds Name; a 7-character password
                        // adds Password. businessType may stay null.
                        errors = buildSet {
                            if (name.trim().length < 2) add(AuthFieldError.Name)
                            if (!Phone.isValid(phone, country)) add(AuthFieldError.Phone)
                            if (password.length < 8) add(AuthFieldError.Password)
                            if (business.trim().length < 2) add(AuthFieldError.Business)
                        }
                        if (errors.isEmpty()) {
                            // Unlike login, the phone is formatted with the picked country only,
                            // with no guessing.
                            state.register(name.trim(), Phone.forBackend(phone, country), password, business.trim(), businessType)
                        }
                    }
                    Link("${t.haveAccount} ${t.loginTitle}") { switchTo(AuthMode.Login) }
                }
                AuthMode.Forgot -> {
                    Field(identifier, { identifier = it }, t.phoneOrEmail, AuthFieldError.Identifier in errors, t.errPhoneOrEmail, t)
                    Submit(t.continueAction, state) {
                        errors = if (identifier.isBlank()) setOf(AuthFieldError.Identifier) else emptySet()
                        // The callback gets the token the backend may return; orEmpty leaves the
                        // token field blank when it is null, so the user can type it. Clearing
                        // password empties the new-password field, which shares this variable with
                        // login.
                        if (errors.isEmpty()) state.forgotPassword(identifierForBackend()) { sent ->
                            token = sent.orEmpty(); password = ""; switchTo(AuthMode.Reset)
                        }
                    }
                    Link(t.back) { switchTo(AuthMode.Login) }
                }
                AuthMode.Reset -> {
                    // Never marked wrong; a blank token only skips the call after the password
                    // check passes.
                    Field(token, { token = it }, t.auth.resetToken, false, "", t)
                    Field(password, { password = it }, t.auth.newPassword, AuthFieldError.Password in errors, t.errPasswordShort, t, secret = true)
                    Submit(t.save, state) {
                        errors = if (password.length < 8) setOf(AuthFieldError.Password) else emptySet()
                        // Success clears the password and returns to Login, where identifier still
                        // holds what was entered for Forgot.
                        if (errors.isEmpty() && token.isNotBlank()) state.resetPassword(token.trim(), password) {
                            password = ""; switchTo(AuthMode.Login)
                        }
                    }
                    Link(t.back) { switchTo(AuthMode.Login) }
                }
            }

            Spacer(Modifier.height(20.dp))
            // Disabled while an auth request runs, like the submit button.
            MbButton(t.tryDemo, { state.startDemo() }, Modifier.fillMaxWidth(), style = MbButtonStyle.Secondary, enabled = !state.authLoading)
            Text(t.tryDemoDesc, color = c.textMuted, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 4.dp))

            Spacer(Modifier.height(28.dp))
            Text(t.serverTitle, color = c.textPrimary, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            MbTextField(server, { server = it }, t.serverLabel, Modifier.fillMaxWidth(), keyboardType = KeyboardType.Uri)
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Reading apiBaseUrl back after setApiBase shows the value state kept rather than
                // the raw text typed.
                MbButton(t.save, {
                    state.setApiBase(server); server = state.apiBaseUrl; state.showSnack(t.serverSaved)
                }, Modifier.weight(1f), style = MbButtonStyle.Secondary)
                MbButton(t.serverReset, {
                    // An empty string is passed and the field is refilled from state, so it shows
                    // whatever address state now resolves to.
                    state.setApiBase(""); server = state.apiBaseUrl; state.showSnack(t.serverResetDone)
                }, Modifier.weight(1f), style = MbButtonStyle.Ghost)
            }
        }
        // Drawn after the Column inside the Box, so the overlays sit on top of the form.
        if (pickingLang) {
            LanguagePickerOverlay(
                current = state.lang, title = t.auth.languageTitle, subtitle = t.auth.languageSub, cancelLabel = t.cancel,
                onPick = { state.switchLang(it); pickingLang = false }, onDismiss = { pickingLang = false },
            )
        }
        if (pickingCountry) {
            // Picking changes only the local country; phone digits already typed stay and are
            // checked against the new country on the next submit.
            CountryPickerOverlay(
                current = country, title = t.auth.countryTitle, subtitle = t.auth.countrySub, cancelLabel = t.cancel,
                onPick = { country = it; pickingCountry = false }, onDismiss = { pickingCountry = false },
            )
        }
    }
}

@Composable
private fun Field(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    wrong: Boolean,
    error: String,
    t: Strings,
    secret: Boolean = false,
) {
    val c = MbTheme.colors
    // Kept per call site, so each password field has its own toggle, and the toggle resets when
    // its mode's branch leaves composition.
    var shown by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        MbTextField(
            value, onChange, label, Modifier.fillMaxWidth(),
            keyboardType = if (secret) KeyboardType.Password else KeyboardType.Text,
            password = secret && !shown,
        )
        if (secret) {
            Text(
                if (shown) t.auth.hidePassword else t.auth.showPassword,
                color = c.primary,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.clickable { shown = !shown }.padding(top = 4.dp),
            )
        }
        // Error text appears only when the caller passes wrong; the Reset token field passes false
        // and an empty message.
        if (wrong) Text(error, color = c.danger, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun Submit(label: String, state: AppState, onClick: () -> Unit) {
    // authError comes from AppState, so every mode shows the same message until state changes it.
    state.authError?.let {
        Text(it, color = MbTheme.colors.danger, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 8.dp))
    }
    // While authLoading is true the button shows the loading text and is disabled, so a second tap
    // can't send a duplicate request.
    MbButton(if (state.authLoading) state.t.loading else label, onClick, Modifier.fillMaxWidth(), enabled = !state.authLoading)
}

@Composable
private fun Link(text: String, onClick: () -> Unit) {
    Text(
        text,
        color = MbTheme.colors.primary,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = 12.dp),
    )
}

/** Weak below 8 characters; Strong from 12 with letters, digits and another sign; else Good. */
private fun strengthOf(pw: String): PwStrength = when {
    // Examples: "abc" is Weak; "abcd1234" is Good, 8 long with no sign; "abcd1234!xyz" is Strong,
    // 12 long with a letter, a digit and "!". "abcdefgh1234" stays Good because it has no sign,
    // and a space counts as a sign.
    pw.isEmpty() -> PwStrength.None
    pw.length < 8 -> PwStrength.Weak
    pw.length >= 12 && pw.any(Char::isLetter) && pw.any(Char::isDigit) && pw.any { !it.isLetterOrDigit() } -> PwStrength.Strong
    else -> PwStrength.Good
}
