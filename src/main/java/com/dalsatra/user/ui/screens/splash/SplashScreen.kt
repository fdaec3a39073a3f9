/*
 * Shows the launch screen, gives remote config a short time to arrive, checks a minimum-version
 * requirement and then sends the user to onboarding, login or home. A single LaunchedEffect drives
 * the whole sequence. It writes to remembered state (visible, showBattleClash, loadingProgress,
 * loadingStatusText), and the layout below reads that state, so each assignment in the coroutine
 * recomposes the screen. The theme flag picks one of two layouts: a layered Naruto-styled splash
 * that crossfades into a battle-clash loader, or plain art with a spinning ring. Each navigation
 * pops the Splash route inclusively, so the splash leaves the back stack.
 */
package com.dalsatra.user.ui.screens.splash

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.BuildConfig
import com.dalsatra.user.R
import com.dalsatra.user.ui.components.AnimeBattleClashBackground
import com.dalsatra.user.ui.components.ChakraParticleVortexBackground
import com.dalsatra.user.ui.components.CollabLogoIntroSequence
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.ShinobiDark
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.viewmodel.AuthViewModel
import com.dalsatra.user.viewmodel.HomeViewModel
import com.dalsatra.user.viewmodel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Takes its three view models from Hilt by default, and callers may pass their own. Routing: a
 * logged-out user with onboarding done goes to Login, any other logged-out user goes to
 * Onboarding, and a logged-in user reaches Home after the loader stages. Either way the
 * minimum-version check must pass first. A logged-out launch lasts at least about 2.8 s, and a
 * logged-in one about 6.8 s (2.8 s of intro plus 4 s of stages).
 */
@Composable
fun SplashScreen(
    navController: NavController,
    authViewModel: AuthViewModel = hiltViewModel(),
    homeViewModel: HomeViewModel = hiltViewModel(),
    mainViewModel: MainViewModel = hiltViewModel()
) {
    // collectAsState starts at false until the flow emits, so a read before the first emission
    // treats onboarding as not done.
    val isOnboardingDone by authViewModel.isOnboardingDone.collectAsState(initial = false)
    val isLoggedIn = authViewModel.isLoggedIn
    val theme = LocalAppTheme.current
    // Starts false so the alpha animations below begin at 0; the effect flips it to true to start
    // the fade-ins.
    var visible        by remember { mutableStateOf(false) }
    // This is the Crossfade target in the Naruto layout, and it becomes true only on the logged-in
    // path.
    var showBattleClash by remember { mutableStateOf(false) }

    // Starts at 0.20 so the bar is partly filled before any stage runs; the stages then raise it
    // to 0.35, 0.55, 0.75, 0.92 and 1.0.
    var loadingProgress by remember { mutableFloatStateOf(0.20f) }
    var loadingStatusText by remember { mutableStateOf("Initializing Shinobi Arena...") }

    // Keyed on Unit, so the sequence runs once each time this composable enters composition and is
    // cancelled when it leaves, for example after navigate replaces the screen.
    LaunchedEffect(Unit) {
        visible = true

        // Taken before the config wait, so that wait counts toward the minimum intro time instead
        // of adding to it.
        val introStartTime = System.currentTimeMillis()

        // Give the remote config a short window to arrive; on failure the cached values are used
        try {
            // withTimeoutOrNull cancels the wait after 2500 ms and returns null; the result is
            // never checked, so a timeout and a successful load both continue the same way.
            withTimeoutOrNull(2500L) {
                // Suspends until the first remote config has been received.
                awaitConfigLoaded(mainViewModel)
            }
        } catch (e: Exception) {
            // Ignored: fall through with whatever config is available
        }

        // Installed version code is 2; a higher required version blocks navigation
        val targetMinVersion = mainViewModel.appConfig.value.minVersionCode.coerceAtLeast(
            mainViewModel.cachedMinVersion
        )
        // coerceAtLeast keeps the larger of the live and cached minimum, so a live default of 0
        // can't lower a cached requirement. Example: live 0, cached 5, build 4 gives a target of
        // 5; since 4 < 5 the coroutine returns without navigating and this screen stays up. A
        // target of 0 means no requirement.
        if (targetMinVersion > 0 && BuildConfig.VERSION_CODE < targetMinVersion) {
            return@LaunchedEffect
        }

        // Logged-out users never see the battle-clash loader or the staged progress.
        if (!isLoggedIn) {
            // Let the intro play for at least 2.8 seconds
            val elapsed = System.currentTimeMillis() - introStartTime
            // Example: config arrived at 1200 ms, so elapsed is 1200 and the delay is 1600 ms. If
            // the config wait used its full 2500 ms, only about 300 ms more is added.
            if (elapsed < 2800L) {
                delay(2800 - elapsed)
            }
            // popUpTo with inclusive = true removes Splash itself, not just the screens above it.
            navController.navigate(
                if (isOnboardingDone) Screen.Login.route else Screen.Onboarding.route
            ) { popUpTo(Screen.Splash.route) { inclusive = true } }
            // Ends the coroutine so the logged-in steps below never run for this user.
            return@LaunchedEffect
        }

        // Let the intro play for at least 2.8 seconds
        val elapsed = System.currentTimeMillis() - introStartTime
        if (elapsed < 2800L) {
            delay(2800 - elapsed)
        }

        // In the Naruto layout this swaps the Crossfade to the battle-clash loader over 600 ms.
        showBattleClash = true // Crossfade to Battle Clash Loader!
        loadingProgress = 0.35f
        loadingStatusText = "Connecting to Shinobi Arena..."

        // Stage-wise loading updates, capped at 4.5 seconds
        withTimeoutOrNull(4500L) {
            // The four 1000 ms steps take about 4000 ms, under the 4500 ms cap, so normally every
            // stage completes. If the delays run long, the cap drops the remaining stages, and the
            // code after the block runs either way.
            delay(1000)
            loadingProgress = 0.55f
            loadingStatusText = "Establishing Stealth Connection..."

            delay(1000)
            loadingProgress = 0.75f
            loadingStatusText = "Reconnaissance scan complete..."

            delay(1000)
            loadingProgress = 0.92f
            loadingStatusText = "Synchronizing Ninja Arsenal..."

            delay(1000)
            loadingProgress = 1.0f
            loadingStatusText = "Victory Achieved!"
        }

        // Re-check the forced update requirement before navigating
        val latestMinVersion = mainViewModel.appConfig.value.minVersionCode.coerceAtLeast(
            mainViewModel.cachedMinVersion
        )
        // Checked again because config may arrive during the roughly 4 s of stages after the first
        // wait timed out. The rule is the same as before, so a newly raised minimum still stops
        // navigation to Home.
        if (latestMinVersion > 0 && BuildConfig.VERSION_CODE < latestMinVersion) {
            return@LaunchedEffect
        }

        // Home replaces Splash in the back stack, so Back from Home doesn't return to the loader.
        navController.navigate(Screen.Home.route) {
            popUpTo(Screen.Splash.route) { inclusive = true }
        }
    }

    // ─── Animation states ────────────────────────────────────────────
    val artAlpha by animateFloatAsState(
        targetValue   = if (visible) 1f else 0f,
        animationSpec = tween(800),
        label         = "art"
    )
    // Waits 400 ms after visible turns true and then fades over 1200 ms, so the loader appears
    // after the art, which fades in over 800 ms.
    val loaderAlpha by animateFloatAsState(
        targetValue   = if (visible) 1f else 0f,
        animationSpec = tween(1200, delayMillis = 400),
        label         = "loader"
    )
    // Smooths each jump in loadingProgress over 450 ms instead of snapping; only the bottom bar of
    // the pre-clash Naruto layout reads it.
    val animatedProgress by animateFloatAsState(
        targetValue = loadingProgress,
        animationSpec = tween(450, easing = LinearOutSlowInEasing),
        label = "progress"
    )

    val chakraTransition = rememberInfiniteTransition(label = "chakraPulse")
    // Swings between 0.5 and 1.0, taking 750 ms each way; it is used as the alpha of the status
    // text, so the text pulses.
    val chakraGlow by chakraTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(750, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "cg"
    )

    // Both branches share the same alpha states; only the Naruto branch shows the status text and
    // the staged progress.
    if (theme.isNaruto) {
        Crossfade(
            targetState = showBattleClash,
            animationSpec = tween(600),
            label = "splash_fade"
        ) { isBattleClash ->
            if (isBattleClash) {
                // Gets the raw loadingProgress, not animatedProgress, so any smoothing happens
                // inside that component.
                AnimeBattleClashBackground(
                    statusText = loadingStatusText,
                    progress = loadingProgress
                )
            } else {
                // Naruto-themed splash
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ShinobiDark),
                    contentAlignment = Alignment.Center
                ) {
                    // Layer 0: Anime Background image
                    Image(
                        painter            = painterResource(R.drawable.hokage_battlefield_splash),
                        contentDescription = "Hokage Battlefield",
                        modifier           = Modifier.fillMaxSize().alpha(artAlpha),
                        contentScale       = ContentScale.Crop
                    )

                    // Layer 1: Shadow gradient
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(
                                        ShinobiDark.copy(alpha = 0.55f),
                                        Color.Transparent,
                                        ShinobiDark.copy(alpha = 0.8f),
                                        ShinobiDark
                                    )
                                )
                            )
                    )

                    // Layer 2: Chakra Orbit background
                    ChakraParticleVortexBackground(
                        particleCount = 30,
                        color1 = ChakraOrange,
                        color2 = RasenganCyan
                    )

                    // Layer 3: Brand reveal logo
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 20.dp)
                            .alpha(artAlpha),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Sits in a full-size column centred on both axes and fades in with
                        // artAlpha alongside the background image.
                        CollabLogoIntroSequence()
                    }

                    // Layer 4: Loading status card at the bottom
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 36.dp)
                            .alpha(loaderAlpha),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Bottom
                    ) {
                        // Box draws its children in order, so this card lies above the art,
                        // gradient and particle layers; the 80% black fill keeps the text readable
                        // over them.
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 28.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = Color.Black.copy(alpha = 0.80f),
                            border = BorderStroke(1.dp, ChakraOrange.copy(alpha = 0.5f))
                        ) {
                            Column(
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Only the alpha pulses with chakraGlow; the orange hue stays
                                // fixed.
                                Text(
                                    text = loadingStatusText,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = ChakraOrange.copy(alpha = chakraGlow)
                                )
                                Spacer(Modifier.height(8.dp))
                                // Progress is passed as a lambda, so the indicator reads
                                // animatedProgress while drawing and follows the 450 ms tween
                                // between stages.
                                LinearProgressIndicator(
                                    progress = { animatedProgress },
                                    modifier = Modifier.fillMaxWidth(),
                                    color = ChakraOrange,
                                    trackColor = Color.White.copy(alpha = 0.1f)
                                )
                            }
                        }

                        Spacer(Modifier.height(14.dp))
                        // The fixed tagline sits 14 dp below the card and shares the column's
                        // loaderAlpha fade.
                        Text(
                            text = "PLAY  •  COMPETE  •  WIN",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = TextMuted,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 3.sp
                            )
                        )
                    }
                }
            }
        }
    } else {
        // ─── Default standard version ────────────────────────────────
        Box(
            modifier         = Modifier.fillMaxSize().background(Color(0xFF06030F)),
            contentAlignment = Alignment.Center
        ) {
            // Full-bleed art
            Image(
                painter            = painterResource(R.drawable.splash_art),
                contentDescription = null,
                modifier           = Modifier.fillMaxSize().alpha(artAlpha),
                contentScale       = ContentScale.Crop
            )

            // Bottom shadow gradient
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent, Color.Transparent,
                                Color(0xFF06030F).copy(alpha = 0.55f)
                            )
                        )
                    )
            )

            // Loading ring at bottom
            Column(
                modifier            = Modifier
                    .fillMaxSize()
                    .padding(bottom = 44.dp)
                    .alpha(loaderAlpha),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Bottom
            ) {
                // Indeterminate form: it spins without a progress value.
                CircularProgressIndicator(
                    modifier    = Modifier.size(26.dp),
                    color       = NeonViolet,
                    strokeWidth = 2.5.dp
                )
                Spacer(Modifier.height(14.dp))
                Text(
                    text  = "v1.0.0 • Made in India 🇮🇳",
                    style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
                )
            }
        }
    }

}

/**
 * first { it } suspends on the isConfigLoaded flow, skipping false values until a true arrives, so
 * a successful return is always true. If the flow ends without a true, first throws
 * NoSuchElementException, which the caller's catch absorbs. If no true ever comes, only the
 * caller's timeout ends the wait.
 */
private suspend fun awaitConfigLoaded(mainViewModel: MainViewModel): Boolean {
    return mainViewModel.isConfigLoaded.first { it }
}
