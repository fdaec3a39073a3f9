/*
 * Compose building blocks for the app's themed look: a press-scaling click modifier, animated
 * icons and an emblem, gradient buttons built on GradientButton, particle and touch-ring layers, a
 * loading backdrop, a brand intro and a divider. Motion comes either from infinite transitions or
 * from remembered Animatable values that Canvas and draw blocks read on every frame. Several
 * pieces pick colours or shapes from LocalAppTheme.current.isNaruto. The composables share no
 * state with one another; each keeps its own remembered animation.
 */
package com.dalsatra.user.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.IndianSaffron
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.SharinganRed
import com.dalsatra.user.ui.theme.ShinobiDark
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import kotlin.math.cos
import kotlin.math.sin

// ── Chakra Clickable ──────────────────────────────────────────────────────────
// A click that shrinks the element to pressedScale while it is held down.
fun Modifier.chakraClickable(
    enabled: Boolean = true,
    pressedScale: Float = 0.95f,
    onClick: () -> Unit
): Modifier = composed {
    // The remembered source stays the same across recompositions; clickable reports presses into
    // it and collectIsPressedAsState reads them back.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // While the element is held and enabled, the scale eases to pressedScale over 120 ms (0.95 by
    // default) and returns to 1 on release. A disabled element never shrinks.
    val scale by animateFloatAsState(if (pressed && enabled) pressedScale else 1f, tween(120), label = "chakraPress")
    Modifier
        .scale(scale)
        .clickable(interactionSource = interaction, indication = LocalIndication.current, enabled = enabled, onClick = onClick)
}

// ── Cyber Icon ────────────────────────────────────────────────────────────────
// An icon whose tint breathes while animate is on; the Naruto theme adds a soft chakra halo.
@Composable
fun CyberIcon(
    vector: ImageVector,
    tint: Color,
    size: Dp = 24.dp,
    isNaruto: Boolean = LocalAppTheme.current.isNaruto,
    animate: Boolean = true,
    modifier: Modifier = Modifier
) {
    // With animate off, no transition is created and glow stays at 1, so the tint is drawn
    // unchanged.
    val glow = if (animate) {
        // glow swings between 0.6 and 1, taking 1200 ms each way.
        rememberInfiniteTransition(label = "cyberIcon").animateFloat(
            initialValue = 0.6f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(1200), RepeatMode.Reverse), label = "cyberGlow"
        ).value
    } else 1f
    // The tint's own alpha is multiplied by glow, so an opaque tint dims to 0.6 at its low point.
    // The Naruto halo circle fills the icon's box at 0.15 × glow, which is 0.09 to 0.15 alpha,
    // behind the glyph.
    Icon(
        imageVector = vector,
        contentDescription = null,
        tint = tint.copy(alpha = tint.alpha * glow),
        modifier = modifier
            .size(size)
            .then(if (isNaruto) Modifier.drawBehind { drawCircle(tint.copy(alpha = 0.15f * glow)) } else Modifier)
    )
}

// ── Fiery Konoha Button ───────────────────────────────────────────────────────
// Naruto-theme primary action: the gradient button in fire colours, led by its icon.
@Composable
fun FieryKonohaButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String = "🍃",
    isEnabled: Boolean = true,
    isLoading: Boolean = false
) {
    // A blank icon leaves the text alone; otherwise the default gives "🍃 Login" for "Login".
    GradientButton(
        text = if (icon.isBlank()) text else "$icon $text",
        onClick = onClick,
        modifier = modifier,
        enabled = isEnabled,
        isLoading = isLoading,
        gradient = Brush.horizontalGradient(listOf(SharinganRed, ChakraOrange, SageGold))
    )
}

// ── Free Fire Ninja Button ────────────────────────────────────────────────────
// Red-to-orange action button with an optional small label above it.
@Composable
fun FreeFireNinjaButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fireLabel: String = "",
    enabled: Boolean = true,
    loading: Boolean = false
) {
    // The label and its 6 dp gap appear only for a non-blank fireLabel, and the button fills the
    // column's width.
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        if (fireLabel.isNotBlank()) {
            Text(fireLabel, style = MaterialTheme.typography.labelSmall.copy(color = ChakraOrange, fontWeight = FontWeight.Bold, letterSpacing = 1.sp))
            Spacer(Modifier.height(6.dp))
        }
        GradientButton(
            text = text,
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            isLoading = loading,
            gradient = Brush.horizontalGradient(listOf(SharinganRed, ChakraOrange))
        )
    }
}

// ── Konoha Shinobi Emblem ─────────────────────────────────────────────────────
// Leaf-village style emblem: a ring, an inner spiral and a leaf tip; animate turns it slowly.
@Composable
fun KonohaShinobiEmblem(
    size: Dp = 64.dp,
    color: Color = ChakraOrange,
    animate: Boolean = false,
    modifier: Modifier = Modifier
) {
    // One full turn takes 6000 ms at constant speed, then repeats from 0.
    val angle = if (animate) {
        rememberInfiniteTransition(label = "emblem").animateFloat(
            initialValue = 0f, targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(6000, easing = LinearEasing)), label = "emblemTurn"
        ).value
    } else 0f
    // rotate turns the whole drawing around the canvas centre, so the ring, spiral and tip move
    // together.
    Canvas(modifier = modifier.size(size).rotate(angle)) {
        // r is half the smaller side and the stroke is 10% of r. For 64 dp that is r = 32 dp and
        // stroke = 3.2 dp. The ring sits at 28.8 dp, so its outer edge at 30.4 dp stays inside the
        // canvas.
        val r = this.size.minDimension / 2f
        val stroke = r * 0.1f
        drawCircle(color, radius = r - stroke, style = Stroke(stroke))
        val spiral = Path()
        // The spiral has 61 points. The angle runs from 0 to 4π, two full turns, while the radius
        // grows linearly from 0 to 0.65 r. At step 30, t = 0.5, the angle is 2π and the point lies
        // 0.325 r straight right of centre.
        for (step in 0..60) {
            val t = step / 60f
            val a = t * 4f * Math.PI.toFloat()
            val rr = (r * 0.65f) * t
            val p = Offset(center.x + rr * cos(a), center.y + rr * sin(a))
            // Only the first point starts the path; every later one extends it with a straight
            // segment.
            if (step == 0) spiral.moveTo(p.x, p.y) else spiral.lineTo(p.x, p.y)
        }
        drawPath(spiral, color, style = Stroke(stroke * 0.8f))
        // A filled triangle between 0.55 r and 0.95 r along the upper-right diagonal (negative y
        // is up), so it points out past the ring.
        val tip = Path().apply {
            moveTo(center.x + r * 0.55f, center.y - r * 0.55f)
            lineTo(center.x + r * 0.95f, center.y - r * 0.95f)
            lineTo(center.x + r * 0.75f, center.y - r * 0.45f)
            close()
        }
        drawPath(tip, color)
    }
}

// ── Chakra Particle Vortex ────────────────────────────────────────────────────
// Full-size layer of particles orbiting the centre, alternating between the two colours.
@Composable
fun ChakraParticleVortexBackground(
    particleCount: Int = 30,
    color1: Color = ChakraOrange,
    color2: Color = RasenganCyan,
    modifier: Modifier = Modifier
) {
    // turn runs from 0 to 1 every 9000 ms at constant speed and jumps back to 0.
    val turn by rememberInfiniteTransition(label = "vortex").animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(9000, easing = LinearEasing)), label = "vortexTurn"
    )
    // With particleCount at 0 the loop body never runs and nothing is drawn.
    Canvas(modifier = modifier.fillMaxSize()) {
        val maxR = size.minDimension / 2f
        for (i in 0 until particleCount) {
            // Each particle keeps its own orbit radius and speed, spread by its index.
            val orbit = maxR * (0.2f + 0.7f * ((i * 37) % 100) / 100f)
            // Particles make 1, 2 or 3 laps per cycle, so neighbours drift apart.
            val speed = 1f + (i % 3)
            // i / particleCount spaces the starting angles evenly, 12° apart for 30 particles.
            // When turn wraps from 1 to 0, each angle shifts by a whole number of turns, so no
            // particle visibly jumps.
            val a = 2f * Math.PI.toFloat() * (i.toFloat() / particleCount + turn * speed)
            val p = Offset(center.x + orbit * cos(a), center.y + orbit * sin(a))
            val c = if (i % 2 == 0) color1 else color2
            // Each particle is a faint halo of 6 to 12 px with a brighter core of 2 to 5 px; both
            // sizes are raw pixels, not dp.
            drawCircle(c.copy(alpha = 0.25f), radius = 6f + (i % 4) * 2f, center = p)
            drawCircle(c.copy(alpha = 0.8f), radius = 2f + (i % 4), center = p)
        }
    }
}

// ── Chakra Touch Shockwave ────────────────────────────────────────────────────
// Wraps its content and draws an expanding ring where it is touched; the touch still reaches
// the content.
@Composable
fun ChakraTouchShockwaveLayer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The ring colour follows the theme: orange for Naruto, cyan otherwise.
    val color = if (LocalAppTheme.current.isNaruto) ChakraOrange else RasenganCyan
    var origin by remember { mutableStateOf(Offset.Zero) }
    var touches by remember { mutableIntStateOf(0) }
    // The animation starts at 1, which counts as idle: the ring is drawn only while the value is
    // below 1.
    val wave = remember { Animatable(1f) }
    // The effect is keyed on the touch count. Each new touch cancels the running wave and starts a
    // fresh one, and the initial count of 0 draws nothing.
    LaunchedEffect(touches) {
        if (touches > 0) {
            // Snapping to 0 first restarts the ring at the centre even if an earlier wave was
            // halfway out.
            wave.snapTo(0f)
            wave.animateTo(1f, tween(600))
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        // Read in the initial pass and never consumed, so children get every touch.
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        // Only a new press counts: pressed now but not in the previous event.
                        // Moves and releases are ignored, and of several simultaneous new presses
                        // only the first is used.
                        val down = event.changes.firstOrNull { it.pressed && !it.previousPressed }
                        if (down != null) { origin = down.position; touches++ }
                    }
                }
            }
            .drawWithContent {
                // The content is drawn first, so the ring lies on top of it.
                drawContent()
                // As the value goes from 0 to 1, the radius grows to 160 dp and the alpha falls
                // from 1 to 0. At 0.5 the ring is 80 dp wide in radius and half transparent.
                if (wave.value < 1f) {
                    drawCircle(
                        color.copy(alpha = 1f - wave.value),
                        radius = 160.dp.toPx() * wave.value,
                        center = origin,
                        style = Stroke(3.dp.toPx())
                    )
                }
            }
    ) { content() }
}

// ── Anime Battle Clash Background ─────────────────────────────────────────────
// Full-screen loader: two chakra orbs pulse against each other over a dark field, with the
// loading status and a progress bar at the bottom.
@Composable
fun AnimeBattleClashBackground(
    statusText: String,
    progress: Float,
    modifier: Modifier = Modifier
) {
    // pulse swings between 0.85 and 1.15, taking 700 ms each way.
    val pulse by rememberInfiniteTransition(label = "clash").animateFloat(
        initialValue = 0.85f, targetValue = 1.15f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "clashPulse"
    )
    Box(modifier = modifier.fillMaxSize().background(ShinobiDark)) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The orb base radius is 22% of the smaller side. The orbs sit at 28% and 72% of the
            // width and at 42% of the height.
            val r = size.minDimension * 0.22f
            val left = Offset(size.width * 0.28f, size.height * 0.42f)
            val right = Offset(size.width * 0.72f, size.height * 0.42f)
            drawCircle(Brush.radialGradient(listOf(ChakraOrange, Color.Transparent), left, r * pulse), r * pulse, left)
            // The right orb uses 2 − pulse, so it shrinks as the left one grows: at pulse 1.15 the
            // left orb is 1.15 r and the right one 0.85 r. Each gradient radius equals its
            // circle's radius, so the colour fades to transparent at the edge.
            drawCircle(Brush.radialGradient(listOf(RasenganCyan, Color.Transparent), right, r * (2f - pulse)), r * (2f - pulse), right)
            val mid = Offset(size.width / 2f, size.height * 0.42f)
            // The white flash midway between the orbs is half the base size and grows with the
            // left orb.
            drawCircle(Brush.radialGradient(listOf(Color.White, Color.Transparent), mid, r * 0.5f * pulse), r * 0.5f * pulse, mid)
        }
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 28.dp, vertical = 36.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(statusText, style = MaterialTheme.typography.labelMedium, color = ChakraOrange)
            Spacer(Modifier.height(8.dp))
            // progress is read through a lambda, so a changed value is picked up when the bar
            // draws.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth(),
                color = ChakraOrange,
                trackColor = Color.White.copy(alpha = 0.1f)
            )
        }
    }
}

// ── Collab Logo Intro ─────────────────────────────────────────────────────────
// Brand reveal: the name fades and grows in, then the collab line follows.
@Composable
fun CollabLogoIntroSequence(modifier: Modifier = Modifier) {
    // Both values start at 0, so the name and the line are invisible on first frame.
    val logo = remember { Animatable(0f) }
    val line = remember { Animatable(0f) }
    // animateTo suspends until it finishes, so the collab line starts only after the name's 700
    // ms. With the Unit key the sequence runs once each time the intro enters composition.
    LaunchedEffect(Unit) {
        logo.animateTo(1f, tween(700))
        line.animateTo(1f, tween(500))
    }
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The name fades from 0 to 1 alpha while growing from 0.8 to full scale.
        Text(
            "DALSATRA",
            modifier = Modifier.alpha(logo.value).scale(0.8f + 0.2f * logo.value),
            style = MaterialTheme.typography.displayMedium.copy(color = TextPrimary, fontWeight = FontWeight.Black, letterSpacing = 4.sp)
        )
        Text(
            "⚡ FF × NARUTO",
            modifier = Modifier.alpha(line.value),
            style = MaterialTheme.typography.titleMedium.copy(color = ChakraOrange, fontWeight = FontWeight.Bold, letterSpacing = 2.sp),
            textAlign = TextAlign.Center
        )
    }
}

// ── Indian Classic Decorations ────────────────────────────────────────────────
object IndianClassicDecorations {
    // A saffron line on each side of a namaste mark.
    @Composable
    fun NamasteDivider(modifier: Modifier = Modifier) {
        // The two weighted lines split the width left over after the emoji equally.
        Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Each gradient is saffron next to the emoji and fades to transparent toward the outer
            // edge.
            Box(Modifier.weight(1f).height(1.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, IndianSaffron))))
            Text("🙏", modifier = Modifier.padding(horizontal = 10.dp), fontSize = 16.sp, color = TextSecondary)
            Box(Modifier.weight(1f).height(1.dp).background(Brush.horizontalGradient(listOf(IndianSaffron, Color.Transparent))))
        }
    }
}
