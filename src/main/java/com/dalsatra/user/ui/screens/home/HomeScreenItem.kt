package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DrawerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalsatra.user.R
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonViolet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeScreenItem(
    private val theme: ThemeState,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavController,
    private val walletBalance: State<Double>,
    private val unreadCount: State<Int>
) {

    /**
     * walletBalance and unreadCount are passed on as State and their values are never read here,
     * so a change to them does not require this row to read anything new.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // Modifier order matters here: the gradient is painted before statusBarsPadding, so it
        // fills the status bar area while the content is inset below it.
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
            // The click callback cannot suspend, so opening runs in the held scope; if that scope
            // is cancelled, the launch does nothing.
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
                // Both header texts use maxLines = 1 so the header never grows taller; the
                // subtitle's size and spacing are set per theme.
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

            // The weighted spacer takes all leftover width, which pushes the wallet chip and badge
            // to the end of the row.
            Spacer(Modifier.weight(1f))

            // Wallet chip
            val chipShape: CornerBasedShape = if (theme.isNaruto) CutCornerShape(8.dp) else RoundedCornerShape(22.dp)
            // The border takes the same chipShape as the Surface, so the outline follows the cut
            // or rounded corners instead of a plain rectangle.
            Surface(
                modifier = Modifier.border(
                    1.dp,
                    if (theme.isNaruto) ChakraOrange.copy(alpha = 0.45f) else BorderColor,
                    chipShape
                ),
                shape = chipShape,
                color = theme.card
            ) {

                HomeScreenChipContent(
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
}
