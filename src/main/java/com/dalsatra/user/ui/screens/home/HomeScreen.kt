/*
 * Renders the home screen as a modal drawer wrapped around a scaffold. The scaffold's lazy list
 * stacks, in order, an update banner, a banner carousel, a header, quick stats, community links,
 * game-mode cards, search and filter controls, the filtered tournament cards and a feedback block.
 * HomeScreen collects every view-model flow as Compose state and owns the filter and popup state
 * itself. It hands children either MutableState holders that they write back to, or State wrappers
 * that they read inside their own composition. The visible tournament list is rebuilt from the raw
 * upcoming and ongoing lists whenever those lists or a filter change. Several controls scroll to a
 * fixed item index, so the order of list items is load-bearing.
 */
package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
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
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.dalsatra.user.R
import com.dalsatra.user.data.model.BannerItem
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.CyberIcon
import com.dalsatra.user.ui.components.DalsatraBottomBar
import com.dalsatra.user.ui.components.IndianClassicDecorations
import com.dalsatra.user.ui.components.PlayerAvatar
import com.dalsatra.user.ui.components.TournamentCard
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.BulmaGolden
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.GpsRed
import com.dalsatra.user.ui.theme.IndianSaffron
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.SharinganRed
import com.dalsatra.user.ui.theme.ShinobiCard
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.WoodAccent
import com.dalsatra.user.ui.theme.WoodBg
import com.dalsatra.user.ui.theme.WoodRust
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.utils.toRupeesShort
import com.dalsatra.user.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads every flow from HomeViewModel, builds the filtered and sorted list, and lays out the
 * drawer, list and feedback dialog. Local state here drives the dialog and filters, while list
 * scrolling goes through the shared listState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    // Each collectAsState turns a view-model flow into state read through a delegate. Any new
    // emission recomposes only the parts of HomeScreen that read that value.
    val upcomingTournaments by viewModel.upcomingTournaments.collectAsState()
    val ongoingTournaments  by viewModel.ongoingTournaments.collectAsState()
    val completedTournaments by viewModel.completedTournaments.collectAsState()
    val walletBalance  by viewModel.walletBalance.collectAsState()
    val coinsBalance   by viewModel.coinsBalance.collectAsState()
    val banners        by viewModel.banners.collectAsState()
    val unreadCount    by viewModel.unreadNotifCount.collectAsState()
    // appConfig supplies the community link values, their visibility flags and the
    // feedbackPromptActive switch that gates the popup.
    val appConfig      by viewModel.appConfig.collectAsState()

    // ── Feedback Popup State ──────────────────────────────────────────────
    var feedbackDismissed   by remember { mutableStateOf(false) }
    // selectedRating starts at 5, so the dialog opens with all five stars lit and submits 5 unless
    // a lower star is tapped. These four values use plain remember, not rememberSaveable, so they
    // reset when this screen leaves composition or the activity is recreated. That brings a
    // dismissed popup back if its other conditions still hold.
    var selectedRating      by remember { mutableIntStateOf(5) }
    var feedbackText        by remember { mutableStateOf("") }
    var feedbackMsg         by remember { mutableStateOf("") }
    // The submitting and submitted flags are read from the view model rather than local state. The
    // popup stays hidden for as long as feedbackSubmitted is true.
    val isSubmittingFeedback by viewModel.isSubmittingFeedback.collectAsState()
    val feedbackSubmitted    by viewModel.feedbackSubmitted.collectAsState()

    // Filters
    val searchQueryState = remember { mutableStateOf("") }
    // Each filter keeps both the MutableState holder and a delegated read. The holder goes to
    // HomeScreenFiltersItem, which writes to it. The delegated value is a remember key of
    // currentList, so a chip tap or keystroke recomputes the list. Mode and game both start at
    // "All", which the filter treats as no restriction.
    val searchQuery by searchQueryState
    val modeFilterState = remember { mutableStateOf("All") }
    val modeFilter  by modeFilterState
    val gameFilterState = remember { mutableStateOf("All") }
    val gameFilter  by gameFilterState

    // me may be null. The drawer then gets "Player" as the name, a null photo and no creator
    // badge, because isApprovedCreator == true is false for null.
    val me by viewModel.me.collectAsState()

    // The drawer starts closed. scope launches the drawer's suspending open and close calls from
    // click handlers. listState is shared with the quick-stat and mode cards so they can scroll
    // this same list.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope       = rememberCoroutineScope()
    val listState   = rememberLazyListState()
    // theme is read once here and passed explicitly to the list-item composables below.
    // theme.isNaruto picks between two sets of texts, colours and shapes throughout the screen.
    val theme       = LocalAppTheme.current

    // ── Smart filtered list ───────────────────────────────────────────────
    val currentList = remember(upcomingTournaments, ongoingTournaments, modeFilter, gameFilter, searchQuery) {
        // nowMs is read once per recomputation. The live/upcoming split therefore reflects the
        // clock at the moment one of the remember keys last changed, not the time on every frame.
        val nowMs = System.currentTimeMillis()
        // A tournament counts as started when its dateTime, converted with toDate(), is at or
        // before nowMs. A start exactly equal to now counts as started.
        fun hasStarted(t: Tournament) =
            t.dateTime.toDate().time <= nowMs
        // The totalSlots > 0 guard means a tournament with zero total slots is never treated as
        // full. For example, 48 of 48 filled is full, while 47 of 48 is not.
        fun isFull(t: Tournament) =
            t.totalSlots > 0 && t.filledSlots >= t.totalSlots

        // Build combined list of live + upcoming (only truly upcoming = future datetime)
        val liveOnes  = (ongoingTournaments +
                        upcomingTournaments.filter { hasStarted(it) }).distinctBy { it.tid }
        // liveOnes, built above, lists ongoing tournaments first and then upcoming ones whose time
        // has passed. distinctBy keeps the first element per tid, so when a tid is in both lists
        // the ongoing copy wins. futureOnly keeps the rest. The second distinctBy drops any future
        // entry whose tid is already among the live ones, so each tid appears once.
        val futureOnly = upcomingTournaments.filter { !hasStarted(it) }
        val combined  = (liveOnes + futureOnly).distinctBy { it.tid }

        // A tournament must pass all three tests. Mode compares gameMode to the chip key, ignoring
        // case. The "BGMI" chip accepts any game containing bgmi or pubg, and the "Free Fire" chip
        // accepts any game containing free or ff, so "FF Max" matches. Other keys need an exact
        // case-insensitive match. A blank query passes everything; otherwise the query must occur
        // in the title or the game. The sort puts non-full before full, since false orders before
        // true, and then orders by start time, so an open 20:00 match precedes a full 18:00 one.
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

    // The drawer wraps the whole scaffold, so it slides over the bottom bar too. onClose launches
    // close in scope because DrawerState.close suspends until its animation ends.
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
        // The scaffold's inner padding is applied to the list so the last cards are not hidden
        // behind the bottom bar. The 80dp bottom content padding adds further scroll room past the
        // final item.
        Scaffold(
            containerColor = theme.background,
            bottomBar = { 
                DalsatraBottomBar(navController = navController)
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
                    // List index 0. scrollToTournaments counts this item when it targets the
                    // tournaments section.
                    com.dalsatra.user.ui.components.UpdateBanner()
                }

                // Banner carousel
                // The carousel item is always there, empty without banners, so the items below keep
                // their indices and scrollToTournaments lands on the tournaments section.
                item { if (banners.isNotEmpty()) HomeScreenBannerItem(rememberUpdatedState(banners), theme) }

                // Header with hamburger, wallet chip and bell
                item {
                    // Item 2. The wallet balance and unread count are wrapped with
                    // rememberUpdatedState, so HomeHeader receives State objects and reads their
                    // values inside the composables that display them.
                    HomeHeader(theme, scope, drawerState, navController, rememberUpdatedState(walletBalance), rememberUpdatedState(unreadCount))
                }

                // Quick stats row
                item {
                    // Item 3. Both tournament lists and both balances go in as State wrappers;
                    // QuickStatsRow derives its counts from them.
                    QuickStatsRow(theme, scope, listState, navController, rememberUpdatedState(upcomingTournaments),
                        rememberUpdatedState(ongoingTournaments), rememberUpdatedState(coinsBalance), rememberUpdatedState(walletBalance))
                }

                // Community Footer item
                item {
                    // Each link shows only when the config holds a non-empty value and its
                    // visibility flag is on; both must hold. This enclosing item is emitted even
                    // when no link shows, so the tournaments section stays at index 6.
                    val isAdminInstaVisible = appConfig.instagramAdminLink.isNotEmpty() && appConfig.isInstagramAdminLinkVisible
                    val isClubInstaVisible = appConfig.instagramClubLink.isNotEmpty() && appConfig.isInstagramClubLinkVisible
                    val isWhatsappVisible = appConfig.whatsappLink.isNotEmpty() && appConfig.isWhatsappLinkVisible

                    if (isAdminInstaVisible || isClubInstaVisible || isWhatsappVisible) {
                        // LocalContext supplies the context used to start the view intents from
                        // the three click handlers below.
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
                                            // The same https-prefix rule applies to the WhatsApp
                                            // link, but its label below is fixed text rather than
                                            // derived from the link.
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

                // Game modes row
                item { HomeModesRow(theme, scope, listState) }

                // ── Active Tournaments Section ─────────────────────────────
                item {
                    // Item 6, the target of scrollToTournaments. The search box and chips sit at
                    // the top of this item, so a scroll there lands on them before the first card.
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // Search box, game and mode chips
                        HomeScreenFiltersItem(theme, searchQueryState, gameFilterState, modeFilterState)

                        Spacer(Modifier.height(10.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("🎮 Live & Upcoming", style = MaterialTheme.typography.labelSmall.copy(color = BulmaGolden, fontWeight = FontWeight.Bold))
                                Spacer(Modifier.width(6.dp))
                                // The count is currentList.size, taken after filters and search.
                                // It changes as the user types or taps chips, unlike the totals on
                                // the quick-stat cards.
                                Text("(${currentList.size})", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontWeight = FontWeight.Bold))
                            }
                            // View All opens the My Tournaments screen; it does not change what
                            // this list shows.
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

                // When the filters leave nothing, a single placeholder item replaces the cards.
                // The items that follow keep their relative order either way.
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
                    // items without a key parameter keys each card by position, not by tid. A tap
                    // navigates to the detail route built from the tapped tournament's tid.
                    items(currentList) { tournament ->
                        Box(modifier = Modifier.padding(horizontal = 12.dp)) {
                            TournamentCard(tournament, onClick = {
                                navController.navigate(Screen.TournamentDetail.createRoute(tournament.tid))
                            })
                        }
                    }
                }

                // ── Story-Book Feedback Block ────────────────────
                item {
                    // The feedback block shows regardless of popup state. Its button opens the
                    // SubmitFeedback screen rather than the dialog below.
                    Column(modifier = Modifier.padding(horizontal = 8.dp)) {
                        IndianClassicDecorations.NamasteDivider()
                        Spacer(Modifier.height(10.dp))
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Column {
                                Text(if (theme.isNaruto) "🍃 Shinobi Clan Stories & Feedback" else "🚩 Kehaniyaa & Feedback", style = MaterialTheme.typography.labelSmall.copy(color = if (theme.isNaruto) ChakraOrange else IndianSaffron, fontWeight = FontWeight.Black))
                                Text(if (theme.isNaruto) "Share your legendary victories!" else "Apne Virsa Safar Ke Sher Sunayein!", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
                            }
                            Box(modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (theme.isNaruto) ChakraOrange else IndianSaffron).clickable { navController.navigate(Screen.SubmitFeedback.route) }.padding(horizontal = 8.dp, vertical = 4.dp)) {
                                Text(if (theme.isNaruto) "⚔️ Sign Edict" else "🪔 Likhein Kissa", style = MaterialTheme.typography.labelSmall.copy(color = WoodBg, fontWeight = FontWeight.Black))
                            }
                        }
                    }
                }

                // A trailing spacer item. Together with the 80dp content padding, it leaves space
                // below the feedback block.
                item { Spacer(Modifier.height(12.dp)) }
            }

            // ── Feedback Filing Popup ──────────────────────────────────────────
            if (appConfig.feedbackPromptActive && upcomingTournaments.isNotEmpty() && !feedbackDismissed && !feedbackSubmitted) {
                // The dialog shows only while four conditions hold: the config prompt is on, at
                // least one upcoming tournament exists, it has not been dismissed in this
                // composition, and the view model does not report it as submitted. Tapping
                // outside, the skip button or a successful submit sets feedbackDismissed, which
                // removes the dialog on the next recomposition.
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
                            
                            // Stars 1 to 5 each set selectedRating when tapped. A star is tinted
                            // when its number is at or below the rating, so a rating of 3 lights
                            // stars 1 to 3 and mutes 4 and 5.
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                (1..5).forEach { star ->
                                    val starColor = if (theme.isNaruto) ChakraOrange else IndianSaffron
                                    IconButton(onClick = { selectedRating = star }, modifier = Modifier.size(32.dp)) {
                                        CyberIcon(
                                            Icons.Default.Star,
                                            tint = if (star <= selectedRating) starColor else TextMuted
                                        )
                                    }
                                }
                            }

                            // The field is fixed at 60dp high with at most two lines. The text is
                            // held in feedbackText and is sent only when the confirm button runs.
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
                            // feedbackMsg carries both the validation message and server errors,
                            // and an empty message hides this line. A failed submit with a null
                            // error therefore shows nothing, because err.orEmpty() yields an empty
                            // string.
                            if (feedbackMsg.isNotEmpty()) Text(feedbackMsg, style = MaterialTheme.typography.labelSmall.copy(color = GpsRed))
                        }
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                if (feedbackText.isBlank()) { feedbackMsg = if (theme.isNaruto) "Enter your legends!" else "Kahaniyaa likhein"; return@Button }
                                viewModel.submitFeedback(selectedRating, feedbackText) { success, err ->
                                    if (success) {
                                        // This branch runs in the submitFeedback callback. Blank
                                        // text never reaches the view model, because the click
                                        // handler sets a validation message and returns early. On
                                        // success, the message is set and feedbackDismissed turns
                                        // true in the same callback, so the dialog closes. On
                                        // failure, the error text replaces any earlier message and
                                        // the dialog stays open for another try.
                                        feedbackMsg = if (theme.isNaruto) "🍃 Rates absorbed! Dattebayo! 🌸" else "🚩 Shukriya! Aapke kissaa ko certified kar diya gaya hai! ✅"
                                        feedbackDismissed = true
                                    }
                                    else feedbackMsg = err.orEmpty()
                                }
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = if (theme.isNaruto) ChakraOrange else IndianSaffron, contentColor = WoodBg),
                            enabled = !isSubmittingFeedback,
                            modifier = Modifier.height(36.dp)
                        ) {
                            // While the view model reports a submission in flight, the button is
                            // disabled and shows a spinner in place of its label. A second tap
                            // therefore cannot start another submit.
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
                            // Skip only sets the local flag. Nothing is sent, and the view model's
                            // submitted flag is left unchanged.
                            Text(if (theme.isNaruto) "Murdered (Skip)" else "Murdered (Baad Mein Soche)", style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)) 
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws one stat tile. The caller's modifier is applied first, so the weight and click set by
 * QuickStatsRow come before the clip, border and inner padding. The Naruto variant swaps the
 * rounded shape for a cut-corner one and changes the gradient's base colour. The accent tints the
 * gradient top, the border and the value text.
 */
@Composable
private fun QuickStatCard(
    emoji: String, label: String, value: String, sublabel: String,
    modifier: Modifier = Modifier,
    accent: Color = NeonViolet,
    isNaruto: Boolean = false
) {
    // The same shape value is used for both clip and border, so the outline follows the clipped
    // corners.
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
            // Every text line is capped at one line, so long values or labels never make one tile
            // taller than its neighbours in the row.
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
    // Builds the drawer contents: a scrolling column with a profile header and navigation links.
    // Theme colours are read here from LocalAppTheme rather than passed in by HomeScreen. Every
    // link runs onClose before its own action, so one tap both starts closing the drawer and
    // navigates.
    val theme = LocalAppTheme.current
    val drawerBg = if (theme.isNaruto) theme.background else BgDeep
    val headerBg = if (theme.isNaruto) Brush.linearGradient(listOf(Color(0xFF381504), theme.card)) else Brush.linearGradient(listOf(Color(0xFF2A1A5E), BgDeep))

    // The sheet takes 78% of the screen width. The inner column scrolls vertically so every link
    // stays reachable on short screens.
    ModalDrawerSheet(modifier = Modifier.fillMaxWidth(0.78f), drawerContainerColor = drawerBg) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {

            // ── Drawer Header ────────────────────────────────────────────
            Box(modifier = Modifier.fillMaxWidth().background(headerBg)) {
                // statusBarsPadding sits inside the header box, so the header gradient extends
                // under the status bar while the avatar and text start below it.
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
                        // Blank names also fall back to "Player". HomeScreen already substitutes
                        // it for a null user, so both cases read the same.
                        Text(userName.ifBlank { "Player" }, maxLines = 1, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black))
                        if (isCreator) CreatorBadge(size = 16.dp)
                    }
                    // The balance is formatted with toRupees. The Naruto theme only adds a Ryo
                    // suffix; the amount itself is the same.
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
            // The Home entry above passes an empty action, so tapping it only closes the drawer.
            // Each entry from here down navigates to one Screen route after the close is launched.
            link(if (theme.isNaruto) "⚔️" else "🏆", if (theme.isNaruto) "Chunin Tournaments" else "My Tournaments") { navController.navigate(Screen.MyTournaments.route) }
            link("👑", if (theme.isNaruto) "Hokage Hall of Fame" else "Leaderboard") { navController.navigate(Screen.Leaderboard.route) }
            link(if (theme.isNaruto) "🪙" else "💳", if (theme.isNaruto) "Ninja Ryo Treasury" else "Wallet")  { navController.navigate(Screen.Wallet.route) }
            link(if (theme.isNaruto) "⚡" else "➕", if (theme.isNaruto) "Refill Chakra Ryo" else "Add Money")  { navController.navigate(Screen.AddMoney.route) }
            link(if (theme.isNaruto) "📜" else "🪙", if (theme.isNaruto) "Shinobi Scroll Missions" else "Earn Coins")           { navController.navigate(Screen.Tasks.route) }
            link("🎡", if (theme.isNaruto) "Ninja Fortune Wheel" else "Daily Lucky Spin")     { navController.navigate(Screen.Spin.route) }
            link("⚔️", if (theme.isNaruto) "1v1 Shinobi Duel" else "1v1 Challenge")     { navController.navigate(Screen.Challenge.route) }
            HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = if (theme.isNaruto) theme.border else BorderColor)
            // The Creator entry shows whether or not the user is a creator; isCreator only
            // controls the badge in the header.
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

// ── Header ───────────────────────────────────────────────────────────────────
@Composable
private fun LazyItemScope.HomeHeader(
    theme: ThemeState,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavController,
    walletBalance: State<Double>,
    unreadCount: State<Int>
) {
    // Header row for item 2. The gradient runs from the card or deep colour into the screen
    // background so the header blends into the list. statusBarsPadding comes after background, so
    // the gradient fills the area under the status bar while the content sits below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        if (theme.isNaruto) theme.card else BgDeep,
                        theme.background
                    )
                )
            )
            .statusBarsPadding()
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // open suspends until the drawer animation finishes, so it is launched in the screen's
        // coroutine scope from the click handler.
        IconButton(onClick = { scope.launch { openDrawer(drawerState) } }) {
            MenuIcon()
        }

        Image(
            painter = painterResource(id = R.drawable.logo_dalsatra),
            contentDescription = "Dalsatra",
            modifier = Modifier.size(30.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "DALSATRA",
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.5.sp
                )
            )
            // The subtitle's text, colour, size and letter spacing all switch together on
            // theme.isNaruto.
            Text(
                text = if (theme.isNaruto) "⚡ FF × NARUTO" else "E S P O R T S",
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = if (theme.isNaruto) ChakraOrange else NeonViolet,
                    fontSize = if (theme.isNaruto) 7.5.sp else 7.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = if (theme.isNaruto) 1.5.sp else 3.sp
                )
            )
        }

        // The weighted spacer takes all free width, pushing the wallet chip and bell to the right
        // edge.
        Spacer(Modifier.weight(1f))

        // Wallet chip
        val chipShape: CornerBasedShape = if (theme.isNaruto) CutCornerShape(8.dp) else RoundedCornerShape(22.dp)
        // One chipShape is used for both the border and the surface shape, so the outline matches
        // the chip. WalletBalanceContent supplies two separate click targets inside it.
        Surface(
            modifier = Modifier.border(
                1.dp,
                if (theme.isNaruto) ChakraOrange.copy(alpha = 0.45f) else BorderColor,
                chipShape
            ),
            shape = chipShape,
            color = theme.card
        ) {

            WalletBalanceContent(
                navController = navController,
                theme = theme,
                walletBalance = walletBalance
            )
        }

        // Notification Badge
        BadgedBox(
            badge = { HomeScreenBadge(unreadCount) },
            content = {
                HomeScreenBadgeAnchor(navController)
            }
        )
    }
}

// Opens the drawer; it suspends until the drawer has opened.
private suspend fun openDrawer(drawerState: DrawerState) = drawerState.open()

@Composable
private fun MenuIcon() {
    // Reads the primary colour from LocalAppTheme directly, rather than taking the theme as a
    // parameter.
    CyberIcon(vector = Icons.Default.Menu, tint = LocalAppTheme.current.primary)
}

@Composable
private fun HomeScreenBadge(unreadCount: State<Int>) {
    // No badge is drawn for a count of zero or below. Otherwise the raw count is printed without a
    // cap, so 120 shows as 120.
    if (unreadCount.value > 0) Badge { Text("${unreadCount.value}") }
}

// The bell opens the notifications.
@Composable
private fun HomeScreenBadgeAnchor(navController: NavController) {
    IconButton(onClick = { navController.navigate(Screen.Notifications.route) }) {
        CyberIcon(vector = Icons.Default.Notifications, tint = LocalAppTheme.current.primary)
    }
}

// Wallet balance chip (opens the wallet) followed by the add-money button.
@Composable
private fun WalletBalanceContent(
    navController: NavController,
    theme: ThemeState,
    walletBalance: State<Double>,
) {
    // The balance row and the plus box are siblings. A tap on the amount opens Wallet, a tap on
    // the plus opens AddMoney, and neither click reaches the other.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = Modifier
                .clickable { navController.navigate(Screen.Wallet.route) }
                .padding(start = 12.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("🪙", fontSize = 13.sp)
            // Uses toRupeesShort, as the balance stat card does, while the drawer shows the full
            // toRupees form.
            Text(
                walletBalance.value.toRupeesShort(),
                style = MaterialTheme.typography.labelLarge.copy(
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
            )
        }
        // The plus box's shape and gradient pair switch with the theme, matching the cut or
        // rounded style of the surrounding chip.
        val plusShape: CornerBasedShape = if (theme.isNaruto) CutCornerShape(5.dp) else RoundedCornerShape(9.dp)
        val colors = if (theme.isNaruto) listOf(ChakraOrange, SharinganRed) else listOf(NeonViolet, NeonPink)
        // clip comes before background and clickable, so both the gradient and the click area take
        // the plus shape.
        Box(
            modifier = Modifier
                .padding(end = 4.dp)
                .size(28.dp)
                .clip(plusShape)
                .background(Brush.linearGradient(colors))
                .clickable { navController.navigate(Screen.AddMoney.route) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Rounded.Add, contentDescription = "Add money", modifier = Modifier.size(18.dp), tint = Color.White)
        }
    }
}

// ── Quick stats ──────────────────────────────────────────────────────────────
/**
 * Builds the quick stats row for one home list item. It takes State objects rather than plain
 * values, so each .value read here ties recomposition to that state and shows fresh
 * counts and balances.
 */
@Composable
private fun QuickStatsRow(
    theme: ThemeState,
    scope: CoroutineScope,
    listState: LazyListState,
    navController: NavController,
    upcomingTournaments: State<List<Tournament>>,
    ongoingTournaments: State<List<Tournament>>,
    coinsBalance: State<Long>,
    walletBalance: State<Double>
) {
    // ── Quick Stats Row ───────────────────────────────────────────────
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The four equal weights split the width left after three 9dp gaps into four equal
        // cards. Both branches must keep the same four cards in the same order,
        // with the same click targets. Only the labels, the colours and
        // isNarutoTheme differ, so a change to one branch belongs in the
        // other too.
        if (theme.isNaruto) {
            // ── Konoha-themed stats ────────────────────────────
            QuickStatCard(
                emoji    = "🏆",
                label    = "Shinobi Arena",
                value    = "${upcomingTournaments.value.size + ongoingTournaments.value.size}",
                sublabel = "Live & Upcoming",
                modifier = Modifier.weight(1f).clickable {
                        // On either theme, the first two cards scroll to the tournaments section.
                        // This card's value adds the sizes of the raw upcoming and ongoing lists.
                        // It ignores search and chips, so it can differ from the count shown in
                        // the section heading.
                        scrollToTournaments(scope, listState)
                },
                accent   = ChakraOrange,
                isNaruto = true
            )
            // The live count reads only the ongoing list. Upcoming tournaments whose start has
            // passed, which the list below groups with live ones, are not counted here.
            QuickStatCard(
                emoji    = "📡",
                label    = "Live Clashes",
                value    = "${ongoingTournaments.value.size}",
                sublabel = "Join & Play",
                modifier = Modifier.weight(1f).clickable {
                        scrollToTournaments(scope, listState)
                },
                accent   = StatusLive,
                isNaruto = true
            )
            // coinsBalance is printed in full with no short formatting, unlike the balance card,
            // which uses toRupeesShort.
            QuickStatCard(
                emoji    = "🪙",
                label    = "Ninja Coins",
                value    = "${coinsBalance.value}",
                sublabel = "Earn & Redeem",
                modifier = Modifier.weight(1f).clickable {
                        navController.navigate(Screen.Tasks.route)
                },
                accent   = SageGold,
                isNaruto = true
            )
            // Each clickable is chained after weight in the caller's modifier, so the whole tile
            // is the tap target.
            QuickStatCard(
                emoji    = "💰",
                label    = "Ryo Balance",
                value    = walletBalance.value.toRupeesShort(),
                sublabel = "Add Ryo",
                modifier = Modifier.weight(1f).clickable {
                        navController.navigate(Screen.AddMoney.route)
                },
                accent   = RasenganCyan,
                isNaruto = true
            )
        } else {
            // ── Default stats ──────────────────────────────────
            QuickStatCard(
                emoji    = "🏆",
                label    = "Tournaments",
                value    = "${upcomingTournaments.value.size + ongoingTournaments.value.size}",
                sublabel = "Live & Upcoming",
                modifier = Modifier.weight(1f).clickable {
                        scrollToTournaments(scope, listState)
                },
                accent   = NeonViolet
            )
            QuickStatCard(
                emoji    = "📡",
                label    = "Live Now",
                value    = "${ongoingTournaments.value.size}",
                sublabel = "Join & Play",
                modifier = Modifier.weight(1f).clickable {
                        scrollToTournaments(scope, listState)
                },
                accent   = StatusLive
            )
            QuickStatCard(
                emoji    = "🪙",
                label    = "Coins",
                value    = "${coinsBalance.value}",
                sublabel = "Earn & Redeem",
                modifier = Modifier.weight(1f).clickable {
                        navController.navigate(Screen.Tasks.route)
                },
                accent   = GoldColor
            )
            QuickStatCard(
                emoji    = "💰",
                label    = "Balance",
                value    = walletBalance.value.toRupeesShort(),
                sublabel = "Add Money",
                modifier = Modifier.weight(1f).clickable {
                        navController.navigate(Screen.AddMoney.route)
                },
                accent   = NeonGreen
            )
        }
    }
}

// Smoothly scrolls the list to the tournaments section (item 6: update banner, banner, header, stats,
// community links, modes, then the tournaments)
private fun scrollToTournaments(scope: CoroutineScope, listState: LazyListState) {
    // animateScrollToItem suspends, so each tap launches a separate coroutine in the caller's
    // scope.
    scope.launch {
        // The list scrolls by position, not by key. This index must change whenever an item is
        // added or removed above the tournaments section; items that render nothing still count.
        listState.animateScrollToItem(6)
    }
}

// ── Game modes ───────────────────────────────────────────────────────────────
/**
 * Takes the theme, coroutine scope and list state only to pass them to each ModeItem card.
 * Declared on LazyItemScope, so this row can only be invoked inside a lazy list item block.
 */
@Composable
private fun LazyItemScope.HomeModesRow(theme: ThemeState, scope: CoroutineScope, listState: LazyListState) {
    Text(
        text = if (theme.isNaruto) "🍃 Legendary Shinobi Modes" else "Popular in Free Fire",
        modifier = Modifier.padding(start = 16.dp, top = 14.dp, bottom = 10.dp),
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
    )
    // A horizontal LazyRow nested in an item of the vertical LazyColumn. The different scroll
    // directions keep the two from competing for the same gesture.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Each Triple is title, subtitle and drawable. Both branches key off the same
        // theme.isNaruto check as the heading, so heading and cards always match.
        val modes = if (theme.isNaruto) {
            listOf(
                Triple("SHINOBI ROYALE", "Solo / Squad", R.drawable.naruto_hero),
                Triple("CLAN CLASH", "5v5 Battles", R.drawable.sasuke_hero),
                Triple("SHADOW DUEL", "1v1 Ninja Arena", R.drawable.hokage_hero),
                Triple("SECRET JUTSU", "Custom Chamber", R.drawable.anime_battle_clash)
            )
        } else {
            listOf(
                Triple("BATTLE ROYALE", "Solo / Squad", R.drawable.av_hood),
                Triple("CLASH SQUAD", "5v5", R.drawable.av_silver),
                Triple("LONE WOLF", "1v1", R.drawable.av_sniper),
                Triple("CUSTOM", "Room", R.drawable.av_demon)
            )
        }
        // Cards are produced by index, and each receives the whole list and reads its own Triple
        // inside ModeItem.
        items(modes.size) { idx ->
            ModeItem(idx, modes, theme, scope, listState)
        }
    }
}

/**
 * Draws one mode card as three layers in a Box: the image, a gradient overlay, then the title and
 * subtitle at the bottom centre. Every card scrolls to the tournaments section; tapping a mode
 * sets no filter.
 */
@Composable
private fun LazyItemScope.ModeItem(
    index: Int,
    modes: List<Triple<String, String, Int>>,
    theme: ThemeState,
    scope: CoroutineScope,
    listState: LazyListState
) {
    // Destructures the Triple at this index. The index comes from items(modes.size), so it stays
    // within the list.
    val (title, sub, res) = modes[index]
    val modeCorner: CornerBasedShape = if (theme.isNaruto) CutCornerShape(10.dp) else RoundedCornerShape(14.dp)
    // The lambda is remembered per scope and listState, so recompositions pass the same instance
    // to clickable.
    val onClick = remember(scope, listState) {
        { scrollToTournaments(scope, listState) }
    }
    Box(
        Modifier
            .size(126.dp, 92.dp)
            .clip(modeCorner)
            .border(1.dp, if (theme.isNaruto) ChakraOrange.copy(alpha = 0.35f) else BorderColor, modeCorner)
            .clickable(onClick = onClick)
    ) {
        // AsyncImage is given a drawable resource id as its model, and Crop fills the fixed 126 by
        // 92dp card without distortion.
        AsyncImage(
            model = res,
            contentDescription = title,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        // This overlay sits between the image and the text, shading the lower part of the card
        // behind the white title.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color(0xE6000000))
                    )
                )
        )
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 7.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = Color.White, fontSize = 9.5.sp, fontWeight = FontWeight.Black
                )
            )
            Text(
                text = sub,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = TextSecondary, fontSize = 8.sp
                )
            )
        }
    }
}

// ── Search and filters ───────────────────────────────────────────────────────
@Composable
private fun LazyItemScope.HomeScreenFiltersItem(
    theme: ThemeState,
    searchQuery: MutableState<String>,
    gameFilter: MutableState<String>,
    modeFilter: MutableState<String>
) {

    // Shapes and labels change with the theme, but the keys written into the filter states do not.
    // Switching theme therefore keeps the current selection.
    val searchShape = if (theme.isNaruto) CutCornerShape(10.dp) else RoundedCornerShape(14.dp)
    val filterShape = if (theme.isNaruto) CutCornerShape(8.dp) else RoundedCornerShape(20.dp)

    // Each entry pairs a key with an (emoji, label) pair. The keys must match the game filter
    // branches in HomeScreen: "All" passes everything, while "Free Fire" and "BGMI" use the
    // substring matches there.
    val gameFilterItems = if (theme.isNaruto) listOf(
        "All" to ("🍃" to "All Arenas"),
        "Free Fire" to ("🔥" to "Ninja Clan"),
        "BGMI" to ("🎯" to "Shinobi Ops")
    ) else listOf(
        "All" to ("🎮" to "All"),
        "Free Fire" to ("🔥" to "Free Fire"),
        "BGMI" to ("🎯" to "BGMI")
    )

    // Mode keys are compared to each tournament's gameMode ignoring case, so "Squad" matches
    // "SQUAD". Only the labels differ between themes.
    val modeFilterItems = if (theme.isNaruto) listOf(
        "All" to "All",
        "Solo" to "Solo (Lone Wolf)",
        "Duo" to "Duo (Shadows)",
        "Squad" to "Squad (Team 7)"
    ) else listOf(
        "All" to "All",
        "Solo" to "Solo",
        "Duo" to "Duo",
        "Squad" to "Squad"
    )

    // ── Search + Filters ──────────────────────────────────────────
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each keystroke writes straight into the shared search state, which is a remember key of
        // currentList. The list therefore refilters on every character as the user types.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = {
                Text(
                    if (theme.isNaruto) "🔍 Search jutsu, clans..." else "🔍 Search matches, managers...",
                    color = TextSecondary)
            },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null,
                    tint = if (theme.isNaruto) ChakraOrange else NeonViolet)
            },
            singleLine = true,
            shape = searchShape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedContainerColor = theme.card,
                unfocusedContainerColor = theme.card,
                focusedBorderColor = if (theme.isNaruto) ChakraOrange else NeonViolet,
                unfocusedBorderColor = theme.border,
                cursorColor = if (theme.isNaruto) ChakraOrange else NeonViolet,
            )
        )

        // Game filter
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip is selected when its key equals the current state. Tapping the selected chip
            // writes the same key again, so a selection is cleared only by picking All.
            gameFilterItems.forEach { (gameKey, labels) ->
                val (emoji, buttonLabel) = labels
                val isSelected = gameFilter.value == gameKey
                // Selected chips use this accent for the border, the label and an 18%-alpha
                // background; unselected chips use the theme border and card colours.
                val activeColor = if (theme.isNaruto) ChakraOrange else NeonOrange
                Surface(
                    modifier = Modifier
                        .border(1.dp, if (isSelected) activeColor else theme.border, filterShape)
                        .clickable { gameFilter.value = gameKey },
                    shape = filterShape,
                    color = if (isSelected) activeColor.copy(alpha = 0.18f) else theme.card
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(emoji, style = MaterialTheme.typography.labelSmall)
                        Text(buttonLabel, style = MaterialTheme.typography.labelSmall,
                            color = if (isSelected) activeColor else TextPrimary,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }

        // Mode filter, scrollable horizontally
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // This row scrolls horizontally, so long labels push chips past the screen edge
            // instead of wrapping. The selection styling follows the game chips but uses its own
            // accent.
            modeFilterItems.forEach { (modeKey, label) ->
                val isSelected = modeFilter.value == modeKey
                val activeColor = if (theme.isNaruto) RasenganCyan else NeonViolet
                Surface(
                    modifier = Modifier
                        .border(1.dp, if (isSelected) activeColor else theme.border, filterShape)
                        .clickable { modeFilter.value = modeKey },
                    shape = filterShape,
                    color = if (isSelected) activeColor.copy(alpha = 0.18f) else theme.card
                ) {
                    Text(label, style = MaterialTheme.typography.labelSmall,
                        color = if (isSelected) activeColor else TextPrimary,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
                }
            }
        }
    }
}

// ── Banner carousel ──────────────────────────────────────────────────────────
/**
 * Banner carousel with page indicator dots.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun LazyItemScope.HomeScreenBannerItem(
    banners: State<List<BannerItem>>,
    theme: ThemeState
) {
    // pageCount is a lambda that reads banners.value.size, so the pager picks up a changed banner
    // list without recreating its state.
    val bannerPager = rememberPagerState(pageCount = { banners.value.size })

    // Keyed on the pager state, so the loop starts once and survives recompositions. It is
    // cancelled when this item leaves composition, for example when scrolled well off screen or
    // when the caller stops emitting the carousel because banners became empty.
    LaunchedEffect(bannerPager) { bannerAutoScroll(bannerPager, banners) }

    // Column holding the pager and, below it, the row of page indicator dots.
    Column(
        modifier              = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement   = Arrangement.spacedBy(8.dp),
        horizontalAlignment   = Alignment.Start
    ) {
        // Each page receives the State wrapper and its page index, and reads the banner at that
        // index itself.
        HorizontalPager(state = bannerPager) { HomeScreenBannerPage(theme, banners, it) }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Draws one dot per banner. The dot for currentPage is 16dp wide and accented, the
            // rest 6dp and muted. With 4 banners on page 2, the third dot is the wide one.
            repeat(banners.value.size) { i ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 2.dp)
                        .size(
                            width = (if (bannerPager.currentPage == i) 16 else 6).dp,
                            height = 6.dp
                        )
                        .background(
                            if (bannerPager.currentPage == i)
                                if (theme.isNaruto) ChakraOrange else NeonViolet
                            else TextMuted,
                            RoundedCornerShape(3.dp)
                        )
                )
            }
        }
    }
}

/**
 * Declared on PagerScope, so it can only be called from a pager's page content.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PagerScope.HomeScreenBannerPage(theme: ThemeState, banners: State<List<BannerItem>>, page: Int) {
    // The image URL and title come from the banner at this page index. hero_banner is shown while
    // the image loads and if the load fails.
    AsyncImage(
        model = banners.value[page].imageUrl,
        contentDescription = banners.value[page].title,
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .clip(
                if (theme.isNaruto) CutCornerShape(14.dp)
                else RoundedCornerShape(16.dp)
            ),
        placeholder = painterResource(R.drawable.hero_banner),
        error = painterResource(R.drawable.hero_banner),
        contentScale = ContentScale.Crop
    )
}

// Advances the banner pager every 3.5 seconds, wrapping back to the first page.
@OptIn(ExperimentalFoundationApi::class)
private suspend fun bannerAutoScroll(bannerPager: PagerState, banners: State<List<BannerItem>>) {
    // The loop runs until the LaunchedEffect is cancelled. The size is re-read on each pass, so
    // the wrap follows the current list: with 3 banners, page 0 goes to 1, page 1 to 2, and page 2
    // back to 0.
    while (true) {
        delay(3500)
        val next = (bannerPager.currentPage + 1) % banners.value.size
        bannerPager.animateScrollToPage(next)
    }
}
