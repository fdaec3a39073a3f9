/*
 * Shows a three-page swipeable introduction, styled by LocalAppTheme, that ends by sending the
 * user to Register or Login. OnboardingScreen picks one of two fixed page lists and drives a
 * HorizontalPager from a single pager state. The current page's accent colours the glow, the dots
 * and the default button. The pager state and one coroutine scope are shared by the dots, the Next
 * button and every exit action. Each exit calls AuthViewModel.setOnboardingDone inside a launched
 * coroutine before it navigates or opens the terms dialog, and each navigation pops the Onboarding
 * route inclusively so Back cannot return here.
 */
package com.dalsatra.user.ui.screens.onboarding

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.R
import com.dalsatra.user.ui.components.ChakraParticleVortexBackground
import com.dalsatra.user.ui.components.ChakraTouchShockwaveLayer
import com.dalsatra.user.ui.components.FieryKonohaButton
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.chakraClickable
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.viewmodel.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ─── Page data model ─────────────────────────────────────────────────────────

private data class OnboardPage(
    val emoji: String,
    val headlineLine1: String,
    val headlineLine2: String,
    val body: String,
    val accent: Color,
    /** Drawable for this page in the Naruto theme */
    val narutoImageRes: Int? = null,
    val narutoGlobalBurst: Boolean = false
)

/**
 * Pages for the default theme: none sets narutoImageRes, so the pager shows the emoji circle on
 * each of them, and none sets narutoGlobalBurst, so page 1 takes the real game names and no extra
 * pill row appears.
 */
private val defaultPages = listOf(
    OnboardPage(
        emoji         = "🎮",
        headlineLine1 = "Compete.\nDominate.",
        headlineLine2 = "Win Big.",
        body          = "Free Fire, BGMI, Ludo and more — play tournaments of your favourite games and win real cash.",
        accent        = NeonViolet
    ),
    OnboardPage(
        emoji         = "💰",
        headlineLine1 = "Instant Wallet",
        headlineLine2 = "& Payments",
        body          = "Add money in seconds with UPI and withdraw your winnings straight to UPI, bank or gift codes. Your coins, your winnings — always safe.",
        accent        = NeonCyan
    ),
    OnboardPage(
        emoji         = "🎯",
        headlineLine1 = "Earn Every",
        headlineLine2 = "Single Day",
        body          = "Complete tasks, refer friends and hit milestones — earn extra coins and real money daily.",
        accent        = NeonOrange
    )
)

/**
 * Pages for the Naruto theme: all three set narutoImageRes, so every page shows the character card
 * instead of the emoji. Only the second sets narutoGlobalBurst, which selects the alternate game
 * tiles on page 1 and adds the three-pill row under its body text.
 */
private val narutoPages = listOf(
    OnboardPage(
        emoji = "🔥",
        headlineLine1 = "Compete.\nDominate.",
        headlineLine2 = "Win Big.",
        body = "Join exciting tournaments and win amazing rewards across Free Fire & BGMI.",
        accent = Color(0xFFFF5722),
        narutoImageRes = R.drawable.young_naruto_onboard
    ),
    OnboardPage(
        emoji = "⚡",
        headlineLine1 = "Play. Compete.",
        headlineLine2 = "Win.",
        body = "Multiple games, massive prizes and non-stop action!",
        accent = Color(0xFFA855F7),
        narutoImageRes = R.drawable.sasuke_chidori_onboard,
        narutoGlobalBurst = true
    ),
    OnboardPage(
        emoji = "👑",
        headlineLine1 = "Become The",
        headlineLine2 = "Next Hokage.",
        body = "Climb the ninja leaderboards, defeat top rivals and claim daily shinobi rewards.",
        accent = Color(0xFFFF9800),
        narutoImageRes = R.drawable.hokage_battlefield_splash
    )
)

// ─── Screen ──────────────────────────────────────────────────────────────────

@Composable
fun OnboardingScreen(
    navController: NavController,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // Read once per composition from the LocalAppTheme composition local; the page list,
    // background art, button style, login link colour and page-2 prize image all branch on this
    // flag.
    val isNaruto = LocalAppTheme.current.isNaruto
    // Both lists hold three pages, so pages.size, the dot count and the last-page index (2) do not
    // change with the theme.
    val pages = if (isNaruto) narutoPages else defaultPages
    // pageCount is a lambda, so the pager reads pages.size lazily instead of fixing a count at
    // creation.
    val pagerState = rememberPagerState(pageCount = { pages.size })
    // Scope tied to this composition; the dots, the Next button, Skip and Login all launch their
    // work here, so that work is cancelled if the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Stays true from the moment the last-page button is pressed until Agree or Cancel clears it;
    // a remembered state, so it survives recomposition but not leaving the screen.
    val showTermsDialog = remember { mutableStateOf(false) }
    // pagerState.currentPage is always below pageCount, so this index stays within pages.
    val currentPage = pages[pagerState.currentPage]
    // The accent follows the settled current page, so while a swipe is in progress the glow, the
    // selected dot and the button gradient keep the previous page's colour until currentPage
    // changes.
    val accent = currentPage.accent

    // Everything except the terms dialog is drawn inside this layer; the dialog is composed after
    // it, outside it.
    ChakraTouchShockwaveLayer {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(BgDeep, BgDark)))
        ) {
        // Background art behind the gradient overlays
        if (isNaruto) {
            // In the Naruto theme an animated particle background replaces the static hero image
            // used by the default theme.
            ChakraParticleVortexBackground(
                particleCount = 28,
                color1 = ChakraOrange,
                color2 = RasenganCyan
            )
        } else {
            // Default-theme hero art at 18% opacity, pinned to the top at full width; FillWidth
            // keeps its aspect ratio, so its height follows the screen width.
            Image(
                painter = painterResource(R.drawable.hero_solo),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .alpha(0.18f),
                contentScale = ContentScale.FillWidth
            )
        }
        // Overlay that starts at 35% BgDeep and becomes opaque further down, so the background art
        // shows mostly near the top and the lower text sits on solid colour.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            BgDeep.copy(alpha = 0.35f),
                            BgDeep,
                            BgDark
                        )
                    )
                )
        )
        // Accent glow — static radial behind top
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(420.dp)
                .background(
                    Brush.radialGradient(
                        listOf(accent.copy(alpha = 0.22f), Color.Transparent),
                        radius = 900f
                    )
                )
        )

        // statusBarsPadding keeps the top bar below the status bar; the pager takes the remaining
        // height through weight(1f) below.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {

            // ── Top bar: logo + skip ──────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // App mark on the left; SpaceBetween in the parent pushes Skip to the right edge.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("⚔️", fontSize = 20.sp)
                    Text("DALSATRA", style = MaterialTheme.typography.titleMedium.copy(
                        color = TextPrimary, fontWeight = FontWeight.Bold, letterSpacing = 3.sp
                    ))
                }
                Text(
                    "Skip",
                    style = MaterialTheme.typography.labelLarge.copy(color = TextSecondary),
                    modifier = Modifier.padding(8.dp).chakraClickable {
                        // Skip ends onboarding from any page and goes straight to Register; unlike
                        // the last-page button it does not open the terms dialog first.
                        goRegister(coroutineScope, viewModel, navController)
                    }
                )
            }

            // ── Pager pages ───────────────────────────────────────────────────
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f)
            ) { page ->
                val data = pages[page]
                // The Box lets the floating feature cards overlay the top-right corner of the
                // scrolling page column.
                Box(modifier = Modifier.fillMaxSize()) {
                    // Each page scrolls vertically with its own remembered scroll state, so tall
                    // content on small screens stays reachable without affecting other pages.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 24.dp)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The extra media block above the emoji or card depends on the page index
                        // (1 or 2), not on the page data, so it appears in both themes.
                        Spacer(Modifier.height(8.dp))

                        if (page == 1) {
                            // Game tiles as name and drawable pairs; the name is also the image's
                            // content description and the pill label.
                            val defaultGames = listOf(
                                "Free Fire" to R.drawable.game_free_fire,
                                "BGMI" to R.drawable.game_bgmi,
                                "Ludo" to R.drawable.game_ludo
                            )
                            // Alternate tile set used on the Naruto page 1; it reuses the same
                            // three game drawables in a different order under other labels.
                            val narutoGames = listOf(
                                "NAGAOKA" to R.drawable.game_ludo,
                                "CHUNIN" to R.drawable.game_bgmi,
                                "SHINOBI" to R.drawable.game_free_fire
                            )
                            // Chosen from the page's narutoGlobalBurst flag rather than isNaruto;
                            // in the shown lists the two agree, because only the Naruto page 1
                            // sets the flag.
                            val games = if (data.narutoGlobalBurst) narutoGames else defaultGames
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // Each tile column takes weight 1, so the three tiles split the
                                // row width equally after the two 10 dp gaps.
                                games.forEach { (name, res) ->
                                    Column(
                                        modifier = Modifier.weight(1f),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        verticalArrangement = Arrangement.spacedBy(6.dp)
                                    ) {
                                        // Fixed 110 dp height with Crop, so images of any aspect
                                        // ratio fill the tile and the overflow is cut off, then
                                        // rounded by the clip.
                                        Image(
                                            painter = painterResource(res),
                                            contentDescription = name,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(110.dp)
                                                .clip(RoundedCornerShape(18.dp)),
                                            contentScale = ContentScale.Crop
                                        )
                                        // The pill uses the page accent, so tile labels change
                                        // colour with the page.
                                        GameBadgePill(name, data.accent, Modifier.fillMaxWidth())
                                    }
                                }
                            }
                            // Space between the page's extra media and the emoji or character card
                            // below it.
                            Spacer(Modifier.height(18.dp))
                        } else if (page == 2) {
                            // Page 2 block: one prize image and two pills under it.
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The drawable and its content description both switch on the
                                // theme, not on the page data.
                                Image(
                                    painter = painterResource(
                                        if (isNaruto) R.drawable.super_gold_fields else R.drawable.mega_prize_pool
                                    ),
                                    contentDescription = if (isNaruto) "Prize scroll art" else "Prize pool cards art",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(210.dp)
                                        .clip(RoundedCornerShape(22.dp)),
                                    contentScale = ContentScale.Crop
                                )
                                // The two pills share the row equally through weight 1 each; the
                                // second is always NeonCyan whatever the page accent.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // The first pill follows the page accent; the second, below,
                                    // keeps NeonCyan.
                                    GameBadgePill("PRIZE CARDS", data.accent, Modifier.weight(1f))
                                    GameBadgePill("DAILY SCAN", NeonCyan, Modifier.weight(1f))
                                }
                            }
                            // Same spacing as after the page-1 tiles, so the emoji or card starts
                            // at the same gap on both pages.
                            Spacer(Modifier.height(18.dp))
                        }

                        // Big emoji; a page with character art shows its character card instead
                        if (data.narutoImageRes != null) {
                            // The whole page list and index are passed, and the card looks the
                            // page up again; in the default theme this branch is never taken
                            // because no default page has art.
                            OnboardingPageContent(page, pages)
                        } else {
                            // Emoji fallback: a 128 dp circle with a radial accent gradient from
                            // 20% to 4% opacity.
                            Box(
                                modifier = Modifier
                                    .size(128.dp)
                                    .background(
                                        Brush.radialGradient(
                                            listOf(
                                                data.accent.copy(alpha = 0.2f),
                                                data.accent.copy(alpha = 0.04f)
                                            )
                                        ),
                                        CircleShape
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // 62 sp emoji centred in the 128 dp circle.
                                Text(data.emoji, fontSize = 62.sp)
                            }
                        }

                        // Gap between the emoji or card and the first headline line.
                        Spacer(Modifier.height(24.dp))

                        // Headline
                        Text(
                            text  = data.headlineLine1,
                            style = MaterialTheme.typography.headlineLarge.copy(
                                color      = TextPrimary,
                                lineHeight = 50.sp,
                                fontWeight = FontWeight.ExtraBold,
                                shadow     = Shadow(color = data.accent.copy(alpha = 0.6f), blurRadius = 20f)
                            )
                        )
                        // The second headline line takes the accent colour, while the first stays
                        // TextPrimary with an accent glow.
                        Text(
                            text  = data.headlineLine2,
                            style = MaterialTheme.typography.headlineLarge.copy(
                                color      = data.accent,
                                lineHeight = 50.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        )

                        // Space between the headline pair and the short accent rule.
                        Spacer(Modifier.height(16.dp))

                        // Accent line
                        Box(
                            modifier = Modifier.width(48.dp).height(3.dp).background(data.accent, RoundedCornerShape(2.dp))
                        )

                        // Space between the accent rule and the body text.
                        Spacer(Modifier.height(14.dp))

                        // Body copy
                        Text(
                            text  = data.body,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color      = TextSecondary,
                                lineHeight = 23.sp
                            )
                        )

                        // The pills and their spacer appear only on pages with narutoGlobalBurst set.
                        if (data.narutoGlobalBurst) {
                            // This spacer sits inside the condition, so pages without the pills
                            // add no gap here.
                            Spacer(Modifier.height(14.dp))
                            // Three pills in one row; the third has weight 1.2 against 1 for the
                            // others, so of the width left after two 10 dp gaps it gets 1.2/3.2,
                            // about 37.5%, and each other pill gets 1/3.2, about 31%.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Pills are single-line, so labels wider than their share of the
                                // row are clipped, not wrapped.
                                GameBadgePill("⚡ Free Fire", data.accent, Modifier.weight(1f))
                                GameBadgePill("🎯 BGMI", data.accent, Modifier.weight(1f))
                                // The wider weight gives this longer label more room than the two
                                // game pills.
                                GameBadgePill("👑 Real Rewards", data.accent, Modifier.weight(1.2f))
                            }
                        }

                        // Compact game ribbon
                        Spacer(Modifier.height(20.dp))
                        // Same chip list on every page and in both themes; rebuilt on each
                        // composition of the page.
                        val earlyGameChips = listOf("CLASH", "FREE FIRE", "BGMI", "WAR HERO", "LUDO")
                        // horizontalScroll lets the chips run past the screen edge instead of
                        // being squeezed; each page remembers its own ribbon scroll position.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Each chip is a rounded box with a 6% white fill; the text keeps
                            // maxLines 1, so chips size to their labels.
                            earlyGameChips.forEach { chip ->
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(Color.White.copy(alpha = 0.06f))
                                        .padding(horizontal = 10.dp, vertical = 8.dp)
                                ) {
                                    // Chip text is always TextSecondary and never takes the page
                                    // accent.
                                    Text(
                                        text = chip,
                                        style = MaterialTheme.typography.labelMedium.copy(
                                            color = TextSecondary,
                                            fontWeight = FontWeight.SemiBold
                                        ),
                                        maxLines = 1
                                    )
                                }
                            }
                        }

                        // Bottom space so the last content is not flush against the dots when the
                        // page is scrolled to its end.
                        Spacer(Modifier.height(32.dp))
                    }

                    // Floating feature cards in the top-right corner
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(end = 24.dp, top = 110.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Three fixed emoji, title and colour triples, drawn on top of every page
                        // in both themes.
                        val cards = listOf(
                            Triple("💸", "GST Rebates", NeonGreen),
                            Triple("🏆", "₹1M Prize", GoldColor),
                            Triple("⚡", "Instant Pay", NeonOrange)
                        )
                        // Each card gets its own infinite transition; the label includes the page
                        // and index, so, for example, card 2 on page 1 is labelled f12.
                        cards.forEachIndexed { index, (emoji, title, color) ->
                            val floatAnim = rememberInfiniteTransition(label = "f$page$index")
                            // Moves between 0 and -6 dp and back, reversing each cycle; the period
                            // is 1500 + index*200 ms, i.e. 1500, 1700 and 1900 ms, so the three
                            // cards drift out of step.
                            val floatY by floatAnim.animateFloat(
                                initialValue = 0f, targetValue = -6f,
                                animationSpec = infiniteRepeatable(
                                    tween(1500 + index * 200, easing = EaseInOutSine),
                                    RepeatMode.Reverse
                                ), label = "fy$index"
                            )
                            // The offset is applied before background and border, so the whole
                            // card, frame included, moves up by up to 6 dp without changing the
                            // row's layout.
                            Column(
                                modifier = Modifier
                                    .offset(y = floatY.dp)
                                    .background(color.copy(alpha = 0.08f), RoundedCornerShape(14.dp))
                                    .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                                    .padding(horizontal = 12.dp, vertical = 12.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Emoji on top, the small coloured title below it.
                                Text(emoji, fontSize = 22.sp)
                                // The title uses the card's own colour at 10 sp, while the card's
                                // fill and border use the same colour at 8% and 35% opacity.
                                Text(
                                    title,
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        color = color,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 10.sp
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // ── Pager dots ────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, bottom = 18.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One dot per page; only the dot matching pagerState.currentPage is selected.
                repeat(pages.size) { index ->
                    val selected = pagerState.currentPage == index
                    // The selected dot widens from 8 dp to 28 dp and takes the current accent; the
                    // others stay 8 dp wide at 40% TextMuted.
                    Box(
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .size(width = if (selected) 28.dp else 8.dp, height = 8.dp)
                            .background(
                                if (selected) accent else TextMuted.copy(alpha = 0.4f),
                                RoundedCornerShape(4.dp)
                            )
                            .chakraClickable {
                                // Tapping a dot animates the pager to that page; the animation
                                // runs in the shared scope, so it is cancelled if the screen
                                // leaves composition.
                                coroutineScope.launch {
                                    // Jumps can skip pages, for example from page 0 straight to
                                    // page 2, which then makes the main button show the last-page
                                    // label.
                                    pagerState.animateScrollToPage(index)
                                }
                            }
                    )
                }
            }

            // ── Bottom CTA ────────────────────────────────────────────────────
            Column(
                modifier = Modifier.padding(horizontal = 24.dp).padding(bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Shared by both theme buttons. Before the last page it scrolls forward by one: on
                // page 0 of 3, 0 < 2, so it animates to page 1. On page 2, 2 < 2 is false, so it
                // ends onboarding and asks for terms.
                val navigate: () -> Unit = {
                    if (pagerState.currentPage < pages.size - 1) {
                        // The target is computed from currentPage at tap time; a second tap during
                        // the animation can compute the same target again.
                        coroutineScope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                    } else {
                        // setOnboardingDone is called before the dialog opens, so onboarding
                        // already counts as done even if the user then presses Cancel.
                        coroutineScope.launch {
                            viewModel.setOnboardingDone()
                            showTermsDialog.value = true
                        }
                    }
                }
                // The Naruto theme uses the fiery button with uppercase labels; the default theme
                // uses a full-width gradient button.
                if (isNaruto) {
                    // The label uses the same last-page test as navigate, so it reads GET STARTED
                    // exactly when a tap opens the terms dialog.
                    val nextLabel = if (pagerState.currentPage < pages.size - 1) "NEXT" else "GET STARTED"
                    FieryKonohaButton(
                        text = nextLabel,
                        icon = "🍃",
                        onClick = navigate
                    )
                } else {
                    // The gradient runs from the page accent to NeonViolet, so on the first
                    // default page both ends are violet.
                    GradientButton(
                        text = if (pagerState.currentPage < pages.size - 1) "Next  →" else "🚀 Get Started",
                        onClick = navigate,
                        modifier = Modifier.fillMaxWidth(),
                        gradient = Brush.horizontalGradient(listOf(accent, NeonViolet))
                    )
                }

                // Login link
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Static lead-in text; only the following Login word is tappable.
                    Text("Already have an account? ", style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
                    // Login ends onboarding the same way Skip does but goes to the Login route; it
                    // is available on every page and needs no terms dialog.
                    val loginClick: () -> Unit = {
                        coroutineScope.launch {
                            viewModel.setOnboardingDone()
                            // Navigation runs after setOnboardingDone returns inside the
                            // coroutine; the popUpTo removes Onboarding from the back stack, so
                            // Back from Login does not return here.
                            navController.navigate(Screen.Login.route) {
                                popUpTo(Screen.Onboarding.route) { inclusive = true }
                            }
                        }
                    }
                    // The link colour follows the theme, ChakraOrange or NeonViolet, rather than
                    // the page accent.
                    Text(
                        "Login",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = if (isNaruto) ChakraOrange else NeonViolet,
                            fontWeight = FontWeight.Bold
                        ),
                        modifier = Modifier.padding(horizontal = 4.dp).chakraClickable(onClick = loginClick)
                    )
                }
            }

            // An empty spacer whose height equals the navigation bar inset, keeping the bottom
            // button and link above the system navigation bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
    }

    // The dialog is composed outside the touch layer and the main Box, over the whole screen,
    // whenever the flag is true.
    if (showTermsDialog.value) {
        // onDismissRequest does nothing, so tapping outside or pressing Back leaves the dialog
        // open; only Agree or Cancel closes it.
        AlertDialog(
            onDismissRequest = {},
            shape = RoundedCornerShape(20.dp),
            containerColor = BgCard,
            title = {
                Text(
                    "Before You Continue",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = TextPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
            },
            text = {
                Text(
                    "Please read and accept the terms before creating your account.",
                    style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary)
                )
            },
            confirmButton = {
                GradientButton(
                    "✅ I Understand & Agree",
                    onClick = {
                        showTermsDialog.value = false
                        navController.navigate(Screen.Register.route) {
                            // The popUpTo drops Onboarding from the back stack, so Back from
                            // Register does not reopen this screen or its dialog.
                            popUpTo(Screen.Onboarding.route) { inclusive = true }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            },
            dismissButton = {
                TextButton(onClick = { showTermsDialog.value = false }) {
                    // Cancel only hides the dialog; the user stays on the last page, and pressing
                    // the button again reopens it.
                    Text("Cancel", color = TextSecondary)
                }
            }
        )
    }
}

/**
 * Expression body returning the launched Job; the caller ignores it. Used only by Skip, which
 * reaches Register without the terms dialog.
 */
private fun goRegister(
    coroutineScope: CoroutineScope,
    viewModel: AuthViewModel,
    navController: NavController
) = coroutineScope.launch {
    // Called first inside the coroutine, so navigation starts only after this call has returned.
    viewModel.setOnboardingDone()
    // Same Register navigation as the dialog's Agree action, including the inclusive pop of the
    // Onboarding route.
    navController.navigate(Screen.Register.route) {
        popUpTo(Screen.Onboarding.route) { inclusive = true }
    }
}

// ─── Page content ─────────────────────────────────────────────────────────────

/** Compact single-line label with an accent border. */
@Composable
private fun GameBadgePill(
    title: String,
    accent: Color,
    modifier: Modifier = Modifier
) {
    // The fill is 70% black whatever the accent; only the 1 dp border takes the accent, at 50%
    // opacity.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = Color.Black.copy(alpha = 0.7f),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.5f))
    ) {
        // Single line with centred text and only 4 dp horizontal padding, so long titles in narrow
        // weighted pills are clipped rather than wrapped.
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelSmall.copy(
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            ),
            maxLines = 1
        )
    }
}

/** Full-body character card of a page with character art: a pulsing accent glow behind the card. */
@Composable
private fun PagerScope.OnboardingPageContent(page: Int, pages: List<OnboardPage>) {
    // Looked up again from the list by index; the caller only reaches here for pages whose
    // narutoImageRes is set.
    val p = pages[page]
    // ── full‑body character card ──
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(280.dp)
            .chakraClickable(pressedScale = 0.95f) {},
        contentAlignment = Alignment.Center,
    ) {
        // The glow scale pulses from 0.9 to 1.12 and back over 1800 ms each way, for one page at a
        // time.
        val pulse by rememberInfiniteTransition(label = "char_pulse").animateFloat(
            initialValue = 0.9f, targetValue = 1.12f,
            animationSpec = infiniteRepeatable(
                animation = tween(1800, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "p",
        )
        // A 260 dp circular radial glow at 35% accent opacity, drawn before the card so it sits
        // behind it; at scale 1.12 it reaches about 291 dp, past the card's 260 dp width.
        Box(
            modifier = Modifier
                .size(260.dp)
                .scale(pulse)
                .background(
                    Brush.radialGradient(
                        listOf(p.accent.copy(alpha = 0.35f), Color.Transparent)
                    ),
                    CircleShape,
                ),
        )
        // fillMaxHeight takes the parent's fixed 280 dp, so the card is 260 by 280 dp with a 1.5
        // dp accent border.
        Card(
            modifier = Modifier
                .width(260.dp)
                .fillMaxHeight(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = BgCard),
            elevation = CardDefaults.cardElevation(8.dp),
            border = BorderStroke(1.5.dp, p.accent),
        ) {
            // The card body is only the character art; the headline and body text are drawn by the
            // pager column below.
            CharacterCardContent(page = p)
        }
    }
}

/** The page's character art, filling the card. */
@Composable
private fun CharacterCardContent(page: OnboardPage) {
    // With no drawable this draws nothing and leaves the card empty; the image's content
    // description is the page's second headline line.
    page.narutoImageRes?.let { res ->
        Image(
            painter = painterResource(res),
            contentDescription = page.headlineLine2,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
