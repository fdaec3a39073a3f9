/*
 * Builds the app's Material 3 theme from one of two dark color schemes and publishes a matching
 * ThemeState through LocalAppTheme. DalsatraTheme picks the scheme from a theme-name string, sets
 * the system bars after composition, then wraps content in MaterialTheme inside a
 * CompositionLocalProvider. Descendants can then read both MaterialTheme.colorScheme and
 * LocalAppTheme.current. Both schemes are built once, when the file loads, and are shared by every
 * call.
 */
package com.dalsatra.user.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Used for any appTheme other than "naruto". Roles not passed here keep darkColorScheme's
 * defaults.
 */
private val DalsatraDarkColorScheme: ColorScheme = darkColorScheme(
    // Primary — violet neon
    primary             = NeonViolet,
    onPrimary           = TextPrimary,
    primaryContainer    = GradVioletStart,
    onPrimaryContainer  = TextPrimary,

    // Secondary — cyan
    secondary           = NeonCyan,
    onSecondary         = TextInverse,
    secondaryContainer  = GradCyanStart,
    onSecondaryContainer = TextPrimary,

    // Tertiary — orange
    tertiary            = NeonOrange,
    onTertiary          = TextInverse,

    // Background
    background          = BgDark,
    onBackground        = TextPrimary,

    // Surface
    surface             = BgCard,
    onSurface           = TextPrimary,
    surfaceVariant      = BgElevated,
    onSurfaceVariant    = TextSecondary,

    // Error
    error               = StatusLive,
    onError             = TextPrimary,

    // Outline
    outline             = BorderColor,
    outlineVariant      = DividerColor,
    scrim               = Overlay80,
)

/**
 * Chosen when appTheme matches "naruto". Tertiary and error share SharinganRed, so error states
 * and tertiary accents look the same under this scheme.
 */
private val NarutoDarkColorScheme: ColorScheme = darkColorScheme(
    // Primary — Chakra Orange
    primary             = ChakraOrange,
    onPrimary           = TextPrimary,
    primaryContainer    = ChakraOrangeDark,
    onPrimaryContainer  = TextPrimary,

    // Secondary — Rasengan Cyan
    secondary           = RasenganCyan,
    onSecondary         = TextInverse,
    secondaryContainer  = RasenganBlue,
    onSecondaryContainer = TextPrimary,

    // Tertiary — Sharingan Red
    tertiary            = SharinganRed,
    onTertiary          = TextInverse,

    // Background — Shinobi Night
    background          = ShinobiDark,
    onBackground        = TextPrimary,

    // Surface — Ninja cards
    surface             = ShinobiCard,
    onSurface           = TextPrimary,
    surfaceVariant      = Color(0xFF22173E),
    onSurfaceVariant    = TextSecondary,

    // Error
    error               = SharinganRed,
    onError             = TextPrimary,

    // Outline — stealth
    outline             = ShinobiBorder,
    outlineVariant      = DividerColor,
    scrim               = Overlay80,
)

/**
 * Called with no arguments, it renders the orange Naruto scheme.
 */
@Composable
fun DalsatraTheme(
    appTheme: String = "naruto",
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // The controller is remembered, so it stays the same across recompositions.
    val systemUiController = rememberSystemUiController()
    // The match ignores case. Any other string, including an empty one, selects the violet Dalsatra
    // theme.
    val isNaruto = appTheme.equals("naruto", ignoreCase = true)

    // These values repeat the picks in NarutoDarkColorScheme, and the else branch repeats
    // DalsatraDarkColorScheme. Changing a scheme without its ThemeState lets the two sources
    // disagree.
    val currentThemeState = if (isNaruto) {
        // The glow here, GlowChakra, has alpha 0x66, about 40% opacity, while GlowViolet in the
        // other branch has 0x33, about 20%.
        ThemeState(
            isNaruto = true,
            primary = ChakraOrange,
            secondary = RasenganCyan,
            accent = SharinganRed,
            gold = SageGold,
            background = ShinobiDark,
            card = ShinobiCard,
            border = ShinobiBorder,
            glow = GlowChakra
        )
    } else {
        ThemeState(
            isNaruto = false,
            primary = NeonViolet,
            secondary = NeonCyan,
            accent = NeonOrange,
            gold = GoldColor,
            background = BgDark,
            card = BgCard,
            border = BorderColor,
            glow = GlowViolet
        )
    }

    // SideEffect runs after every successful composition, so the bars are set to transparent with
    // light icons each time. Both schemes have dark backgrounds, so light icons suit either one.
    SideEffect {
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = false
        )
    }
    
    // The provider must enclose MaterialTheme and content, or readers get the default ThemeState()
    // from LocalAppTheme's factory. Because the local is static, a new value recomposes the whole
    // subtree, not only its readers.
    CompositionLocalProvider(LocalAppTheme provides currentThemeState) {
        // Shapes are not passed, so MaterialTheme's default shapes apply.
        MaterialTheme(
            colorScheme = if (isNaruto) NarutoDarkColorScheme else DalsatraDarkColorScheme,
            typography  = DalsatraTypography,
            content     = content
        )
    }
}
