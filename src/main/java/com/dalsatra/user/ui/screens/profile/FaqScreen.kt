/*
 * Shows fixed help text as a scrolling list of question and answer pairs. The private faqs list of
 * Pairs feeds a LazyColumn inside a Scaffold, and the top bar's lambda pops the navigation back
 * stack. Nothing is kept as state, so each recomposition draws the same rows.
 */
package com.dalsatra.user.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.theme.BgDark

// Question / answer pairs shown on the FAQ screen
private val faqs = listOf(
    "How do I join a tournament?" to
        "Open a tournament from Home, accept the rules, pick your seat and tap Confirm Join. The entry fee is deducted from your wallet.",
    "When do I get the Room ID & Password?" to
        "They appear on the match's Room screen shortly before the match starts. Keep notifications on so you don't miss them.",
    "How do I add money?" to
        "Go to Wallet \u2192 Add Money, choose an amount, pay to the shown UPI ID / QR from any UPI app, then enter your Transaction ID to get credited instantly.",
    "How do withdrawals work?" to
        "Wallet \u2192 Withdraw. Choose UPI or a gift code (Google Play / Amazon). Admin approves it and the money/code reaches you.",
    "How do I earn coins?" to
        "Refer friends, complete tasks, and win matches. Coins can be redeemed as per the app's coin rate.",
    "My prize/result is not showing?" to
        "Results are declared after admin verifies the match. Your winnings are credited to your wallet automatically once declared.",
    "How do I report a cheater?" to
        "On the match Room screen tap 'Report Hacker/Cheater' and submit the player and reason. Our team reviews every report.",
    "Is my money safe?" to
        "Yes. Entry fees are held safely and refunded automatically if a match is cancelled. Withdrawals are processed by admin."
)

/**
 * The NavController is used only to pop the back stack, which leaves this screen.
 */
@Composable
fun FaqScreen(navController: NavController) {
    // The Scaffold's padding is applied before the extra 16.dp, so the list starts below the top
    // bar and is inset on all sides.
    Scaffold(topBar = { DalsatraTopBar("❓ FAQ & Help", { navController.popBackStack() }) }, containerColor = BgDark) { padding ->
        LazyColumn(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each Pair is destructured into question and answer. No key is given, so rows are
            // identified by position, and the eight entries in faqs give eight rows.
            items(faqs) { (question, answer) ->
                Column {
                    // The bold question sits directly above its plain answer, and the 12.dp
                    // spacing separates one pair from the next.
                    Text(question, fontWeight = FontWeight.Bold)
                    Text(answer)
                }
            }
        }
    }
}
