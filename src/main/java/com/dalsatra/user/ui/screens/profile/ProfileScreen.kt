/*
 * Builds the player's profile page from ProfileViewModel's user and updateState flows: a header,
 * an optional status message, an inline edit form, a rank card, achievement progress and a menu.
 * Editing runs as a loop. The header's edit icon clears the message and sets isEditing, and an
 * effect copies the stored user into the hoisted form states. Save calls updateProfile, and a
 * second effect on updateState closes the form or shows the error, then resets. Rank text and
 * progress come from RankSystem through rankTierOf, and achievements come from fixed targets in
 * achievementsOf. Logout only raises a flag that shows LogoutDialog over the Scaffold.
 */
package com.dalsatra.user.ui.screens.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.material.icons.rounded.Tag
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.components.CombatBadge
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.DalsatraBottomBar
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.EMBLEM_PREFIX
import com.dalsatra.user.ui.components.EmblemAvatar
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.OutlinedNeonButton
import com.dalsatra.user.ui.components.PlayerAvatar
import com.dalsatra.user.ui.components.StatChip
import com.dalsatra.user.ui.components.WARRIOR_AVATARS
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.SharinganRed
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.utils.RankSystem
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.viewmodel.ProfileViewModel
import java.io.InputStream

/**
 * Achievement card data; nothing here keeps cur within 0..target, callers get raw counts.
 */
internal data class Achievement(val emoji: String, val name: String, val desc: String, val cur: Int, val target: Int, val color: Color)

/**
 * Rank tier with two display names, Int floor and span, and a color.
 */
internal data class RankTier(val name: String, val shinobiName: String, val floor: Int, val span: Int, val color: Color)

// ── Profile ──────────────────────────────────────────────────────────────────
@Composable
fun ProfileScreen(navController: NavController, viewModel: ProfileViewModel = hiltViewModel()) {
    val theme = LocalAppTheme.current
    /**
     * Passed to ProfileMenu, which opens the two policy pages through it.
     */
    val uriHandler = LocalUriHandler.current
    /**
     * Kept as a State so EditProfileForm and its avatar options can read the latest user
     * themselves.
     */
    val userState = viewModel.user.collectAsState()
    /**
     * Read once per composition. While it is null, the header shows "Player" and every count and
     * balance shows zero.
     */
    val user = userState.value
    val updateState = viewModel.updateState.collectAsState()
    /**
     * The form fields are hoisted here as MutableState objects so EditProfileForm can write them
     * and the effect below can refill them. Nothing is sent until Save is tapped.
     */
    val isEditing = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val igName = remember { mutableStateOf("") }
    val igUid = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    /**
     * Sent with Save but never edited by the form, so it only carries the stored preferred game
     * copied in when the form opens.
     */
    val selectedGame = remember { mutableStateOf("") }
    /**
     * Set by the Logout menu row and cleared by the dialog's dismiss lambda.
     */
    val showLogoutDialog = remember { mutableStateOf(false) }
    /**
     * Holds a leading "✅" or "❌", and that prefix also picks its colour below.
     */
    var message by remember { mutableStateOf("") }

    // The form starts from the stored profile each time it opens.
    LaunchedEffect(isEditing.value) {
        // Runs on every change of the flag but copies only when it turns true. If the user has not
        // loaded yet, the fields keep whatever they held before.
        if (isEditing.value) userState.value?.let { u ->
            name.value = u.name; igName.value = u.igName; igUid.value = u.igUid
            phone.value = u.phone; selectedGame.value = u.preferredGame
        }
    }
    // Success closes the form; each outcome is handled once and then reset.
    LaunchedEffect(updateState.value) {
        // Because the state is reset after each outcome, a later Success or Error is a new key and
        // runs this effect again.
        when (val s = updateState.value) {
            is UiState.Success -> { isEditing.value = false; message = "✅ Profile updated"; viewModel.resetUpdateState() }
            is UiState.Error -> { message = "❌ ${s.message}"; viewModel.resetUpdateState() }
            else -> Unit
        }
    }

    /**
     * containerColor is the fixed BgDark rather than theme.background, so this page keeps the same
     * background in every theme.
     */
    Scaffold(
        topBar = { DalsatraTopBar("Profile") },
        bottomBar = { DalsatraBottomBar(navController) },
        containerColor = BgDark
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            contentPadding = PaddingValues(16.dp)
        ) {
            // Clearing the message on edit keeps an old "Profile updated" line from showing above
            // a fresh form.
            item { ProfileHeader(user, theme) { message = ""; isEditing.value = true } }
            // Items are added conditionally, so a blank message or a closed form takes no row and
            // no spacing.
            if (message.isNotBlank()) item {
                // Green only for the success prefix. Any other text, errors included, uses
                // StatusLive.
                Text(message, style = MaterialTheme.typography.labelMedium.copy(
                    color = if (message.startsWith("✅")) NeonGreen else StatusLive))
            }
            if (isEditing.value) item {
                GlassCard(Modifier.fillMaxWidth()) {
                    // Receives the states themselves rather than their values, so its edits, close
                    // icon and Cancel button act directly on this screen's state.
                    EditProfileForm(theme, userState, viewModel, isEditing, name, igName, igUid, phone, selectedGame, updateState)
                }
            }
            // RankCard and AchievementsCard both take the nullable user and fall back to zero
            // counts.
            item { RankCard(user, theme) }
            item { AchievementsCard(user) }
            item { ProfileMenu(navController, uriHandler, showLogoutDialog) }
        }
    }

    /**
     * Composed after the Scaffold so it draws over it. The trailing lambda clears the flag, which
     * removes the dialog from composition.
     */
    if (showLogoutDialog.value) LogoutDialog(navController, viewModel) { showLogoutDialog.value = false }
}

// ── Header ───────────────────────────────────────────────────────────────────
@Composable
private fun ProfileHeader(user: User?, theme: ThemeState, onEdit: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // Reads photoUrl, so an emblem picked in the form shows here once the user flow emits
            // the new value.
            PlayerAvatar(user?.photoUrl, user?.name.orEmpty(), 72.dp, circle = true)
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // ifBlank covers both a null user and an empty name.
                    Text(user?.name.orEmpty().ifBlank { "Player" },
                        style = MaterialTheme.typography.titleLarge.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
                    if (user?.isApprovedCreator == true) CreatorBadge(size = 20.dp)
                }
                // Shown only for a non-blank in-game name. The UID is printed as stored, even if
                // blank.
                if (!user?.igName.isNullOrBlank())
                    Text("🎮 ${user?.igName}  •  UID ${user?.igUid}", style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary))
                Text(user?.phone.orEmpty(), style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
            }
            IconButton(onClick = onEdit) { Icon(Icons.Rounded.Edit, "Edit profile", tint = theme.primary) }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // A null balance shows as 0.0 formatted by toRupees.
            StatChip("Wallet", (user?.walletBalance ?: 0.0).toRupees(), NeonGreen)
            StatChip("Winnings", (user?.winningsBalance ?: 0.0).toRupees(), GoldColor)
            StatChip("Coins", "${user?.coins ?: 0}", theme.primary)
        }
    }
}

// ── Rank ─────────────────────────────────────────────────────────────────────
private val SHINOBI_RANKS = listOf("Academy Student", "Genin", "Chunin", "Jonin", "Kage")

/** The RankSystem tier of [xp] with its shinobi name, XP floor and span up to the next tier. */
private fun rankTierOf(xp: Int): RankTier {
    val tier = RankSystem.tierOf(xp)
    val next = RankSystem.nextTier(xp)
    // SHINOBI_RANKS is indexed by the tier's position in RankSystem.TIERS, so the first tier maps
    // to "Academy Student". Span is the gap to the next tier's minXp: for example, floor 500 with
    // a next tier at 1500 gives span 1000. At the top tier next is null, so span is 0.
    return RankTier(tier.name, SHINOBI_RANKS[RankSystem.TIERS.indexOf(tier)], tier.minXp,
        (next?.minXp ?: tier.minXp) - tier.minXp, Color(tier.colorHex))
}

@Composable
private fun RankCard(user: User?, theme: ThemeState) {
    // One xp value drives the tier name and colour, the progress bar and the caption.
    val xp = RankSystem.xpOf(user)
    val tier = rankTierOf(xp)
    // Null only at the top tier, which selects the "Top rank reached" caption below.
    val next = RankSystem.nextTier(xp)
    GlassCard(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                // theme.isNaruto selects the shinobi name, and other themes show RankSystem's tier
                // name.
                Text(if (theme.isNaruto) tier.shinobiName else tier.name,
                    style = MaterialTheme.typography.titleMedium.copy(color = tier.color, fontWeight = FontWeight.Bold))
                Text("$xp XP", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
            }
            CombatBadge(user?.totalKills ?: 0, showName = true)
        }
        Spacer(Modifier.height(10.dp))
        LinearProgressIndicator(
            progress = { RankSystem.progress(xp) },
            modifier = Modifier.fillMaxWidth().height(8.dp),
            color = tier.color, trackColor = BorderColor
        )
        Spacer(Modifier.height(6.dp))
        // With floor 500 and span 1000, xp 800 shows "300 / 1000 XP", then RankSystem.xpToNext's
        // value and the next tier's name. The span form appears only when a next tier exists, so a
        // span of 0 is never printed.
        Text(
            if (next == null) "Top rank reached" else "${xp - tier.floor} / ${tier.span} XP • ${RankSystem.xpToNext(xp)} XP to ${next.name}",
            style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary)
        )
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Each null count falls back to 0.
            StatChip("Matches", "${user?.totalMatches ?: 0}")
            StatChip("Wins", "${user?.totalWins ?: 0}", GoldColor)
            StatChip("Kills", "${user?.totalKills ?: 0}", SharinganRed)
            // Two decimals, so a ratio of 1.5 prints "1.50".
            StatChip("K/D", String.format("%.2f", RankSystem.kd(user)), NeonCyan)
        }
    }
}

// ── Achievements ─────────────────────────────────────────────────────────────
private fun achievementsOf(user: User?): List<Achievement> = listOf(
    Achievement("🩸", "First Blood", "Get your first kill", user?.totalKills ?: 0, 1, SharinganRed),
    Achievement("🎯", "Sharpshooter", "Reach 100 kills", user?.totalKills ?: 0, 100, NeonCyan),
    Achievement("🏆", "Champion", "Win 10 matches", user?.totalWins ?: 0, 10, GoldColor),
    Achievement("⚔️", "Veteran", "Play 50 matches", user?.totalMatches ?: 0, 50, NeonViolet),
    Achievement("🤝", "Recruiter", "Refer 5 friends", user?.totalReferrals ?: 0, 5, NeonGreen),
    Achievement("🔥", "Dedicated", "7-day check-in streak", user?.checkinStreak ?: 0, 7, ChakraOrange)
)

@Composable
private fun AchievementsCard(user: User?) {
    GlassCard(Modifier.fillMaxWidth()) {
        Text("🏅 Achievements", style = MaterialTheme.typography.titleSmall.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
        // Six achievements give three rows of two. Each card has weight(1f), so an odd last card
        // would fill its row alone.
        achievementsOf(user).chunked(2).forEach { pair ->
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                pair.forEach { a ->
                    val done = a.cur.coerceIn(0, a.target)
                    Column(Modifier.weight(1f).border(1.dp, a.color.copy(alpha = 0.4f), RoundedCornerShape(12.dp)).padding(10.dp)) {
                        Text("${a.emoji} ${a.name}", style = MaterialTheme.typography.labelLarge.copy(color = a.color, fontWeight = FontWeight.Bold))
                        Text(a.desc, style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                        Spacer(Modifier.height(6.dp))
                        // Every target in achievementsOf is positive, so the divisor is never
                        // zero. First Blood's target of 1 fills its bar with a single kill.
                        LinearProgressIndicator(progress = { done.toFloat() / a.target }, modifier = Modifier.fillMaxWidth(), color = a.color, trackColor = BorderColor)
                        Text("$done/${a.target}", fontSize = 10.sp, color = TextSecondary)
                    }
                }
            }
        }
    }
}

// ── Edit profile ─────────────────────────────────────────────────────────────
/**
 * Holds the hoisted edit-form state passed in by the caller. Every field edit writes straight into
 * those MutableStates, so the caller sees changes immediately. Each text, colour and accent choice
 * depends on theme.isNaruto.
 */
@Composable
private fun EditProfileForm(
    theme: ThemeState,
    user: State<User?>,
    viewModel: ProfileViewModel,
    isEditing: MutableState<Boolean>,
    name: MutableState<String>,
    igName: MutableState<String>,
    igUid: MutableState<String>,
    phone: MutableState<String>,
    selectedGame: MutableState<String>,
    updateState: State<UiState<Unit>>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Title on the left and the close icon at the far end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Rounded.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (theme.isNaruto) ChakraOrange else NeonViolet
                )
                Text(
                    text = "Edit Profile",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            // Closes the form without saving. Field values are left as they are.
            IconButton(
                onClick = { isEditing.value = false },
                modifier = Modifier.size(28.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null
                )
            }
        }
        // Only labels and colours switch on theme.isNaruto, and the avatar options are the same in
        // every theme.
        Text(
            text = (if (theme.isNaruto) "CHOOSE SHINOBI AVATAR" else "CHOOSE GAMING AVATAR"),
            style = MaterialTheme.typography.labelSmall.copy(
                color = if (theme.isNaruto) RasenganCyan else NeonCyan,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp
            )
        )
        // Lazy, so only the avatar options in view are composed.
        LazyRow(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // One option per entry in WARRIOR_AVATARS, identified by its index. An empty list
            // shows an empty row.
            items(count = WARRIOR_AVATARS.size) { index ->
                WarriorAvatarOption(
                    index = index,
                    theme = theme,
                    user = user.value,
                    viewModel = viewModel
                )
            }
        }
        // Captured during composition so the picker callback, which runs later outside
        // composition, can still reach the content resolver.
        val context = LocalContext.current
        // Drives both the button label and its loading indicator, so the two always switch
        // together.
        val photoUploading by viewModel.photoUploading.collectAsState()
        // Reads the picked image and hands its bytes to the view model for upload
        val photoPicker = rememberLauncherForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri ->
            if (uri != null) {
                // openInputStream can return null for a URI it cannot open, in which case
                // nothing is uploaded. `use` closes the stream even if reading fails, and the
                // whole image is read into memory before upload.
                val bytes = context.contentResolver.openInputStream(uri)
                    ?.use(InputStream::readBytes)
                // A null result is dropped silently, so the user sees no error and the button
                // state does not change.
                if (bytes != null) viewModel.uploadPhoto(bytes)
            }
        }
        GradientButton(
            text = if (photoUploading) "Uploading..." else "📷 Upload Photo from Gallery",
            onClick = {
                photoPicker.launch("image/*")
            },
            modifier = Modifier.fillMaxWidth(),
            isLoading = photoUploading
        )
        // The colour is drawn at half opacity so the divider stays faint against either
        // theme's border colour.
        HorizontalDivider(
            color = (if (theme.isNaruto) theme.border else BorderColor).copy(alpha = 0.5f)
        )
        // Section label above the four text fields.
        Text(
            text = (if (theme.isNaruto) "SHINOBI IDENTITY" else "PLAYER DETAILS"),
            style = MaterialTheme.typography.labelSmall.copy(
                color = if (theme.isNaruto) ChakraOrange else NeonViolet,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp
            )
        )
        // Each edit is stored exactly as typed, with no trimming, and reaches the view model only
        // through Save.
        DalsatraTextField(
            value = name.value,
            onValueChange = { name.value = it },
            label = "Full Name",
            leadingIcon = Icons.Rounded.Person
        )
        DalsatraTextField(
            value = igName.value,
            onValueChange = { igName.value = it },
            label = "In-Game Name",
            leadingIcon = Icons.Rounded.SportsEsports
        )
        DalsatraTextField(
            value = igUid.value,
            onValueChange = { igUid.value = it },
            label = "In-Game UID",
            leadingIcon = Icons.Rounded.Tag
        )
        // No keyboardType is passed here, only value, callback, label and icon.
        DalsatraTextField(
            value = phone.value,
            onValueChange = { phone.value = it },
            label = "Mobile",
            leadingIcon = Icons.Rounded.Phone
        )
        // Save and Cancel split the row equally through weight(1.0f).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Reads all five fields at click time, including selectedGame, which this form
            // never edits and sends as it currently stands.
            GradientButton(
                text = "Save",
                onClick = {
                    viewModel.updateProfile(
                        name.value,
                        igName.value,
                        igUid.value,
                        phone.value,
                        selectedGame.value
                    )
                },
                modifier = Modifier.weight(1.0f),
                isLoading = updateState.value is UiState.Loading
            )
            // Like the close icon, this only leaves edit mode. The name, igName, igUid and
            // phone states keep whatever was typed until the form opens again.
            OutlinedNeonButton(
                text = "Cancel",
                onClick = { isEditing.value = false },
                modifier = Modifier.weight(1.0f)
            )
        }
    }
}

/** One emblem choice; the chosen one is ringed, and a tap saves it as the profile photo. */
@Composable
private fun WarriorAvatarOption(index: Int, theme: ThemeState, user: User?, viewModel: ProfileViewModel) {
    // For example, index 2 is ringed only when photoUrl equals EMBLEM_PREFIX followed by "2". A
    // gallery photo URL matches no index, so then no option is ringed.
    val selected = user?.photoUrl == "$EMBLEM_PREFIX$index"
    // The description numbers emblems from 1, while the stored value uses the 0-based index. A tap
    // calls updatePhoto at once, separately from Save and Cancel.
    EmblemAvatar(
        index, 56.dp,
        Modifier
            .border(2.dp, if (selected) theme.primary else Color.Transparent, RoundedCornerShape(16.dp))
            .semantics { contentDescription = "Emblem ${index + 1}" }
            .clickable { viewModel.updatePhoto("$EMBLEM_PREFIX$index") }
    )
}

// ── Menu ─────────────────────────────────────────────────────────────────────
/**
 * The caller passes in the navigation, link handling and logout state.
 */
@Composable
private fun ProfileMenu(
    navController: NavController,
    uriHandler: UriHandler,
    showLogoutDialog: MutableState<Boolean>,
) {
    // Rows stack in the listed order with 8dp gaps.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each app row pushes its route with no popUpTo, so Back returns to this screen.
        ProfileMenuItem(Icons.Rounded.EmojiEvents, "My Tournaments", GoldColor) {
            navController.navigate(Screen.MyTournaments.route)
        }
        ProfileMenuItem(Icons.Rounded.AccountBalanceWallet, "Wallet & Transactions", NeonGreen) {
            navController.navigate(Screen.Wallet.route)
        }
        ProfileMenuItem(Icons.Rounded.Verified, "Creator Program", NeonViolet) {
            navController.navigate(Screen.Creator.route)
        }
        ProfileMenuItem(Icons.Rounded.Settings, "Settings", NeonCyan) {
            navController.navigate(Screen.Settings.route)
        }
        ProfileMenuItem(Icons.Rounded.SupportAgent, "Help & Support", NeonCyan) {
            navController.navigate(Screen.Support.route)
        }
        // The policy pages go through UriHandler, not NavController, so they are not app
        // routes and add nothing to the back stack.
        ProfileMenuItem(Icons.Rounded.PrivacyTip, "Privacy Policy", NeonViolet) {
            uriHandler.openUri("https://company.example/privacy")
        }
        ProfileMenuItem(Icons.Rounded.Gavel, "Terms & Conditions", NeonViolet) {
            uriHandler.openUri("https://company.example/terms")
        }
        // Logout only raises the shared dialog flag. The caller owns that state and shows the
        // confirmation, so this row never signs the user out by itself.
        ProfileMenuItem(Icons.Rounded.Logout, "Logout", StatusLive) { showLogoutDialog.value = true }
    }
}

/**
 * Passes an empty string as SettingsItem's third argument and forwards icon, label, colour and
 * click handler unchanged, so every menu row is drawn by the same row composable.
 */
@Composable
private fun ProfileMenuItem(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) =
    SettingsItem(icon, label, "", color, onClick)
