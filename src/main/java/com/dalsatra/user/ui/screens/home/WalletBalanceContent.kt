package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SharinganRed
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.utils.toRupeesShort

// Wallet balance chip (opens the wallet) followed by the add-money button.
@Composable
internal fun WalletBalanceContent(
    navController: NavController,
    theme: ThemeState,
    walletBalance: State<Double>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Clickable comes before padding, so the padded space around the coin and amount also
        // opens the wallet.
        Row(
            modifier = Modifier
                .clickable { navController.navigate(Screen.Wallet.route) }
                .padding(start = 12.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("🪙", fontSize = 13.sp)
            // Reading the value here recomposes this text whenever the balance changes. One line
            // keeps the chip's height fixed.
            Text(
                walletBalance.value.toRupeesShort(),
                style = MaterialTheme.typography.labelLarge.copy(
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
            )
        }
        // Both branches are corner-based shapes, so the declared type covers either theme.
        val plusShape: CornerBasedShape = if (theme.isNaruto) CutCornerShape(5.dp) else RoundedCornerShape(9.dp)
        val colors = if (theme.isNaruto) listOf(ChakraOrange, SharinganRed) else listOf(NeonViolet, NeonPink)
        // Modifier order matters here. The end padding comes before size, so those 4dp sit outside
        // the tappable area. Clipping before background and clickable keeps both the gradient and
        // the press ripple inside the cut or rounded shape.
        Box(
            modifier = Modifier
                .padding(end = 4.dp)
                .size(28.dp)
                .clip(plusShape)
                .background(Brush.linearGradient(colors))
                .clickable { navController.navigate(Screen.AddMoney.route) },
            contentAlignment = Alignment.Center,
        ) {
            // The description gives screen readers a label for this icon-only button.
            Icon(Icons.Rounded.Add, contentDescription = "Add money", modifier = Modifier.size(18.dp), tint = Color.White)
        }
    }
}
