/*
 * Shows one match's chat and sends new messages to it. On entry it asks the view model to load the
 * chat for tid. The list is then read from the view model's chat flow, and the view scrolls to the
 * last item each time the message count changes. The send button passes the typed text to sendChat
 * and empties the field at once. ChatBubble draws each message, and whether a message counts as
 * your own comes from comparing its senderUid with viewModel.myUid.
 */
package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.ChatMessage
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.EmptyState
import com.dalsatra.user.ui.components.PlayerAvatar
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toFormattedDate
import com.dalsatra.user.viewmodel.TournamentViewModel

/** The players' chat of one match: messages oldest first, your own on the right. */
@Composable
fun MatchChatScreen(navController: NavController, tid: String, viewModel: TournamentViewModel = hiltViewModel()) {
    // Each new list the view model emits recomposes the screen, and the scroll effect below is
    // keyed to its size.
    val chat by viewModel.chat.collectAsState()
    // Draft text lives only in this composition and is not pushed to the view model until it is
    // sent.
    var text by remember { mutableStateOf("") }
    // The LazyColumn and the scroll effect share this state, which lets the effect move the list
    // it drives.
    val listState = rememberLazyListState()
    // Keyed on tid, so it runs once on entry and again only if the screen is reused for a
    // different match.
    LaunchedEffect(tid) { viewModel.loadChat(tid) }
    // Follows the newest message.
    LaunchedEffect(chat.size) { if (chat.isNotEmpty()) listState.animateScrollToItem(chat.size - 1) }

    // The theme supplies only the background colour here; the bubble colours are fixed theme
    // constants.
    val theme = LocalAppTheme.current
    Scaffold(
        topBar = { DalsatraTopBar("💬 Match Chat", { navController.popBackStack() }) },
        bottomBar = {
            Row(Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the field all the row width left over after the send button.
                DalsatraTextField(value = text, onValueChange = { text = it }, label = "Message", leadingIcon = Icons.AutoMirrored.Rounded.Chat, modifier = Modifier.weight(1f))
                // The field is cleared as soon as sendChat is called, without waiting for any
                // outcome. Text is sent untrimmed, and a draft that is only spaces keeps the
                // button disabled.
                IconButton(onClick = { viewModel.sendChat(tid, text); text = "" }, enabled = text.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = "Send", tint = NeonViolet)
                }
            }
        },
        containerColor = theme.background
    ) { padding ->
        if (chat.isEmpty()) {
            // Returning early means the LazyColumn is never composed for an empty chat, which
            // matches the isNotEmpty guard on the scroll effect.
            EmptyState("💬", "No messages yet", "Say hi to the other players!", Modifier.padding(padding))
            return@Scaffold
        }
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keying by msgId keeps each bubble's identity stable as messages are appended.
            // LazyColumn requires these keys to be unique within the list.
            items(chat, key = { it.msgId }) { m -> ChatBubble(m, mine = m.senderUid == viewModel.myUid) }
        }
    }
}

/**
 * Lays out one message. Your own message sits on the right with a violet tint; anyone else's sits
 * on the left with an avatar, their name and a creator badge when it applies.
 */
@Composable
private fun ChatBubble(m: ChatMessage, mine: Boolean) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The avatar is drawn before the bubble, so it sits at the left edge beside other people's
        // messages.
        if (!mine) PlayerAvatar(m.senderPhoto, m.senderName, 32.dp, Modifier.padding(end = 8.dp), circle = true)
        // The 280 dp cap makes long messages wrap instead of spanning the full row.
        Column(
            Modifier.widthIn(max = 280.dp)
                .background(if (mine) NeonViolet.copy(alpha = 0.25f) else BgCard, RoundedCornerShape(14.dp))
                .padding(10.dp)
        ) {
            // Your own bubbles skip the name row, since the right-hand alignment already marks
            // them as yours.
            if (!mine) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(m.senderName, style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary, fontWeight = FontWeight.Bold))
                if (m.senderIsCreator) CreatorBadge(size = 14.dp)
            }
            Text(m.text, style = MaterialTheme.typography.bodyMedium)
            // The timestamp is formatted by toFormattedDate from createdAt and shown under the
            // text in muted colour.
            Text(m.createdAt.toFormattedDate(), style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
        }
    }
}
