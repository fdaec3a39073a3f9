/*
 * Renders a two-tab help screen: one tab lists fixed and server-supplied FAQs plus external links,
 * and the other shows the user's recent support tickets as a chat thread with a box for sending a
 * new question. SupportScreen collects four state streams from SupportViewModel (faqs, links,
 * myTickets and sendState). It also keeps local UI state for the active tab, the draft text, the
 * expanded FAQ and a notice message. Sending calls viewModel.sendQuestion, and a LaunchedEffect
 * watches sendState: on Success or Error it sets the notice, handles the draft and calls
 * resetSendState so the next result is picked up again. The private composables draw the ticket
 * bubbles, the empty thread, the section headings and the intro card, while two small functions
 * turn a ticket's status into an emoji and color and its creation time into a relative age string.
 */
package com.dalsatra.user.ui.screens.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.SupportTicket
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.SportBlue
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.KunaiGray
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonLime
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.SupportViewModel

// ── Built-in FAQs ───
private data class FixedFaq(
    val id: String,
    val emoji: String,
    val title: String,
    val question: String,
    val answer: String
)

/**
 * Fixed entries rendered on the FAQs tab ahead of any view-model FAQs. Each id serves as the
 * LazyColumn key and as the value stored in openFaqId, so ids must stay unique within this list.
 */
private val BuiltInFaqs = listOf(
    FixedFaq(
        "pay", "💰", "Deposit / Payment",
        "Payment done but money not added to wallet?",
        "FamPay ya UPI se payment hone ke 5 second me auto-verify ho jata hai. Agar amount me dynamic verification fee (e.g. ₹100.15) pay kiya tha to QR page par 'Check My Payment' dabayein. Agar phir bhi auto-verify na ho to 'Upload Screenshot' par click karein — admin verify karke add kar dega."
    ),
    FixedFaq(
        "room", "🔑", "Room ID & Pass",
        "Room ID aur Password kab aur kahan milega?",
        "Match start hone se 10-15 minute pehle Room ID & Password aapke match details screen aur 'My Tournaments' section me release ho jata hai. Wahan se copy karke game me Custom Room join karein."
    ),
    FixedFaq(
        "result", "🏆", "Result & Prizes",
        "Match result aur prize money kab aayegi?",
        "Match khatam hone ke baad tournament manager screenshot aur kills verify karta hai. 15-30 minute ke andar results declare ho jate hain aur prize/kill bounty seedha aapke wallet me credit ho jata hai."
    ),
    FixedFaq(
        "withdraw", "💸", "Withdrawal Time",
        "Withdrawal kitni der me bank/UPI me aata hai?",
        "Withdrawal requests 1 se 3 hours ke andar process ho jati hain. Wallet screen me 'All Transactions' tab me ja kar aap live status check kar sakte hain."
    ),
    FixedFaq(
        "ign", "🎮", "In-Game ID / IGN",
        "In-game name ya UID kaise update karein?",
        "Bottom navigation me Profile par jayein aur IGN / In-Game UID edit karein. Join karte waqt yeh ID match host ko dikhti hai taaki aapko room se kick na kiya jaye."
    ),
    FixedFaq(
        "fairplay", "🛡️", "Rules & Anti-Cheat",
        "Fair play policy aur ban ke niyam kya hain?",
        "Emulators, mod APKs, auto-aim, hack ya teaming karna strictly ban hai. Violate karne par device aur account dono permanently block ho jate hain aur balance forfeit ho jata hai."
    )
)

/**
 * Entry composable for the help screen. The default view model comes from hiltViewModel, which
 * scopes it to the current navigation destination, and navController is used only by the top bar's
 * back action.
 */
@Composable
fun SupportScreen(
    navController: NavController,
    viewModel: SupportViewModel = hiltViewModel()
) {
    // Each collectAsState subscribes while SupportScreen is composed and recomposes it on every
    // emission; faqs and links feed tab 0, myTickets feeds tab 1, and sendState drives both the
    // send button and the effect below.
    val allFaqs        by viewModel.faqs.collectAsState()
    val allLinks       by viewModel.links.collectAsState()
    val allTickets     by viewModel.myTickets.collectAsState()
    val sendState      by viewModel.sendState.collectAsState()
    val uriHandler     = LocalUriHandler.current      // ← opens URLs directly

    // Only show tickets from the last 48 hours
    val theme = LocalAppTheme.current
    // remember with no key computes this once, at first composition, as 48 × 60 × 60 × 1000 =
    // 172,800,000 ms before the screen opened. The cutoff does not slide, so a ticket that was 47
    // hours old on entry stays listed even if the screen stays open for several more hours.
    val fortyEightHoursAgo = remember { System.currentTimeMillis() - 48L * 60 * 60 * 1000 }
    // Refiltered only when the allTickets list changes, and filter keeps the view model's order.
    // Example: tickets created 2h and 50h before entry leave only the 2h one, so the tab label
    // reads "(1)".
    val myTickets = remember(allTickets) {
        allTickets.filter {
            it.createdAt.toDate().time >= fortyEightHoursAgo
        }
    }
    // Selects which branch of the Column renders. The tab pills, the "Ask Support" button and a
    // successful send all write to it.
    var activeTab by remember { mutableIntStateOf(0) } // 0 = FAQs, 1 = My Tickets
    // Draft text of the composer. It is cleared only on a successful send, so after an error the
    // user's text is still there to resend.
    var question by remember { mutableStateOf("") }
    // Holds the id of the one expanded FAQ card, and both FAQ lists compare against it. Tapping
    // the open card clears it, which collapses that card.
    var openFaqId by remember { mutableStateOf("") }
    // Text for the inline Snackbar in the composer. It is shown only while non-empty and stays
    // until the user taps OK or a later send result overwrites it.
    var snack by remember { mutableStateOf("") }
    // Hoisted to screen level rather than created inside tab 1, so the ticket list's scroll
    // position survives a switch to FAQs and back.
    val listState = rememberLazyListState()

    // After a ticket is sent, show confirmation + jump to My Tickets tab
    LaunchedEffect(sendState) {
        // The effect relaunches every time sendState changes. Loading and any other states fall
        // through to else and do nothing here, because the button reads Loading directly.
        when (val s = sendState) {
            is UiState.Success -> {
                snack = "✅ Sent! Admin will reply here soon."
                question = ""
                // Resetting moves sendState off Success, so the result of the next send is a fresh
                // change of key and relaunches this effect.
                viewModel.resetSendState()
                // Sending is only possible from tab 1, but the user may have switched to FAQs
                // while the request was loading, so this brings them back to the thread where the
                // new ticket appears.
                activeTab = 1
            }
            is UiState.Error -> {
                // The error message is shown as given. The draft is left untouched so the user can
                // retry, and the reset below lets a repeated error trigger the effect again.
                snack = "❌ ${s.message}"
                viewModel.resetSendState()
            }
            else -> {}
        }
    }

    // The top bar's back action pops the navigation back stack. The content padding pad is applied
    // to the Column so that content starts below the bar.
    Scaffold(
        topBar = {
            DalsatraTopBar("💬 Help & Live Support", { navController.popBackStack() })
        },
        containerColor = BgDark
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
        ) {

            // ── Segmented tab switcher ────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(BgElevated)
                    .padding(4.dp)
            ) {
                // Left pill of the segmented control. weight(1f) on both pills splits the row in
                // half, and an unselected pill is transparent so the row's BgElevated shows
                // through.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { activeTab = 0 },
                    shape = RoundedCornerShape(10.dp),
                    color = if (activeTab == 0) { if (theme.isNaruto) ChakraOrange else NeonViolet } else Color.Transparent
                ) {
                    Text(
                        "📚 FAQs",
                        modifier = Modifier.padding(vertical = 10.dp),
                        textAlign = TextAlign.Center,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (activeTab == 0) { if (theme.isNaruto) KunaiGray else Color.White } else TextSecondary
                    )
                }
                // Right pill. Its selected fill uses a different accent from the FAQ pill in both
                // themes, so the active tab is visible by color as well as position.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { activeTab = 1 },
                    shape = RoundedCornerShape(10.dp),
                    color = if (activeTab == 1) { if (theme.isNaruto) SageGold else NeonCyan } else Color.Transparent
                ) {
                    // The count comes from the filtered myTickets, not allTickets. Example: three
                    // tickets inside the window give "🎫 My Tickets (3)", and with none the suffix
                    // is dropped rather than showing "(0)".
                    Text(
                        "🎫 My Tickets${if (myTickets.isNotEmpty()) " (${myTickets.size})" else ""}",
                        modifier = Modifier.padding(vertical = 10.dp),
                        textAlign = TextAlign.Center,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (activeTab == 1) { if (theme.isNaruto) KunaiGray else BgDark } else TextSecondary
                    )
                }
            }

            // ════════════════════════════════════════════════════════════
            //  TAB 0 — FAQs (fixed built-in questions) + external links
            // ════════════════════════════════════════════════════════════
            if (activeTab == 0) {
            // No list state is passed here, so this list starts again at the top every time tab 0
            // is shown.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {

                // The intro card is always the first item of the FAQ tab.
                item { SupportIntroCard(theme) }

                // Shortcut to the ticket tab
                item {
                    // Only switches to the ticket tab; it neither sends anything nor focuses the
                    // composer.
                    Button(
                        onClick = { activeTab = 1 },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = if (theme.isNaruto) ChakraOrange else NeonViolet)
                    ) {
                        Text("💬  Ask Support", fontWeight = FontWeight.Bold)
                    }
                }

                item { SectionTitle("📚", "FAQs") }
                // Keyed by id so each card keeps its AnimatedVisibility state tied to the same FAQ
                // across recompositions.
                items(BuiltInFaqs, key = { it.id }) { faq ->
                    val expanded = openFaqId == faq.id
                    // expanded is derived from openFaqId rather than stored per card, so opening
                    // one card closes whichever card was open before, in either FAQ list. The
                    // accent border marks the open card.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { openFaqId = if (expanded) "" else faq.id },
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = BgCard),
                        border = BorderStroke(1.dp, if (expanded) { if (theme.isNaruto) ChakraOrange else NeonViolet } else BorderColor)
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(faq.emoji, fontSize = 18.sp)
                                Spacer(Modifier.width(8.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        faq.title.uppercase(),
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = if (theme.isNaruto) ChakraOrange else NeonCyan,
                                        letterSpacing = 1.sp
                                    )
                                    Text(
                                        faq.question,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        color = TextPrimary
                                    )
                                }
                                Text(if (expanded) "▲" else "▼", color = TextSecondary, fontSize = 12.sp)
                            }
                            // The spacers and divider sit inside the animated block, so a
                            // collapsed card leaves no gap below the question row.
                            AnimatedVisibility(visible = expanded) {
                                Column {
                                    Spacer(Modifier.height(10.dp))
                                    HorizontalDivider(color = BorderColor)
                                    Spacer(Modifier.height(10.dp))
                                    Text(
                                        faq.answer,
                                        fontSize = 12.sp,
                                        color = TextSecondary,
                                        lineHeight = 18.sp
                                    )
                                }
                            }
                        }
                    }
                }

                // ── Admin-added FAQs (if any) ─────────────────
                if (allFaqs.isNotEmpty()) {
                    // The heading and the list are both skipped when the view model supplies no
                    // FAQs, so no empty section is drawn.
                    item { SectionTitle("➕", "More Help") }
                    // These entries show category where the built-in ones show title, and their
                    // expanded border is NeonViolet whatever the theme.
                    items(allFaqs, key = { it.id }) { faq ->
                        val expanded = openFaqId == faq.id
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { openFaqId = if (expanded) "" else faq.id },
                            shape = RoundedCornerShape(14.dp),
                            colors = CardDefaults.cardColors(containerColor = BgCard),
                            border = BorderStroke(1.dp, if (expanded) NeonViolet else BorderColor)
                        ) {
                            Column(modifier = Modifier.padding(14.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(faq.emoji, fontSize = 18.sp)
                                    Spacer(Modifier.width(8.dp))
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            faq.category.uppercase(),
                                            fontSize = 9.sp,
                                            fontWeight = FontWeight.Bold,
                                            color = NeonCyan,
                                            letterSpacing = 1.sp
                                        )
                                        Text(
                                            faq.question,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.SemiBold,
                                            color = TextPrimary
                                        )
                                    }
                                    Text(
                                        if (expanded) "▲" else "▼",
                                        color = TextSecondary,
                                        fontSize = 12.sp
                                    )
                                }
                                AnimatedVisibility(visible = expanded) {
                                    Column {
                                        Spacer(Modifier.height(10.dp))
                                        HorizontalDivider(color = BorderColor)
                                        Spacer(Modifier.height(10.dp))
                                        Text(
                                            faq.answer,
                                            fontSize = 12.sp,
                                            color = TextSecondary,
                                            lineHeight = 18.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // ── External Help Links — tap opens browser directly ─────────
                if (allLinks.isNotEmpty()) {
                    // The links section, including its heading, appears only when the view model
                    // supplies at least one link.
                    item { SectionTitle("🔗", "Useful Links") }
                    // Tapping a card hands link.url to LocalUriHandler. runCatching discards any
                    // exception from openUri, so a URL that no app can open does nothing instead
                    // of crashing the screen.
                    items(allLinks, key = { it.id }) { link ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { runCatching { uriHandler.openUri(link.url) } },
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = BgCard),
                            border = BorderStroke(1.dp, BorderColor)
                        ) {
                            Row(
                                modifier = Modifier.padding(14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                Text(link.emoji, fontSize = 22.sp)
                                Column(Modifier.weight(1f)) {
                                    Text(link.label, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
                                    // The subtitle line is omitted when it is empty, so a link
                                    // with only a label stays a single row.
                                    if (link.subtitle.isNotEmpty())
                                        Text(link.subtitle, fontSize = 11.sp, color = TextSecondary)
                                }
                                Text("→", color = SportBlue, fontSize = 14.sp)
                            }
                        }
                    }
                }

                // Closing footer item of the FAQ list; the spacers add room above and below the
                // hint text.
                item {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Still need help? Yaha se hi seedha ticket bhejein — admin apke account pe reply karke jawab dega.",
                        fontSize = 11.sp,
                        color = TextSecondary,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(8.dp))
                }
            }
            } else {
                // ════════════════════════════════════════════════════════
                //  TAB 1 — Ticket chat
                // ════════════════════════════════════════════════════════
                Column(modifier = Modifier.fillMaxSize()) {

                    // ── Small chat header ──────────────────────────────
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = BgElevated
                    ) {
                        // Static header row for the chat tab; it does not depend on ticket data.
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text("👩‍💻", fontSize = 22.sp)
                            Column {
                                Text("Dalsatra Support", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
                                Text(
                                    "Admin replies appear right below your question.",
                                    fontSize = 10.sp,
                                    color = TextSecondary
                                )
                            }
                        }
                    }

                    // ── Chat thread: each ticket = your question (+ admin reply) ──
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 16.dp),
                        state = listState,
                        contentPadding = PaddingValues(vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // With no tickets inside the 48-hour window, a placeholder is added, and
                        // the items call below then contributes nothing, so exactly one item
                        // shows.
                        if (myTickets.isEmpty()) {
                            item { EmptyTicketsState() }
                        }

                        // Keyed by ticket id so bubbles keep their identity as tickets arrive and
                        // the shared listState can hold its position by key.
                        items(myTickets, key = { it.id }) { ticket ->
                            TicketChatBubble(ticket, theme)
                        }
                    }

                    // ── Composer — type your question and send ────────
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = BgCard,
                        border = androidx.compose.foundation.BorderStroke(1.dp, BorderColor)
                    ) {
                        // The composer follows the weight(1f) ticket list, so it stays pinned at
                        // the bottom while the list takes the remaining height.
                        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
                            // The Snackbar is drawn inline above the text field rather than
                            // through a SnackbarHost. It therefore appears only on tab 1 and
                            // pushes the field down while it is shown.
                            if (snack.isNotEmpty()) {
                                Snackbar(
                                    modifier = Modifier.padding(16.dp),
                                    containerColor = BgElevated,
                                    action = {
                                        TextButton(onClick = { snack = "" }) {
                                            // Clearing snack hides the Snackbar on the next
                                            // recomposition.
                                            Text("OK", color = NeonLime)
                                        }
                                    }
                                ) {
                                    Text(snack, color = TextPrimary)
                                }
                            }
                            // With minLines 1 and maxLines 4, the field grows up to four lines and
                            // then scrolls its content internally.
                            OutlinedTextField(
                                value = question,
                                onValueChange = { question = it },
                                placeholder = { Text("Apna sawal yahan likhein...", fontSize = 12.sp) },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                minLines = 1,
                                maxLines = 4,
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = NeonViolet,
                                    unfocusedBorderColor = BorderColor,
                                    focusedTextColor = TextPrimary,
                                    unfocusedTextColor = TextPrimary,
                                    cursorColor = NeonViolet,
                                    focusedContainerColor = BgElevated,
                                    unfocusedContainerColor = BgElevated
                                )
                            )
                            Spacer(Modifier.height(8.dp))
                            // Sends the draft exactly as typed. The button is enabled only when
                            // the draft has non-whitespace text and no send is in flight, which
                            // blocks repeat taps during Loading.
                            Button(
                                onClick = { viewModel.sendQuestion(question) },
                                enabled = question.isNotBlank() &&
                                        sendState !is UiState.Loading,
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = if (theme.isNaruto) NeonLime else NeonViolet)
                            ) {
                                // During Loading a small spinner replaces the label; the button
                                // stays disabled through the enabled check above.
                                if (sendState is UiState.Loading) {
                                    CircularProgressIndicator(
                                        Modifier.size(18.dp),
                                        color = Color.White,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text("💬  Send to Support", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── Chat-style ticket bubble: your question on the right, admin reply on the left ──
@Composable
private fun TicketChatBubble(ticket: SupportTicket, theme: ThemeState) {
    // statusTheme supplies the emoji and color for the reply header, both keyed by the ticket status.
    val statusTheme = supportStatusTheme(ticket.status)
    // The age string is computed during composition, so it only changes when this bubble
    // recomposes, not on a timer.
    val time = supportTimeAgo(ticket.createdAt.toDate())
    // The theme accent colors only the user's side; the reply side takes its color from the ticket
    // status.
    val accent = if (theme.isNaruto) ChakraOrange else NeonViolet

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {

        // ── Your question (right side) ─────────────────────────────────────
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // RoundedCornerShape's four-argument order is topStart, topEnd, bottomEnd,
            // bottomStart, so the 4.dp bottom-end corner forms a tail toward the right edge.
            // widthIn caps the bubble at 280.dp, and the 0.18 and 0.45 alphas tint the fill and
            // border with the accent.
            Surface(
                shape = RoundedCornerShape(14.dp, 14.dp, 4.dp, 14.dp),
                color = accent.copy(alpha = 0.18f),
                border = BorderStroke(1.dp, accent.copy(alpha = 0.45f)),
                modifier = Modifier.widthIn(max = 280.dp)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("You", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = accent)
                    Spacer(Modifier.height(4.dp))
                    Text(ticket.question, fontSize = 12.sp, color = TextPrimary, lineHeight = 17.sp)
                    Spacer(Modifier.height(4.dp))
                    Text(time, fontSize = 9.sp, color = TextSecondary, modifier = Modifier.align(Alignment.End))
                }
            }
        }

        // ── Admin reply or status hint (left side) ─────────────────────────
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
            // Mirror of the question bubble: the 4.dp bottom-start corner puts the tail on the
            // left.
            Surface(
                shape = RoundedCornerShape(14.dp, 14.dp, 14.dp, 4.dp),
                color = BgElevated,
                border = BorderStroke(1.dp, BorderColor),
                modifier = Modifier.widthIn(max = 280.dp)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The status is lowercased before matching, so "Answered", "replied" or
                        // "RESOLVED" give ✅ in NeonLime and "closed" gives 🔒 in KunaiGray. Any
                        // other value, including an empty status, gives ⏳ in SageGold.
                        Text(statusTheme.emoji, fontSize = 12.sp)
                        Spacer(Modifier.width(4.dp))
                        Text("Support", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = statusTheme.color)
                    }
                    Spacer(Modifier.height(4.dp))
                    // An answer made only of spaces counts as no answer. The placeholder depends
                    // only on the answer, not the status, so a closed ticket without an answer
                    // still reads as waiting.
                    if (ticket.answer.isNotBlank()) {
                        Text("Admin: ${ticket.answer}", fontSize = 12.sp, color = TextPrimary, lineHeight = 17.sp)
                    } else {
                        Text(
                            "Waiting for admin reply…",
                            fontSize = 12.sp,
                            color = TextSecondary,
                            fontStyle = androidx.compose.ui.text.font.FontStyle.Italic
                        )
                    }
                }
            }
        }
    }
}

/**
 * Placeholder used as the only thread item when no ticket falls inside the 48-hour window.
 */
@Composable
private fun EmptyTicketsState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text("💬", fontSize = 46.sp)
        Text("No conversation yet", color = TextSecondary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        Text(
            "Type a question below — your chat with admin will show up here.",
            color = TextSecondary,
            fontSize = 11.sp
        )
    }
}

/**
 * Emoji-plus-heading row placed above each section of the FAQ tab.
 */
@Composable
private fun SectionTitle(emoji: String, title: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(emoji, fontSize = 18.sp)
        Text(title, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
    }
}

/**
 * Header card at the top of the FAQ tab. theme.isNaruto picks the two border gradient colors and
 * the emoji.
 */
@Composable
private fun SupportIntroCard(theme: ThemeState) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = BgCard),
        border = BorderStroke(
            1.dp,
            Brush.horizontalGradient(listOf(if (theme.isNaruto) NeonLime else NeonViolet, if (theme.isNaruto) ChakraOrange else NeonCyan))
        )
    ) {
        // The vertical gradient from theme.card to theme.background is painted on the Row, so it
        // covers the card's BgCard fill inside the gradient border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(theme.card, theme.background)))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(if (theme.isNaruto) "🍥" else "🎧", fontSize = 30.sp)
            Column {
                Text("Dalsatra Support Desk", fontWeight = FontWeight.Black, fontSize = 15.sp, color = TextPrimary)
                Text(
                    "Payment ho gaya but wallet update nahi hua? Neeche se seedha support ticket bhej sakte hain.",
                    fontSize = 11.sp,
                    color = TextSecondary,
                    lineHeight = 16.sp
                )
            }
        }
    }
}

// ── Ticket status and age ──
private data class SupportStatusTheme(val emoji: String, val color: Color)

/** Open tickets wait, answered ones are green, and a closed one is grey. */
private fun supportStatusTheme(status: String): SupportStatusTheme = when (status.lowercase()) {
    "answered", "replied", "resolved" -> SupportStatusTheme("✅", NeonLime)
    "closed" -> SupportStatusTheme("🔒", KunaiGray)
    else -> SupportStatusTheme("⏳", SageGold)
}

/** "just now", "5m ago", "3h ago" or "2d ago" from [date] to the present. */
private fun supportTimeAgo(date: java.util.Date): String {
    // Integer division floors elapsed milliseconds to whole minutes. coerceAtLeast(0) turns a
    // creation time in the future into 0, so the result reads "just now" rather than a negative
    // age.
    val minutes = (System.currentTimeMillis() - date.time).coerceAtLeast(0) / 60_000
    return when {
        minutes < 1 -> "just now"
        // Under an hour the age is shown in minutes, e.g. 59 minutes gives "59m ago".
        minutes < 60 -> "${minutes}m ago"
        // Hours are floored as well, so 90 minutes gives "1h ago" and 1439 minutes gives "23h
        // ago". From 1440 minutes the else branch counts whole days, so 2879 minutes is still "1d
        // ago".
        minutes < 24 * 60 -> "${minutes / 60}h ago"
        else -> "${minutes / (24 * 60)}d ago"
    }
}
