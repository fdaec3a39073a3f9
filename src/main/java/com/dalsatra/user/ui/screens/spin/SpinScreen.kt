/*
 * Draws a spinning prize wheel from the view model's reward list and animates it to stop on
 * whatever slice a spin returns. The flow runs in a loop: the button clears the old outcome, sets
 * isSpinning and calls viewModel.spin(). The spinState flow then changes and the LaunchedEffect
 * reacts. On Success it animates the remembered Animatable, reveals the coins and calls resetSpin.
 * The Canvas reads the Animatable's value in its rotate modifier, so every animation frame redraws
 * the wheel at the new angle.
 */
package com.dalsatra.user.ui.screens.spin

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TaskViewModel
import kotlin.math.cos
import kotlin.math.sin

/**
 * Daily lucky spin screen — a canvas-drawn coloured wheel + rotation animation +
 * spin button. The wheel slices are rendered from the view model's wheel rewards
 * and the wheel rotates to land on the index of the spin result.
 */
@Composable
fun SpinScreen(
    navController: NavController,
    viewModel: TaskViewModel = hiltViewModel()
) {
    // Read directly rather than collected, so slice i, its colour and its label all follow this
    // list's order.
    val rewards = viewModel.wheelRewards
    val spinState by viewModel.spinState.collectAsState()
    val user by viewModel.user.collectAsState()

    // Rotation in degrees, starting at 0; it holds the last resting angle between spins.
    val spinAnim = remember { Animatable(0f) }
    // True from the button click until spinState turns into Success or Error, and it disables the
    // button meanwhile.
    var isSpinning by remember { mutableStateOf(false) }
    // Null hides the result banner, while 0 shows the "nothing this time" message rather than
    // hiding it.
    var result by remember { mutableStateOf<Long?>(null) }
    var errorMsg by remember { mutableStateOf("") }

    // With 8 rewards each slice is 360/8 = 45 degrees. An empty list falls back to 45 to avoid
    // dividing by zero, and then no slices are drawn.
    val sliceAngle = if (rewards.isNotEmpty()) 360f / rewards.size else 45f

    // When the result arrives, rotate so the wheel pointer stops on the won slice.
    LaunchedEffect(spinState) {
        // Keyed on spinState, so a new state value cancels any animation still running and
        // restarts this block. Loading and idle states fall into the empty else branch.
        when (val s = spinState) {
            is UiState.Success -> {
                val index = s.data.index
                // Slice 0 starts at -90 deg (top). Rotate so the centre of slice `index`
                // lands under the pointer, after 5 full turns.
                val target = 360f * 5 - (index * sliceAngle + sliceAngle / 2)
                // Worked example with 8 slices and index 2: target = 1800 - (90 + 22.5) = 1687.5,
                // which is 247.5 mod 360. Slice 2's centre sits at 22.5 degrees, so turning it
                // 247.5 clockwise puts it at 270, the top. Snapping the current value to within
                // one turn first keeps later spins moving. Without the snap, a second spin landing
                // on the same index would start at 1687.5 and barely move.
                spinAnim.snapTo(spinAnim.value % 360f)
                // animateTo suspends for about 2.6 s, so the lines below run only once the wheel
                // stops. If the effect is cancelled mid-animation, they are skipped.
                spinAnim.animateTo(target, animationSpec = tween(durationMillis = 2600))
                // The banner shows the coins from the result, not the value at rewards[index].
                result = s.data.coins
                isSpinning = false
                // Called only after the animation and the state updates, so the outcome is shown
                // before the view model is told to reset.
                viewModel.resetSpin()
            }
            is UiState.Error -> {
                // On error the wheel stays at its current angle and only the orange banner
                // appears.
                errorMsg = s.message
                isSpinning = false
                viewModel.resetSpin()
            }
            else -> {}
        }
    }

    // Slice colours cycle through this palette.
    val sliceColors = listOf(
        NeonViolet, NeonCyan, NeonGreen, NeonOrange,
        NeonPink, Color(0xFF3B82F6), Color(0xFFF59E0B), NeonViolet
    )

    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(BgDeep, BgDark)))
    ) {
        Column(
            Modifier.fillMaxSize().padding(24.dp).statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null, tint = TextPrimary) }
                Spacer(Modifier.weight(1f))
                // Live coin balance from the user flow, showing 0 while the user is null.
                Text("🪙 ${user?.coins ?: 0}", color = NeonCyan, fontWeight = FontWeight.Bold)
            }

            Text("Daily Lucky Spin", style = MaterialTheme.typography.headlineMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
            Text("One free spin every day — win coins!", style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))

            Spacer(Modifier.height(8.dp))

            // ── The canvas wheel with a fixed pointer ──
            Box(contentAlignment = Alignment.Center, modifier = Modifier.size(300.dp)) {
                val density = LocalDensity.current
                // The rotate modifier turns the whole canvas about its centre, so slices and
                // labels move together. The 280dp canvas inside the 300dp box leaves room for the
                // fixed pointer.
                Canvas(modifier = Modifier.size(280.dp).rotate(spinAnim.value)) {
                    // Taking the smaller dimension keeps the wheel circular even if the canvas is
                    // not square.
                    val radius = size.minDimension / 2f
                    val center = Offset(size.width / 2f, size.height / 2f)

                    // Draw coloured pie slices.
                    for (i in rewards.indices) {
                        // With no size or offset, drawArc fills the canvas. Angles run clockwise
                        // from 3 o'clock, so subtracting 90 makes slice 0 begin at the top.
                        // Colours repeat every 8 slices.
                        drawArc(
                            color = sliceColors[i % sliceColors.size],
                            startAngle = (i * sliceAngle) - 90f,
                            sweepAngle = sliceAngle,
                            useCenter = true
                        )
                    }
                    // Draw reward labels on each slice.
                    val textPx = with(density) { 17.sp.toPx() }
                    // A new Paint is built on every draw pass, with its text size taken from the
                    // density captured outside the DrawScope.
                    val paint = Paint().apply {
                        color = android.graphics.Color.WHITE
                        textSize = textPx
                        textAlign = Paint.Align.CENTER
                        isFakeBoldText = true
                        isAntiAlias = true
                    }
                    // Labels go through the platform canvas because they are drawn with an
                    // android.graphics.Paint.
                    val canvasNative = drawContext.canvas.nativeCanvas
                    for (i in rewards.indices) {
                        // The label sits at the middle of its slice, the same angle the target
                        // calculation in the effect aims at the pointer.
                        val angle = Math.toRadians(((i * sliceAngle) - 90f + sliceAngle / 2).toDouble())
                        // The label is placed at 64% of the radius, between the hub and the rim.
                        val dist = radius * 0.64f
                        val x = center.x + cos(angle).toFloat() * dist
                        // drawText's y is the baseline, so shifting it down by a third of the text
                        // size roughly centres the label on the point.
                        val y = center.y + sin(angle).toFloat() * dist + textPx / 3f
                        // A reward of 0 is labelled with a cross mark instead of the number.
                        canvasNative.drawText(if (rewards[i] == 0L) "✖" else "${rewards[i]}", x, y, paint)
                    }
                }
                // Center hub
                Box(
                    modifier = Modifier.size(54.dp).background(BgCard, RoundedCornerShape(27.dp)),
                    contentAlignment = Alignment.Center
                ) { Text("🎯", fontSize = 24.sp) }

                // Fixed top pointer (drawn above the wheel, not rotating)
                Box(modifier = Modifier.align(Alignment.TopCenter).offset(y = (-2).dp)) {
                    // The pointer is drawn outside the rotated Canvas, so it stays at the top
                    // while the wheel turns beneath it.
                    Text("🔻", fontSize = 30.sp)
                }
            }

            // ── Result / error message ──
            result?.let { won ->
                Surface(shape = RoundedCornerShape(14.dp), color = if (won > 0) NeonGreen.copy(alpha = 0.15f) else StatusLive.copy(alpha = 0.15f)) {
                    // A positive amount gets the green congratulations text, and zero or negative
                    // gets the StatusLive colour and a try-again message.
                    Text(
                        if (won > 0) "🎉 Congrats! You won +$won coins!" else "😅 Nothing this time — try again tomorrow!",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.titleMedium.copy(color = if (won > 0) NeonGreen else StatusLive, textAlign = TextAlign.Center)
                    )
                }
            }
            // An empty or blank message hides the banner, and each new spin clears it.
            if (errorMsg.isNotBlank()) {
                Surface(shape = RoundedCornerShape(12.dp), color = NeonOrange.copy(alpha = 0.12f)) {
                    Text(errorMsg, modifier = Modifier.padding(14.dp), style = MaterialTheme.typography.bodyMedium.copy(color = NeonOrange))
                }
            }

            Spacer(Modifier.weight(1f))

            // The click handler clears the previous result and error before spinning, so old
            // banners vanish at once. The button stays disabled while isSpinning is true, which
            // blocks repeat taps.
            GradientButton(
                text = if (isSpinning) "Spinning…" else "🎡 SPIN NOW",
                onClick = { errorMsg = ""; result = null; isSpinning = true; viewModel.spin() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSpinning,
                isLoading = isSpinning
            )
            Text("Your reward is added to your coins instantly.", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
            // Pads by the navigation bar height so the footer text is not hidden behind the system
            // bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}
