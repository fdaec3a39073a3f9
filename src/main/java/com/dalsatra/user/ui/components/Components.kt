/*
 * Shared Compose building blocks for the app's screens: badges, buttons, cards, status labels, a
 * bottom navigation bar, a top bar, full-screen overlays and a loading placeholder. Many of them
 * read LocalAppTheme.current and branch on isNaruto. That branch picks orange accents, cut-corner
 * shapes and the theme's own card and border colours, and the other branch picks violet accents,
 * rounded shapes and fixed colour constants. Some components build on others: SectionCard wraps
 * GlassCard, and BannedOverlay reuses GradientButton with its own red gradient. DalsatraBottomBar
 * is the only one tied to navigation; it reads the NavController's back stack to mark the selected
 * tab and navigates when another tab is tapped. Apart from animation values that Compose
 * remembers, the components keep no state.
 */
package com.dalsatra.user.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState

import com.dalsatra.user.ui.navigation.BottomNavItem
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.BgHighlight
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.Overlay80
import com.dalsatra.user.ui.theme.StatusEnded
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.StatusUpcoming

// ── CreatorBadge ──────────────────────────────────────────────────────────────
// Violet/pink verified seal; with showLabel it becomes a pill reading "CREATOR".
@Composable
fun CreatorBadge(
    modifier: Modifier = Modifier,
    size: Dp = 18.dp,
    showLabel: Boolean = false
) {
    // grad fills the whole pill in label mode and only the inner circle in icon-only mode.
    val grad = Brush.horizontalGradient(listOf(NeonViolet, NeonPink))
    // Two equal violet stops give a flat fill. In icon-only mode the Row is exactly as large as
    // the inner circle, so the circle's gradient paints over this background.
    val bgBrush = if (showLabel) grad
        else Brush.horizontalGradient(listOf(NeonViolet, NeonViolet))

    // RoundedCornerShape(50) means 50 percent corners, which gives a circle for square content and
    // a pill for wider label content. Padding is added only in label mode, so the icon-only badge
    // measures exactly `size` on each side.
    Row(
        modifier = modifier
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
            .background(bgBrush)
            .then(if (showLabel) Modifier.padding(horizontal = 8.dp, vertical = 3.dp) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        // Only in icon-only mode does this Box get a fixed size and its own gradient circle; in
        // label mode it just wraps the icon.
        Box(
            modifier = if (!showLabel) Modifier.size(size)
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
                .background(grad) else Modifier,
            contentAlignment = Alignment.Center
        ) {
            // In icon-only mode the seal takes 72 percent of the badge, so the default 18.dp gives
            // about 12.96 dp and leaves a margin of gradient around it. In label mode it is a
            // fixed 14.dp whatever `size` is.
            Icon(
                Icons.Rounded.Verified,
                contentDescription = "Creator",
                modifier = Modifier.size(if (showLabel) 14.dp else size * 0.72f),
                tint = Color.White
            )
        }
        // In label mode the text sits 3.dp to the right of the icon because of the Row's spacedBy
        // arrangement.
        if (showLabel) {
            Text(
                "CREATOR",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = Color.White, fontWeight = FontWeight.Black, letterSpacing = 1.sp
                )
            )
        }
    }
}

// ── Gradient Button ────────────────────────────────────────────────────────────
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    gradient: Brush? = null
) {
    val theme = LocalAppTheme.current
    // A gradient passed by the caller always wins; only when it is null does the theme choose the
    // two default stops.
    val effectiveGradient = gradient ?: Brush.horizontalGradient(
        if (theme.isNaruto) listOf(ChakraOrange, Color(0xFFE65100)) else listOf(NeonViolet, Color(0xFF4F46E5))
    )
    // glowColor is used only as the shadow's spotColor, so it tints the glow under the button and
    // not its fill.
    val glowColor = if (theme.isNaruto) ChakraOrange else NeonViolet
    // CutCornerShape cuts only the top-start and bottom-end corners and leaves the other two
    // square. The same shape feeds shadow, clip and background, so glow, fill and ripple all
    // follow one outline.
    val btnShape = if (theme.isNaruto) androidx.compose.foundation.shape.CutCornerShape(topStart = 10.dp, bottomEnd = 10.dp) else RoundedCornerShape(14.dp)
    // The button shrinks to 98 percent over 150 ms when it is disabled or loading. For example,
    // setting isLoading to true on an enabled button animates scale from 1 to 0.98 and back once
    // loading ends.
    val scale by animateFloatAsState(if (enabled && !isLoading) 1f else 0.98f, tween(150), label = "scale")
    // The shadow comes before clip so the glow can extend outside the clipped outline, and
    // clickable comes after clip so its ripple stays inside the shape. While loading, an enabled
    // button keeps its gradient and glow but ignores taps.
    Box(
        modifier = modifier
            .scale(scale)
            .height(52.dp)
            .shadow(if (enabled) 10.dp else 0.dp, btnShape, spotColor = glowColor)
            .clip(btnShape)
            .background(if (enabled) effectiveGradient else Brush.horizontalGradient(listOf(BgElevated, BgHighlight)))
            .clickable(enabled = enabled && !isLoading, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The spinner replaces the text while loading; the fixed 52.dp height keeps the button
        // from changing size when the content swaps.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = TextPrimary, strokeWidth = 2.dp)
        } else {
            // The text goes muted only when disabled. A loading button never shows text, so
            // isLoading does not affect this colour.
            Text(text, style = MaterialTheme.typography.titleMedium.copy(
                color = if (enabled) TextPrimary else TextMuted, fontWeight = FontWeight.Bold))
        }
    }
}

// ── Outlined Neon Button ───────────────────────────────────────────────────────
@Composable
fun OutlinedNeonButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color? = null
) {
    val theme = LocalAppTheme.current
    // A caller colour overrides the theme accent; the chosen colour then drives the text, the
    // content colour and the 1.5.dp border together.
    val effectiveColor = color ?: if (theme.isNaruto) ChakraOrange else NeonViolet
    // Same cut-corner or 14.dp rounded shape as GradientButton, so the two buttons line up when
    // placed side by side.
    val btnShape = if (theme.isNaruto) androidx.compose.foundation.shape.CutCornerShape(topStart = 10.dp, bottomEnd = 10.dp) else RoundedCornerShape(14.dp)
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        shape = btnShape,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = effectiveColor
        ),
        border = BorderStroke(1.5.dp, effectiveColor)
    ) {
        // The colour is also set on the text style directly, so the label uses effectiveColor
        // regardless of the text colour the button content inherits.
        Text(text, style = MaterialTheme.typography.titleMedium.copy(
            color = effectiveColor, fontWeight = FontWeight.Bold))
    }
}

// ── Glass Card ─────────────────────────────────────────────────────────────────
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    val theme = LocalAppTheme.current
    // The Naruto theme cuts two opposite corners by 16.dp; otherwise every corner is rounded by
    // 20.dp.
    val cardShape = if (theme.isNaruto) androidx.compose.foundation.shape.CutCornerShape(topStart = 16.dp, bottomEnd = 16.dp) else RoundedCornerShape(20.dp)
    // Only the Naruto theme reads colours from the theme object. Otherwise the card uses the fixed
    // BgCard and violet constants.
    val cardBg = if (theme.isNaruto) theme.card else BgCard
    // The non-Naruto border is violet at 14 percent alpha, a faint outline over the BgCard fill.
    val cardBorder = if (theme.isNaruto) theme.border else NeonViolet.copy(alpha = 0.14f)
    // The glow is stronger in the violet branch, at 0.6 alpha against 0.35 for orange.
    val cardGlow = if (theme.isNaruto) ChakraOrange.copy(alpha = 0.35f) else NeonViolet.copy(alpha = 0.6f)
    // The order is shadow, then clip, then background, then border, so the glow lies outside the
    // shape while the fill and the 1.dp border are drawn on the clipped outline.
    Box(
        modifier = modifier
            .shadow(10.dp, cardShape, spotColor = cardGlow)
            .clip(cardShape)
            .background(cardBg)
            .border(1.dp, cardBorder, cardShape),
        contentAlignment = Alignment.TopStart
    ) {
        // Content runs in a ColumnScope with 16.dp padding on every side, so callers' children
        // stack vertically inside the card.
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}

// ── Section Card ───────────────────────────────────────────────────────────────
// A glass card headed by its title.
@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    GlassCard(modifier = modifier) {
        // The title style is fixed here, and the 10.dp spacer below it separates the heading from
        // the caller's content.
        Text(title, style = MaterialTheme.typography.titleMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
        Spacer(Modifier.height(10.dp))
        content()
    }
}

// ── Status Badge ───────────────────────────────────────────────────────────────
@Composable
fun StatusBadge(status: String) {
    // The status is lower-cased only for matching, so "ONGOING" and "Ongoing" both show LIVE. Any
    // other value keeps its original text and the ended colour; for example "Paused" is shown as
    // "Paused" in StatusEnded.
    val (color, label) = when (status.lowercase()) {
        "ongoing"  -> StatusLive     to "🔴 LIVE"
        "upcoming" -> StatusUpcoming to "⏳ Upcoming"
        "completed"-> StatusEnded    to "✅ Ended"
        "cancelled"-> StatusEnded    to "❌ Cancelled"
        else       -> StatusEnded    to status
    }
    // One colour yields the 15 percent fill, the 40 percent border and the full-strength text.
    // Border and surface share the 6.dp shape, so their corners match.
    Surface(
        modifier = Modifier.border(1.dp, color.copy(alpha = 0.4f), RoundedCornerShape(6.dp)),
        shape = RoundedCornerShape(6.dp),
        color = color.copy(alpha = 0.15f)
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall.copy(color = color, fontWeight = FontWeight.Bold)
        )
    }
}

// ── Stat Chip ──────────────────────────────────────────────────────────────────
@Composable
fun StatChip(label: String, value: String, color: Color = NeonViolet) {
    // The value is shown above the label, larger and in the accent colour, and both are centred in
    // a column as wide as the longer one.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleMedium.copy(color = color, fontWeight = FontWeight.ExtraBold))
        Text(label, style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
    }
}

// ── Bottom Nav Bar ─────────────────────────────────────────────────────────────
@Composable
fun DalsatraBottomBar(navController: NavController) {
    val theme = LocalAppTheme.current
    // currentBackStackEntryAsState recomposes the bar whenever the back stack changes. The route
    // is null before any destination exists, and then no tab is selected.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // The bar uses the same colour choice as GlassCard, falling back to the fixed BgCard and
    // BorderColor outside the Naruto theme.
    val barBg = if (theme.isNaruto) theme.card else BgCard
    val barBorder = if (theme.isNaruto) theme.border else BorderColor
    val activeColor = if (theme.isNaruto) ChakraOrange else NeonViolet

    NavigationBar(
        containerColor = barBg,
        tonalElevation = 0.dp,
        modifier = Modifier.border(
            width = Dp.Hairline,
            color = barBorder,
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
        )
    ) {
        // A tab is selected only when the destination's route string equals item.route exactly. In
        // the Naruto theme the known routes are renamed and any other route keeps item.label.
        BottomNavItem.items.forEach { item ->
            val selected = currentRoute == item.route
            // Naruto labels
            val label = if (theme.isNaruto) when (item.route) {
                "home" -> "Arena"
                "my_tournaments" -> "Battles"
                "wallet" -> "Treasury"
                "tasks" -> "Missions"
                "profile" -> "Shinobi"
                else -> item.label
            } else item.label
            // The icon springs to 1.15 times its size when selected, so its 24 dp grows to 27.6
            // dp. The same label text serves as the icon's content description.
            NavigationBarItem(
                selected = selected,
                onClick = {
                    if (!selected) {
                        // Navigation happens only when the tapped tab is not already selected, so
                        // tapping the current tab does nothing.
                        navController.navigate(item.route) {
                            // Popping back to the graph's start destination keeps the back stack
                            // shallow while switching tabs, and saveState stores the state of the
                            // screens being popped.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            // launchSingleTop keeps a second copy of the same destination from
                            // being pushed on top of the stack.
                            launchSingleTop = true
                            // restoreState brings back the state saved by popUpTo when the user
                            // returns to a tab they visited before.
                            restoreState = true
                        }
                    }
                },
                icon = {
                    val scale by animateFloatAsState(
                        targetValue = if (selected) 1.15f else 1f,
                        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
                        label = "iconScale"
                    )
                    Icon(
                        imageVector = item.icon,
                        contentDescription = label,
                        tint = if (selected) activeColor else TextMuted,
                        modifier = Modifier.size((24 * scale).dp)
                    )
                },
                label = {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = if (selected) activeColor else TextMuted)
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor       = activeColor.copy(alpha = 0.15f)
                )
            )
        }
    }
}

// ── Loading Overlay ────────────────────────────────────────────────────────────
@Composable
fun LoadingOverlay() {
    val theme = LocalAppTheme.current
    // The overlay fills its parent with Overlay80, so it covers whatever it is drawn on top of;
    // callers choose where it is placed.
    Box(
        modifier = Modifier.fillMaxSize().background(Overlay80),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Only the spinner colour follows the theme; the message text is fixed.
            CircularProgressIndicator(color = if (theme.isNaruto) ChakraOrange else NeonViolet, strokeWidth = 3.dp)
            Text("Please wait...", style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
        }
    }
}

// ── Section Header ─────────────────────────────────────────────────────────────
@Composable
fun SectionHeader(title: String, actionText: String = "", onAction: () -> Unit = {}) {
    val theme = LocalAppTheme.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        // The action link is drawn only when actionText is non-empty, so with the default
        // arguments onAction is never reachable.
        if (actionText.isNotEmpty()) {
            Text(
                text = actionText,
                style = MaterialTheme.typography.labelMedium.copy(
                    color = if (theme.isNaruto) ChakraOrange else NeonViolet),
                modifier = Modifier.clickable(onClick = onAction)
            )
        }
    }
}

// ── Empty State ────────────────────────────────────────────────────────────────
@Composable
fun EmptyState(emoji: String, title: String, subtitle: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, and full width plus 40.dp padding are then added on
    // top of it.
    Column(
        modifier = modifier.fillMaxWidth().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The emoji is sized by fontSize alone, at 48.sp, with no theme typography.
        Text(emoji, fontSize = 48.sp)
        Text(title, style = MaterialTheme.typography.titleLarge.copy(
            color = TextPrimary, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center))
        Text(subtitle, style = MaterialTheme.typography.bodyMedium.copy(
            color = TextSecondary, textAlign = TextAlign.Center))
    }
}

// ── Top App Bar ────────────────────────────────────────────────────────────────
@Composable
fun DalsatraTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    val theme = LocalAppTheme.current
    // The background is drawn before statusBarsPadding, so the gradient also fills the status bar
    // area. The 56.dp height applies inside that padding, making the bar's total height the status
    // bar inset plus 56.dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (theme.isNaruto) Brush.verticalGradient(listOf(theme.card, theme.background))
                else Brush.verticalGradient(listOf(BgDeep, BgDark))
            )
            .statusBarsPadding()
            .height(56.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The back arrow appears only when onBack is given; passing null hides it.
        if (onBack != null) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 4.dp)
            ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        }
        // The title is centred on the whole bar, independent of the back button and the actions.
        Text(text = title,
            modifier = Modifier.align(Alignment.Center),
            style = MaterialTheme.typography.headlineSmall)
        // Caller actions are placed in a Row aligned to the bar's end, with 4.dp of end padding to
        // match the back button's start padding.
        Row(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 4.dp),
            verticalAlignment = Alignment.Top,
            content = actions
        )
    }
}

// ── Account Banned Overlay ──────────────────────────────────────────────────────
@Composable
fun BannedOverlay(onExit: () -> Unit, reason: String = "") {
    // This overlay uses fixed colours and ignores the theme, so it looks the same in both themes.
    Box(
        modifier = Modifier.fillMaxSize().background(
            Brush.verticalGradient(listOf(BgDeep, BgDark))
        ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("🚫", fontSize = 64.sp)
            Text("Account Suspended", style = MaterialTheme.typography.headlineMedium.copy(
                color = StatusLive, fontWeight = FontWeight.Bold))
            Text("Your account has been banned by the admin. If you think this is a mistake, please contact support.",
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = TextSecondary, textAlign = TextAlign.Center))
            // A reason made only of whitespace counts as blank, so no empty Reason box is shown.
            if (reason.isNotBlank()) {
                Surface(shape = RoundedCornerShape(12.dp),
                    color = StatusLive.copy(alpha = 0.1f)) {
                    Text("Reason: $reason",
                        modifier = Modifier.padding(14.dp),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = StatusLive, textAlign = TextAlign.Center))
                }
            }
            Spacer(Modifier.height(8.dp))
            // Passing a gradient replaces the theme's default, but GradientButton still picks its
            // shape and glow colour from the theme.
            GradientButton(
                text = "Exit App",
                onClick = onExit,
                modifier = Modifier.fillMaxWidth(),
                gradient = Brush.horizontalGradient(listOf(StatusLive, Color(0xFFB91C1C)))
            )
        }
    }
}

// ── Shimmer Card ───────────────────────────────────────────────────────────────
// Placeholder card whose highlight sweeps horizontally while content loads.
@Composable
fun ShimmerCard(modifier: Modifier = Modifier) {
    // The shimmer value runs linearly from 0 to 1 over 1200 ms. With infiniteRepeatable's default
    // restart mode it then jumps back to 0 instead of reversing.
    val shimmer by rememberInfiniteTransition(label = "shimmer").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing)),
        label = "shimmer"
    )
    // The gradient offsets are in pixels, not dp. The 500 px highlight band sweeps from x 0–500 to
    // x 1000–1500. Outside the band the default clamp tile mode fills with BgCard, so only that
    // band shows the lighter BgHighlight. At shimmer 0.5, for example, the band spans 500–1000 px.
    val brush = Brush.linearGradient(
        listOf(BgCard, BgHighlight, BgCard),
        start = Offset(shimmer * 1000f, 0f),
        end = Offset(shimmer * 1000f + 500f, 0f)
    )
    // The clip comes before background so the moving gradient is drawn inside the 20.dp rounded
    // corners. The card has a fixed 180.dp height, and its width fills the parent.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(brush)
            .height(180.dp)
            .fillMaxWidth()
    )
}
