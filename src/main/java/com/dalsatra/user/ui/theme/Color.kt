package com.dalsatra.user.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// ====================== Primary accent colors ======================
val NeonViolet      = Color(0xFF8B5CF6)   // Primary accent — violet
/**
 * Values are ARGB, so the leading FF byte makes these colors fully opaque.
 */
val NeonCyan        = Color(0xFF06B6D4)   // Secondary accent — cyan
val NeonOrange      = Color(0xFFFF6B35)   // Tertiary — orange
val NeonGreen       = Color(0xFF10B981)
val NeonPink        = Color(0xFFEC4899)


// ====================== Background colors ======================
val BgDeep          = Color(0xFF060611)
val BgDark          = Color(0xFF0D0D1A)   // Screen background
val BgCard          = Color(0xFF131326)   // Card surface
val BgElevated      = Color(0xFF1A1A30)   // Elevated card
val BgHighlight     = Color(0xFF21213A)

// ====================== Gradient colors ======================
val GradVioletStart = Color(0xFF4C1D95)
val GradVioletEnd   = Color(0xFF1E1B4B)
val GradCyanStart   = Color(0xFF0E7490)
val GradCyanEnd     = Color(0xFF0C4A6E)
val GradOrangeStart = Color(0xFFEA580C)
val GradOrangeEnd   = Color(0xFF9A3412)
val GradGoldStart   = Color(0xFFF59E0B)
val GradGoldEnd     = Color(0xFFD97706)

// ====================== Text colors ======================
val TextPrimary     = Color(0xFFF1F0FF)
val TextSecondary   = Color(0xFF9B99C0)
val TextMuted       = Color(0xFF4E4C72)
/**
 * Same value as BgDark, so text in this color matches the screen background when drawn on a bright
 * accent fill.
 */
val TextInverse     = Color(0xFF0D0D1A)

// ====================== Border / Divider ======================
val BorderColor     = Color(0xFF1F1F3A)
val DividerColor    = Color(0xFF18182E)

// ====================== Glow / Shadow colors ======================
val GlowViolet      = Color(0x338B5CF6)
/**
 * Alpha 0x33 is 51 of 255, about 20%, over the same cyan as NeonCyan. GlowViolet does the same for
 * NeonViolet.
 */
val GlowCyan        = Color(0x3306B6D4)

// ====================== Status colors ======================
val StatusUpcoming  = Color(0xFF3B82F6)
val StatusLive      = Color(0xFFEF4444)
val StatusEnded     = Color(0xFF6B7280)
val GoldColor       = Color(0xFFFFD700)
val SilverColor     = Color(0xFFC0C0C0)
val BronzeColor     = Color(0xFFCD7F32)

// ====================== Overlays ======================
val Overlay20       = Color(0x33000000)
/**
 * Alpha 0x80 is 128 of 255, about 50%. Overlay80 uses 0xCC, which is 204 of 255, or 80%.
 */
val Overlay50       = Color(0x80000000)
val Overlay80       = Color(0xCC000000)

// ====================== Naruto Shippuden Theme ======================
val ChakraOrange    = Color(0xFFFF7A00)   // Chakra energy
val ChakraOrangeDark= Color(0xFFC2410C)   // Chakra dark
val RasenganCyan    = Color(0xFF00E5FF)   // Rasengan cyan
val RasenganBlue    = Color(0xFF0284C7)   // Deep chakra
val SharinganRed    = Color(0xFFFF2A42)   // Sharingan red
val SageGold        = Color(0xFFFFD23F)   // Sage mode
val KonohaGreen     = Color(0xFF10B981)   // Konoha green
val KonohaBlack     = Color(0xFF0A0714)   // Shinobi night
val ShinobiDark     = Color(0xFF0E0A1A)   // Deep ninja
val ShinobiCard     = Color(0xFF17112A)   // Dark card
val ShinobiBorder   = Color(0xFF38235E)   // Ninja stealth border
/**
 * Alpha 0x66 is 102 of 255, 40%, so these glows are twice as opaque as GlowViolet and GlowCyan.
 */
val GlowChakra      = Color(0x66FF7A00)   // Chakra glow
val GlowRasengan    = Color(0x6600E5FF)   // Rasengan glow

// ====================== Accents named by screens ======================
val BulmaGolden     = Color(0xFFFFC107)   // Upcoming stat accent
val GpsRed          = Color(0xFFE53935)   // Live stat accent
val IndianSaffron   = Color(0xFFFF9933)   // Feedback accent
val WoodAccent      = Color(0xFF8D6E63)   // Community link rows
val WoodBg          = Color(0xFF1B130E)   // Dark wooden surface
val WoodRust        = Color(0xFFB7410E)   // Coins stat accent
val SportBlue       = Color(0xFF2563EB)
val KunaiGray       = Color(0xFF9CA3AF)
val NeonLime        = Color(0xFFA3E635)
val White10         = Color(0x1AFFFFFF)   // White at 10%

// ====================== Theme Locals ======================
val LocalAppTheme: ProvidableCompositionLocal<ThemeState> = staticCompositionLocalOf {
    // Readers with no provider above them get ThemeState's own defaults. Because this local is
    // static, a new provided value recomposes the whole provided subtree, not only its readers.
    ThemeState()
}
