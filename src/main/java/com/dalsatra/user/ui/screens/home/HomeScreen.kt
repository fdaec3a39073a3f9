package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.CyberIcon
import com.dalsatra.user.ui.components.IndianClassicDecorations
import com.dalsatra.user.ui.components.PlayerAvatar
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.BulmaGolden
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GpsRed
import com.dalsatra.user.ui.theme.IndianSaffron
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.ShinobiCard
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.WoodAccent
import com.dalsatra.user.ui.theme.WoodBg
import com.dalsatra.user.ui.theme.WoodRust
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    val upcomingTournaments by viewModel.upcomingTournaments.collectAsState()
    val ongoingTournaments  by viewModel.ongoingTournaments.collectAsState()
    val completedTournaments by viewModel.completedTournaments.collectAsState()
    val walletBalance  by viewModel.walletBalance.collectAsState()
    val coinsBalance   by viewModel.coinsBalance.collectAsState()
    val banners        by viewModel.banners.collectAsState()
    val unreadCount    by viewModel.unreadNotifCount.collectAsState()
    val appConfig      by viewModel.appConfig.collectAsState()

    // ── Feedback Popup State ──────────────────────────────────────────────
    var feedbackDismissed   by remember { mutableStateOf(false) }
    // The rating starts at 5, so submitting without tapping a star sends 5.
    var selectedRating      by remember { mutableIntStateOf(5) }
    var feedbackText        by remember { mutableStateOf("") }
    // feedbackMsg holds both the validation text and the result text, and it is drawn in GpsRed
    // under the text field whenever it is non-empty.
    var feedbackMsg         by remember { mutableStateOf("") }
    val isSubmittingFeedback by viewModel.isSubmittingFeedback.collectAsState()
    val feedbackSubmitted    by viewModel.feedbackSubmitted.collectAsState()

    // Filters
    var searchQuery by remember { mutableStateOf("") }
    // "All" is a sentinel that disables the filter. The filter code compares it with == and
    // matches it in a when, case-sensitive, so chip labels must keep exactly this spelling.
    var modeFilter  by remember { mutableStateOf("All") }
    // The filter treats "BGMI" and "Free Fire" as substring groups. "BGMI" matches any game
    // containing "bgmi" or "pubg". "Free Fire" matches any game containing "free" or "ff",
    // ignoring case. Any other value, such as "Valorant", must equal the game name apart from
    // case.
    var gameFilter  by remember { mutableStateOf("All") }

    val me by viewModel.me.collectAsState()

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope       = rememberCoroutineScope()
    val listState   = rememberLazyListState()
    val theme       = LocalAppTheme.current

    // Smoothly scrolls the list to the tournaments section
    fun scrollToTournaments() {
        scope.launch {
            listState.animateScrollToItem(3)
        }
    }

    // ── Smart filtered list ───────────────────────────────────────────────
    val currentList = remember(upcomingTournaments, ongoingTournaments, modeFilter, gameFilter, searchQuery) {
        // nowMs is read only when a remember key changes. A tournament whose start time passes
        // while the keys stay the same keeps the started/future state it had at that moment until
        // the next recompute.
        val nowMs = System.currentTimeMillis()
        // A start time exactly equal to nowMs counts as started.
        fun hasStarted(t: Tournament) =
            t.dateTime.toDate().time <= nowMs
        // A totalSlots of 0 never counts as full. With totalSlots 100, filledSlots 100 is full and
        // filledSlots 99 is not.
        fun isFull(t: Tournament) =
            t.totalSlots > 0 && t.filledSlots >= t.totalSlots

        // Build combined list of live + upcoming (only truly upcoming = future datetime)
        val liveOnes  = (ongoingTournaments +
                        upcomingTournaments.filter { hasStarted(it) }).distinctBy { it.tid }
        val futureOnly = upcomingTournaments.filter { !hasStarted(it) }
        // A second distinctBy also drops any future upcoming entry whose tid already appears among
        // the live ones.
        val combined  = (liveOnes + futureOnly).distinctBy { it.tid }

        // Live and upcoming are joined with the live entries first, and distinctBy keeps the first
        // copy of each tid. So when a tid is in both ongoingTournaments and upcomingTournaments,
        // the ongoing copy is the one kept. Each item must then pass all three filters: the mode,
        // the game and the search text.
        combined
            .filter { t ->
                (modeFilter == "All" || t.gameMode.equals(modeFilter, true)) &&
                when (gameFilter) {
                    "All"       -> true
                    "BGMI"      -> t.game.contains("bgmi", true) || t.game.contains("pubg", true)
                    "Free Fire" -> t.game.contains("free", true) || t.game.contains("ff", true)
                    else        -> t.game.equals(gameFilter, true)
                } &&
                (searchQuery.isBlank() ||
                    t.title.contains(searchQuery, true) ||
                    t.game.contains(searchQuery, true))
            }
            // Full tournaments go last, then by start time
            .sortedWith(
                compareBy<Tournament> { isFull(it) }
                    .thenBy { it.dateTime.toDate().time }
            )
    }

    // The drawer gets "Player" when me is null and isCreator only when isApprovedCreator is
    // exactly true. A null user therefore shows as a non-creator.
    ModalNavigationDrawer(
        drawerState     = drawerState,
        drawerContent   = {
        HomeDrawer(
        navController = navController,
        userName      = me?.name ?: "Player",
        photoUrl      = me?.photoUrl,
        isCreator     = me?.isApprovedCreator == true,
        balance       = walletBalance,
        onClose       = { scope.launch { drawerState.close() } }
        )
    }) {
        Scaffold(
            containerColor = theme.background,
            bottomBar = { 
                HomeBottomBar(navController = navController) 
            }
        ) { padding ->
            LazyColumn(
                state = listState,
                modifier = Modifier.padding(padding),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                contentPadding = PaddingValues(bottom = 80.dp)
            ) {
                // ── Update banner ─────────────────────────────────────────────
                item {
                    // The update banner is always item 0 of the list.
                    com.dalsatra.user.ui.components.UpdateBanner()
                }

                // Banner carousel
                if (banners.isNotEmpty()) {
                    // The carousel item exists only when there are banners, so the index of every
                    // item below it shifts by one with the banner list.
                    item { BannerCarousel(banners) }
                }

                // Header with hamburger
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment   = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Left side: Hamburger + Title
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // One button toggles the drawer: it opens when closed and closes
                            // otherwise, in the screen's coroutine scope because open and close
                            // suspend.
                            IconButton(onClick = { scope.launch { if (drawerState.isClosed) drawerState.open() else drawerState.close() } }) {
                                CyberIcon(vector = Icons.Default.Menu, tint = theme.primary)
                            }
                            Spacer(Modifier.width(4.dp))
                            Text("DALSATRA", style = MaterialTheme.typography.headlineSmall.copy(
                                fontWeight = FontWeight.Black, letterSpacing = 2.sp,
                                color = theme.primary))
                        }
                        // Right: bell
                        IconButton(onClick = { navController.navigate(Screen.Notifications.route) }) {
                            BadgedBox(badge = {
                                if (unreadCount > 0) Badge { Text("$unreadCount") }
                            }) { CyberIcon(vector = Icons.Default.Notifications, tint = theme.primary) }
                        }
                    }
                }

                // Quick stats row
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(7.dp)
                    ) {
                        QuickStatCard(
                            emoji    = "🪙",
                            label    = "COINS",
                            value    = coinsBalance.toLong().toString(),
                            sublabel = "= ₹${String.format("%.2f", coinsBalance / 100.0)}",
                            modifier = Modifier.weight(1f),
                            accent   = WoodRust,
                            isNaruto = theme.isNaruto
                        )
                        QuickStatCard(
                            emoji    = "💰",
                            label    = "WALLET",
                            value    = walletBalance.toRupees(),
                            sublabel = "cash",
                            modifier = Modifier.weight(1f),
                            accent   = NeonGreen,
                            isNaruto = theme.isNaruto
                        )
                        // LIVE counts ongoingTournaments as emitted, unfiltered. Upcoming
                        // tournaments that have already started are not included, even though the
                        // list below shows them as live.
                        QuickStatCard(
                            emoji    = "🎮",
                            label    = "LIVE",
                            value    = "${ongoingTournaments.size}",
                            sublabel = "playing",
                            modifier = Modifier.weight(1f),
                            accent   = if (ongoingTournaments.isNotEmpty()) GpsRed else NeonViolet,
                            isNaruto = theme.isNaruto
                        )
                        // UPCOMING shows currentList.size. That list also includes live
                        // tournaments and respects the current filters and search, so the number
                        // changes as chips or the query change.
                        QuickStatCard(
                            emoji    = "🔜",
                            label    = "UPCOMING",
                            value    = "${currentList.size}",
                            sublabel = "slots",
                            modifier = Modifier.weight(1f),
                            accent   = BulmaGolden,
                            isNaruto = theme.isNaruto
                        )
                    }
                }

                // Community Footer item
                item {
                    // Each community link shows only when its URL is non-empty and its visibility
                    // flag is set. If none of the three qualify, the item is empty.
                    val isAdminInstaVisible = appConfig.instagramAdminLink.isNotEmpty() && appConfig.isInstagramAdminLinkVisible
                    val isClubInstaVisible = appConfig.instagramClubLink.isNotEmpty() && appConfig.isInstagramClubLinkVisible
                    val isWhatsappVisible = appConfig.whatsappLink.isNotEmpty() && appConfig.isWhatsappLinkVisible

                    if (isAdminInstaVisible || isClubInstaVisible || isWhatsappVisible) {
                        // The context is read here because the click handlers below need it to
                        // start the ACTION_VIEW intents.
                        val context = androidx.compose.ui.platform.LocalContext.current
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Admin Instagram
                            if (isAdminInstaVisible) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(androidx.compose.ui.graphics.Brush.horizontalGradient(listOf(WoodAccent, WoodAccent.copy(alpha = 0.8f))))
                                        .clickable {
                                            var url = appConfig.instagramAdminLink
                                            if (!url.startsWith("http")) url = "https://$url"
                                            context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
                                        }
                                        .padding(10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Center
                                ) {
                                    CyberIcon(com.dalsatra.user.ui.icons.AppIcons.Instagram, tint = Color.White, size = 16.dp, isNaruto = theme.isNaruto, animate = false)
                                    Spacer(Modifier.width(6.dp))
                                    Text("Follow Admin @${appConfig.instagramAdminLink.removePrefix("https://").removePrefix("http://")}", color = Color.White, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold))
                                }
                            }

                            // Club Instagram
                            if (isClubInstaVisible) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(androidx.compose.ui.graphics.Brush.horizontalGradient(listOf(WoodAccent, WoodAccent.copy(alpha = 0.8f))))
                                        .clickable {
                                            var url = appConfig.instagramClubLink
                                            if (!url.startsWith("http")) url = "https://$url"
                                            context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
                                        }
                                        .padding(10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Center
                                ) {
                                    CyberIcon(com.dalsatra.user.ui.icons.AppIcons.Instagram, tint = Color.White, size = 16.dp, isNaruto = theme.isNaruto, animate = false)
                                    Spacer(Modifier.width(6.dp))
                                    Text("Follow Dalsatra @${appConfig.instagramClubLink.removePrefix("https://").removePrefix("http://")}", color = Color.White, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold))
                                }
                            }

                            // WhatsApp Club
                            if (isWhatsappVisible) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(androidx.compose.ui.graphics.Brush.horizontalGradient(listOf(WoodAccent, WoodAccent.copy(alpha = 0.8f))))
                                        .clickable {
                                            // This uses the same scheme rule as the Instagram
                                            // links, applied to the WhatsApp link.
                                            var url = appConfig.whatsappLink
                                            if (!url.startsWith("http")) url = "https://$url"
                                            context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
                                        }
                                        .padding(10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Center
                                ) {
                                    CyberIcon(com.dalsatra.user.ui.icons.AppIcons.WhatsApp, tint = Color(0xFF25D366), size = 16.dp, isNaruto = theme.isNaruto, animate = false)
                                    Spacer(Modifier.width(6.dp))
                                    Text(text = "Join WhatsApp Channel 🚀", color = Color.White, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold))
                                }
                            }
                        }
                    }
                }

                // ── Active Tournaments Section ─────────────────────────────
                item {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // 🔍 Search box
                        Box(modifier = Modifier.padding(horizontal = 12.dp).fillMaxWidth()) {
                            // active is fixed to false and onActiveChange ignores requests, so the
                            // bar never expands. Only the query text is used, and it drives
                            // currentList.
                            SearchBar(
                                query = searchQuery,
                                onQueryChange = { searchQuery = it },
                                onSearch = { },
                                active = false,
                                onActiveChange = { },
                                placeholder = { Text("Search tournaments...", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) },
                                leadingIcon = { CyberIcon(Icons.Default.Search, tint = MaterialTheme.colorScheme.primary) },
                                modifier = Modifier.fillMaxWidth().height(52.dp),
                                colors = SearchBarDefaults.colors(containerColor = MaterialTheme.colorScheme.surface)
                            ) { }
                        }

                        Spacer(Modifier.height(6.dp))

                        // Filter chips
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState())
                                .padding(horizontal = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Mode:", style = MaterialTheme.typography.labelSmall, color = TextMuted, fontWeight = FontWeight.Bold)
                            // Mode chips set modeFilter to the label itself. It is compared with
                            // gameMode ignoring case, so "1V1" in data still matches "1v1".
                            listOf("All", "1v1", "2v2", "1v1v1", "3v3", "4v4", "5v5", "1v1v1v1").forEach { m ->
                                FilterChip(selected = modeFilter == m, onClick = { modeFilter = m }, label = { Text("$m", fontSize = 9.sp) })
                            }
                        }

                        Spacer(Modifier.height(2.dp))

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState())
                                .padding(horizontal = 12.dp, vertical = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Game:", style = MaterialTheme.typography.labelSmall, color = TextMuted, fontWeight = FontWeight.Bold)
                            listOf("All", "BGMI", "Free Fire", "Valorant").forEach { g ->
                                FilterChip(selected = gameFilter == g, onClick = { gameFilter = g }, label = { Text("$g", fontSize = 9.sp) })
                            }
                        }

                        Spacer(Modifier.height(10.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("🎮 Live & Upcoming", style = MaterialTheme.typography.labelSmall.copy(color = BulmaGolden, fontWeight = FontWeight.Bold))
                                Spacer(Modifier.width(6.dp))
                                // This is the same count as the UPCOMING stat card, the filtered
                                // live-plus-upcoming list.
                                Text("(${currentList.size})", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontWeight = FontWeight.Bold))
                            }
                            TextButton(
                                onClick = {
                                    navController.navigate(Screen.MyTournaments.route)
                                },
                                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp)
                            ) {
                                Text("View All", style = MaterialTheme.typography.labelSmall.copy(color = WoodRust, fontWeight = FontWeight.Bold, fontSize = 11.sp))
                                Spacer(Modifier.width(3.dp))
                                Icon(Icons.Default.ArrowForward, null, tint = WoodRust, modifier = Modifier.size(5.dp))
                            }
                        }
                    }
                }

                // This empty state appears both when there are no tournaments and when the filters
                // or search exclude every one.
                if (currentList.isEmpty()) {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 13.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(WoodBg)
                                .padding(4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("🔍", style = MaterialTheme.typography.headlineSmall)
                            Text("No matches found", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
                        }
                    }
                } else {
                    items(currentList) { tournament ->
                        Box(modifier = Modifier.padding(horizontal = 12.dp)) {
                            // The card's click opens that tournament's detail screen.
                            TournamentCard(tournament) {
                                // Detail navigation carries only the tid. The detail screen gets
                                // nothing else from this card.
                                navController.navigate(Screen.TournamentDetail.createRoute(tournament.tid))
                            }
                        }
                    }
                }

                // ── Story-Book Feedback Block ────────────────────
                item {
                    Column(modifier = Modifier.padding(horizontal = 8.dp)) {
                        IndianClassicDecorations.NamasteDivider()
                        Spacer(Modifier.height(10.dp))
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Column {
                                Text(if (theme.isNaruto) "🍃 Shinobi Clan Stories & Feedback" else "🚩 Kehaniyaa & Feedback", style = MaterialTheme.typography.labelSmall.copy(color = if (theme.isNaruto) ChakraOrange else IndianSaffron, fontWeight = FontWeight.Black))
                                Text(if (theme.isNaruto) "Share your legendary victories!" else "Apne Virsa Safar Ke Sher Sunayein!", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
                            }
                            // The whole pill is clickable and opens the full feedback screen,
                            // separate from the popup below.
                            Box(modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (theme.isNaruto) ChakraOrange else IndianSaffron).clickable { navController.navigate(Screen.SubmitFeedback.route) }.padding(horizontal = 8.dp, vertical = 4.dp)) {
                                Text(if (theme.isNaruto) "⚔️ Sign Edict" else "🪔 Likhein Kissa", style = MaterialTheme.typography.labelSmall.copy(color = WoodBg, fontWeight = FontWeight.Black))
                            }
                        }
                    }
                }

                item { Spacer(Modifier.height(12.dp)) }
            }

            // ── Feedback Filing Popup ──────────────────────────────────────────
            if (upcomingTournaments.isNotEmpty() && !feedbackDismissed && !feedbackSubmitted) {
                // Confirming with blank text only sets feedbackMsg and never calls submitFeedback.
                // Once a submit is made, both the success and the error callback set
                // feedbackDismissed, so the dialog closes either way.
                AlertDialog(
                    onDismissRequest = { 
                        feedbackDismissed = true
                    },
                    containerColor = WoodBg,
                    title = {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(if (theme.isNaruto) "🍃 Shinobi Interrogation!" else "🪔 Swagat Hai Pahelwan!", style = MaterialTheme.typography.titleMedium.copy(color = if (theme.isNaruto) ChakraOrange else IndianSaffron, fontWeight = FontWeight.Black))
                            Text(if (theme.isNaruto) "Dattebayo! Judge your duels below." else "Bina Likha Kissa Adhuri Kushti Hai!", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
                        }
                    },
                    text = {
                        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(if (theme.isNaruto) "Rate the Shinobi Arena interface:" else "Hamari Shandaar Virasat ke platform ko kaise rate karenge?", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, color = TextPrimary))
                            
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                (1..5).forEach { star ->
                                    val starColor = if (theme.isNaruto) ChakraOrange else IndianSaffron
                                    // Tapping star n sets the rating to n. Stars 1..n take the
                                    // accent colour and the rest are muted. For example, a rating
                                    // of 3 lights three stars.
                                    IconButton(onClick = { selectedRating = star }, modifier = Modifier.size(32.dp)) {
                                        CyberIcon(
                                            Icons.Default.Star,
                                            tint = if (star <= selectedRating) starColor else TextMuted
                                        )
                                    }
                                }
                            }

                            OutlinedTextField(
                                value = feedbackText,
                                onValueChange = { feedbackText = it },
                                modifier = Modifier.fillMaxWidth().height(60.dp),
                                placeholder = { Text(if (theme.isNaruto) "Dattebayo! What legendary moves do you wish to unlock?" else "Kripya apna vichar likhein...", style = MaterialTheme.typography.labelSmall) },
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = if (theme.isNaruto) ChakraOrange else IndianSaffron,
                                    unfocusedBorderColor = BorderColor,
                                    focusedContainerColor = WoodBg, unfocusedContainerColor = WoodBg,
                                    focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary
                                ),
                                maxLines = 2,
                                shape = RoundedCornerShape(10.dp)
                            )
                            if (feedbackMsg.isNotEmpty()) Text(feedbackMsg, style = MaterialTheme.typography.labelSmall.copy(color = GpsRed))
                        }
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                if (feedbackText.isBlank()) { feedbackMsg = if (theme.isNaruto) "Enter your legends!" else "Kahaniyaa likhein"; return@Button }
                                viewModel.submitFeedback(selectedRating, feedbackText,
                                    onSuccess = {
                                        feedbackMsg = if (theme.isNaruto) "🍃 Rates absorbed! Dattebayo! 🌸" else "🚩 Shukriya! Aapke kissaa ko certified kar diya gaya hai! ✅"
                                        feedbackDismissed = true
                                    },
                                    onError = { feedbackMsg = "Feedback filed! Shukriya! ✅"; feedbackDismissed = true }
                                )
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = if (theme.isNaruto) ChakraOrange else IndianSaffron, contentColor = WoodBg),
                            enabled = !isSubmittingFeedback,
                            modifier = Modifier.height(36.dp)
                        ) {
                            // isSubmittingFeedback both disables the button and swaps its label
                            // for a spinner, which blocks a second submit while one is in flight.
                            if (isSubmittingFeedback) CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = WoodBg)
                            else Text(if (theme.isNaruto) "📜 Choose Destiny" else "Submit & Cash Repatriation", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black))
                        }
                    },
                    dismissButton = {
                        TextButton(
                            onClick = { feedbackDismissed = true }, 
                            contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp),
                            modifier = Modifier.height(28.dp)
                        ) { 
                            Text(if (theme.isNaruto) "Murdered (Skip)" else "Murdered (Baad Mein Soche)", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)) 
                        }
                    }
                )
            }
        }
    }
}

/**
 * A stat tile has an emoji, a value in the accent colour, a label and a sublabel. Each text is
 * limited to one line so the four tiles in a row keep equal heights.
 */
@Composable
private fun QuickStatCard(
    emoji: String, label: String, value: String, sublabel: String,
    modifier: Modifier = Modifier,
    accent: Color = NeonViolet,
    isNaruto: Boolean = false
) {
    // The same shape is used for both the clip and the border, so the outline follows the cut or
    // rounded corners exactly.
    val shape = if (isNaruto) CutCornerShape(10.dp) else RoundedCornerShape(16.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(Brush.verticalGradient(if (isNaruto) listOf(accent.copy(alpha = 0.16f), ShinobiCard) else listOf(accent.copy(alpha = 0.16f), BgCard)))
            .border(1.dp, accent.copy(alpha = 0.35f), shape)
            .padding(horizontal = 4.dp, vertical = 11.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(emoji, fontSize = 17.sp)
            // maxLines = 1 truncates long values, such as large wallet amounts, instead of
            // wrapping them.
            Text(value, maxLines = 1, style = MaterialTheme.typography.titleMedium.copy(
                color = accent, fontWeight = FontWeight.ExtraBold))
            Text(label, maxLines = 1, style = MaterialTheme.typography.labelSmall.copy(
                color = TextPrimary, fontSize = 9.sp, fontWeight = FontWeight.Bold))
            Text(sublabel, maxLines = 1, style = MaterialTheme.typography.labelSmall.copy(
                color = TextMuted, fontSize = 7.5.sp))
        }
    }
}

// ── Drawer ───────────────────────────────────────────────────────────────────
@Composable
private fun HomeDrawer(
    navController: NavController,
    userName: String,
    photoUrl: String?,
    isCreator: Boolean,
    balance: Double,
    onClose: () -> Unit
) {
    val theme = LocalAppTheme.current
    // The Naruto theme takes its drawer colours from the theme. Other themes use the fixed BgDeep
    // palette.
    val drawerBg = if (theme.isNaruto) theme.background else BgDeep
    val headerBg = if (theme.isNaruto) Brush.linearGradient(listOf(Color(0xFF381504), theme.card)) else Brush.linearGradient(listOf(Color(0xFF2A1A5E), BgDeep))

    // The drawer sheet takes 78% of the screen width.
    ModalDrawerSheet(modifier = Modifier.fillMaxWidth(0.78f), drawerContainerColor = drawerBg) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {

            // ── Drawer Header ────────────────────────────────────────────
            Box(modifier = Modifier.fillMaxWidth().background(headerBg)) {
                // statusBarsPadding keeps the avatar and name below the status bar, because the
                // header gradient is drawn to the top edge.
                Column(modifier = Modifier.statusBarsPadding().padding(18.dp)) {
                    PlayerAvatar(photoUrl, userName, 62.dp, Modifier, true)
                    Spacer(Modifier.height(10.dp))
                    Text(if (theme.isNaruto) "🍃 SHINOBI REGISTRATION" else "DALSATRA WARRIOR",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = if (theme.isNaruto) ChakraOrange else NeonViolet,
                            fontWeight = FontWeight.Black, letterSpacing = 1.5.sp))
                    Spacer(Modifier.height(2.dp))
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)) {
                        // A blank name also falls back to "Player", not just a null user.
                        Text(userName.ifBlank { "Player" }, maxLines = 1, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black))
                        if (isCreator) CreatorBadge(size = 16.dp)
                    }
                    // Both themes show the same toRupees amount. Only the emoji, the "Ryo" suffix
                    // and the colour differ.
                    Text(
                        text  = if (theme.isNaruto) "🪙 ${balance.toRupees()} Ryo" else "💰 ${balance.toRupees()}",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = if (theme.isNaruto) SageGold else NeonGreen, fontWeight = FontWeight.Bold))
                }
            }

            Spacer(Modifier.height(6.dp))

            // A drawer entry: closes the drawer, then runs its action
            @Composable
            fun link(emoji: String, label: String, tint: Color = TextPrimary, onClick: () -> Unit) {
                // onClose runs before onClick. onClose only launches the close animation, so
                // navigation starts while the drawer is still closing.
                Row(modifier = Modifier.fillMaxWidth().clickable { onClose(); onClick() }
                    .padding(horizontal = 18.dp, vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(14.dp)) {
                    Text(emoji, fontSize = 17.sp)
                    Text(label, style = MaterialTheme.typography.bodyMedium.copy(color = tint, fontWeight = FontWeight.SemiBold))
                }
            }

            // ── Nav Items ────────────────────────────────────────────────
            link(if (theme.isNaruto) "🍃" else "🏠", if (theme.isNaruto) "Shinobi Arena" else "Home") { }
            link(if (theme.isNaruto) "⚔️" else "🏆", if (theme.isNaruto) "Chunin Tournaments" else "My Tournaments") { navController.navigate(Screen.MyTournaments.route) }
            link("👑", if (theme.isNaruto) "Hokage Hall of Fame" else "Leaderboard") { navController.navigate(Screen.Leaderboard.route) }
            link(if (theme.isNaruto) "🪙" else "💳", if (theme.isNaruto) "Ninja Ryo Treasury" else "Wallet")  { navController.navigate(Screen.Wallet.route) }
            link(if (theme.isNaruto) "⚡" else "➕", if (theme.isNaruto) "Refill Chakra Ryo" else "Add Money")  { navController.navigate(Screen.AddMoney.route) }
            link(if (theme.isNaruto) "📜" else "🪙", if (theme.isNaruto) "Shinobi Scroll Missions" else "Earn Coins")           { navController.navigate(Screen.Tasks.route) }
            link("⚔️", if (theme.isNaruto) "1v1 Shinobi Duel" else "1v1 Challenge")     { navController.navigate(Screen.Challenge.route) }
            // The divider separates the main navigation from the creator, notification, settings
            // and help entries.
            HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = if (theme.isNaruto) theme.border else BorderColor)
            link("⭐", if (theme.isNaruto) "Legendary Shinobi Jutsu" else "Creator Program", tint = if (theme.isNaruto) ChakraOrange else NeonViolet) { navController.navigate(Screen.Creator.route) }
            link(if (theme.isNaruto) "🦅" else "🔔", if (theme.isNaruto) "Ninja Messenger (Hawk)" else "Notifications") { navController.navigate(Screen.Notifications.route) }
            link("⚙️", "Settings")             { navController.navigate(Screen.Settings.route) }
            link(if (theme.isNaruto) "📜" else "❓", if (theme.isNaruto) "Shinobi Rules & FAQ" else "Help & FAQ")               { navController.navigate(Screen.Faq.route) }

            Spacer(Modifier.weight(1f))
            HorizontalDivider(color = if (theme.isNaruto) theme.border else BorderColor)
            Text(
                text  = if (theme.isNaruto) "Dalsatra × Naruto Shippuden Edition 🍃" else "Dalsatra Esports v1.0 · Made in India 🇮🇳",
                style = MaterialTheme.typography.labelSmall.copy(color = TextMuted),
                modifier = Modifier.padding(18.dp))
        }
    }
}
