/*
 * Renders a feedback form: a star rating, a free-text field and a submit button inside a themed
 * card. SubmitFeedbackScreen collects the view model's config, submitted and submitting flows and
 * creates the local form state. It hands these state holders down through FeedbackCard, which
 * picks shape, border and gradient by theme, to FeedbackCardContent, which reads and writes them.
 * Submitting passes the rating and text to the view model, and the thank-you panel replaces the
 * form only while the view model's submitted flow is true. Both the top bar's back action and the
 * card's ✕ pop the back stack.
 */
package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.viewmodel.HomeViewModel

// ── Submit Feedback ─────────────────────────────────────────────────────────────
@Composable
fun SubmitFeedbackScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    // The theme comes from the composition local, so every isNaruto branch below follows whichever
    // ThemeState the surrounding tree provides.
    val theme = LocalAppTheme.current
    // Each collectAsState turns a view model flow into Compose state, so a new emission recomposes
    // only the parts that read .value.
    val appConfig = viewModel.appConfig.collectAsState()
    val feedbackSubmitted = viewModel.feedbackSubmitted.collectAsState()
    val isSubmittingFeedback = viewModel.isSubmittingFeedback.collectAsState()
    // Collected so the player's profile is loaded and the feedback carries the player's name.
    viewModel.me.collectAsState()
    // Set to true only by the card's ✕; the LaunchedEffect below watches it. Plain remember keeps
    // it across recompositions but not across a configuration change.
    val feedbackDismissed = remember { mutableStateOf(false) }
    // 0 = no star chosen yet.
    val selectedRating = remember { mutableIntStateOf(0) }
    // Holds the typed text; it lives here rather than in the card so the card can write it while
    // the screen owns it.
    val feedbackText = remember { mutableStateOf("") }
    // Error text shown under the field. An empty or blank value hides the message line entirely.
    val feedbackMsg = remember { mutableStateOf("") }

    // The card's ✕ closes the screen.
    LaunchedEffect(feedbackDismissed.value) { if (feedbackDismissed.value) navController.popBackStack() }

    // The scaffold's inner padding is applied before verticalScroll, so the card scrolls below the
    // top bar instead of under it.
    Scaffold(
        topBar = { DalsatraTopBar(title = "Feedback", onBack = { navController.popBackStack() }) },
        containerColor = theme.background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // The state holders themselves are passed, not their values, so the child functions
            // read and write the same remembered state that this screen owns.
            FeedbackCard(theme, viewModel, appConfig, feedbackDismissed, feedbackSubmitted, selectedRating, feedbackText, feedbackMsg, isSubmittingFeedback)
        }
    }
}

// Feedback card: themed outer surface whose content draws the feedback form.
@Composable
private fun FeedbackCard(
    theme: ThemeState,
    viewModel: HomeViewModel,
    appConfig: State<AppConfigData>,
    feedbackDismissed: MutableState<Boolean>,
    feedbackSubmitted: State<Boolean>,
    selectedRating: MutableIntState,
    feedbackText: MutableState<String>,
    feedbackMsg: MutableState<String>,
    isSubmittingFeedback: State<Boolean>,
) {
    // Naruto gets cut corners; every other theme gets rounded corners.
    val fbCardShape: CornerBasedShape = when {
        theme.isNaruto -> CutCornerShape(12.dp)
        else -> RoundedCornerShape(16.dp)
    }
    // The border colour follows the same theme split at reduced alpha, so it stays visible against
    // the darker gradient.
    val fbCardBorder = when {
        theme.isNaruto -> ChakraOrange.copy(alpha = 0.45f)
        else -> NeonViolet.copy(alpha = 0.4f)
    }
    // Two-stop gradient runs from a fixed dark tint at the top to the card colour at the bottom.
    // Naruto uses theme.card; other themes use BgCard.
    val fbCardBg = when {
        theme.isNaruto -> Brush.verticalGradient(listOf(Color(0xFF2A1404), theme.card))
        else -> Brush.verticalGradient(listOf(Color(0xFF1E1438), BgCard))
    }
    // The surface colour is transparent so the gradient drawn by the inner Box shows through. The
    // surface supplies the border and the corner shape.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = fbCardShape,
        color = Color.Transparent,
        border = BorderStroke(1.dp, fbCardBorder)
    ) {
        FeedbackCardContent(fbCardBg, theme, viewModel, appConfig, feedbackDismissed, feedbackSubmitted, selectedRating, feedbackText, feedbackMsg, isSubmittingFeedback)
    }
}

/**
 * Draws either the form or the thank-you panel under a shared header row, depending on
 * feedbackSubmitted.
 */
@Composable
private fun FeedbackCardContent(
    fbCardBg: Brush,
    theme: ThemeState,
    viewModel: HomeViewModel,
    appConfig: State<AppConfigData>,
    feedbackDismissed: MutableState<Boolean>,
    feedbackSubmitted: State<Boolean>,
    selectedRating: MutableIntState,
    feedbackText: MutableState<String>,
    feedbackMsg: MutableState<String>,
    isSubmittingFeedback: State<Boolean>
) {
    // background is applied before padding, so the gradient also fills the 16 dp padding area
    // rather than only the area behind the content.
    Box(Modifier.fillMaxWidth().background(fbCardBg).padding(16.dp)) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("⭐", fontSize = 18.sp)
                // ifBlank falls back to the built-in title when the config title is empty or
                // whitespace only, for example before the config has loaded.
                Text(appConfig.value.feedbackTitle.ifBlank { "Rate Northwind Gaming" },
                    style = MaterialTheme.typography.titleMedium.copy(color = if (theme.isNaruto) ChakraOrange else TextPrimary, fontWeight = FontWeight.Bold))
            }
            // Tapping ✕ only flips the flag; the actual navigation happens in the screen's
            // LaunchedEffect.
            IconButton(onClick = { feedbackDismissed.value = true }, modifier = Modifier.size(24.dp)) { Text("✕", color = TextSecondary, fontSize = 12.sp) }
        }
        // Once the view model reports a submission, the form is replaced. The rating and text stay
        // in remembered state but are no longer shown.
        if (feedbackSubmitted.value) {
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = NeonGreen.copy(alpha = 0.15f)) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("✅", fontSize = 18.sp); Text("Thank you for your feedback! We'll review it soon.", color = NeonGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        } else {
            // Read once per recomposition so the button text and isLoading always agree.
            val isSubmitting = isSubmittingFeedback.value
            Text(appConfig.value.feedbackSubtitle.ifBlank { "Aapka anubhav kaisa raha? Suggestion dekar app ko aur behtar banayein!" }, style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
            // Each star writes its own index as the rating, and a star is filled when its index is
            // at most the rating. With a rating of 3, stars 1 to 3 show ⭐ and 4 to 5 show ☆.
            // Tapping a star never lowers the rating back to 0.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                (1..5).forEach { star ->
                    Text(if (star <= selectedRating.intValue) "⭐" else "☆", fontSize = 28.sp, modifier = Modifier.clickable { selectedRating.intValue = star }) }
                Spacer(Modifier.width(4.dp))
                // The else branch covers rating 1 and also the unselected 0, so that label is
                // visible before any star is tapped.
                Text(when (selectedRating.intValue) { 5 -> "Excellent! 🔥"; 4 -> "Good! 😊"; 3 -> "Average 👍"; 2 -> "Needs Work 😐"; else -> "Poor 😞" },
                    style = MaterialTheme.typography.labelSmall.copy(color = GoldColor, fontWeight = FontWeight.Bold))
            }
            val feedbackShape: androidx.compose.foundation.shape.CornerBasedShape = if (theme.isNaruto) CutCornerShape(8.dp) else RoundedCornerShape(10.dp)
            // The accent drives the cursor and the focused border; the unfocused border uses
            // theme.border instead.
            val feedbackAccent = if (theme.isNaruto) ChakraOrange else NeonViolet
            // Every edit clears feedbackMsg, so an error from the last attempt disappears as soon
            // as the user changes the text.
            OutlinedTextField(value = feedbackText.value, onValueChange = { feedbackText.value = it; feedbackMsg.value = "" }, modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp),
                placeholder = { Text(if (theme.isNaruto) "Apni koi suggestion batayein..." else "Share your suggestions or issues...", color = TextSecondary, fontSize = 13.sp) },
                shape = feedbackShape,
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
                    focusedContainerColor = theme.card, unfocusedContainerColor = theme.card,
                    cursorColor = feedbackAccent, focusedBorderColor = feedbackAccent, unfocusedBorderColor = theme.border))
            // The message is shown in the StatusLive colour; it is set only by the submit
            // callback's failure path.
            if (feedbackMsg.value.isNotBlank()) Text(feedbackMsg.value, color = StatusLive, fontSize = 12.sp)
            // The callback writes feedbackMsg only on failure with a non-null error. A success, or
            // a failure without a message, leaves the current message as it is. Nothing is sent
            // before a star is chosen.
            GradientButton(
                text = if (isSubmitting) "Submitting..." else "Submit Feedback 🚀",
                onClick = { viewModel.submitFeedback(selectedRating.intValue, feedbackText.value) { success, err -> if (!success && err != null) feedbackMsg.value = err } },
                modifier = Modifier.fillMaxWidth(), enabled = selectedRating.intValue > 0, isLoading = isSubmitting,
                gradient = if (theme.isNaruto) Brush.horizontalGradient(listOf(ChakraOrange, SageGold)) else Brush.horizontalGradient(listOf(NeonViolet, NeonPink))
            )
        }
    }
    }
}
