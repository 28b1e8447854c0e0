package com.valdetro.app.core.i18n

/** String catalog for the language screen, password UX,
 *  onboarding wizard, forgot/reset password and app-lock PIN. */
data class AuthStrings(
    // Language screen
    val languageTitle: String, val languageSub: String,
    // Password UX
    val showPassword: String, val hidePassword: String,
    val passwordStrengthWeak: String, val passwordStrengthGood: String, val passwordStrengthStrong: String,
    // Forgot / reset password
    val forgotTitle: String, val forgotSub: String, val forgotSent: String,
    val resetToken: String, val newPassword: String, val resetDone: String,
    // Onboarding wizard
    val onbFeature1: String, val onbFeature2: String, val onbFeature3: String,
    val onbBusinessTitle: String, val onbBusinessSub: String,
    val onbBusinessField: String, val onbBusinessPlaceholder: String,
    val onbTypeTitle: String,
    val onbShopTitle: String, val onbShopSub: String,
    val onbShopField: String, val onbShopPlaceField: String, val onbShopPlacePlaceholder: String,
    val onbProductTitle: String, val onbProductSub: String,
    val onbProductField: String, val onbProductPlaceholder: String,
    val onbCoinsHint: String,
    // Country picker
    val countryTitle: String, val countrySub: String,
    val phoneInvalid: String,
    // App lock (PIN)
    val enterPin: String, val enterPinSub: String, val confirmPin: String,
    val pinMismatch: String, val pinWrong: String, val unlock: String,
    val appLock: String, val appLockSub: String, val appLockOn: String, val appLockOff: String,
    val pinSetDone: String, val pinRemoved: String, val lockNow: String,
    val currentPin: String, val changePin: String, val setPinTitle: String, val setPinSub: String,
)
