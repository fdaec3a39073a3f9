package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CurrencyRupee
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.viewmodel.ChallengeViewModel

/**
 * List item for creating a duel. Stake text, message and request state are held by the caller, so
 * values survive recomposition of this item.
 */
class ChallengeFormItem(
    private val cfg: State<AppConfigData>,
    private val viewModel: ChallengeViewModel,
    private val me: State<User?>,
    private val stake: MutableState<String>,
    private val msg: MutableState<String>,
    private val state: State<UiState<Unit>>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF3B1247), Color(0xFF1A1330))))
                .border(1.dp, NeonPink.copy(0.4f), RoundedCornerShape(20.dp))
                .padding(16.dp)
        ) {
            Text("Create a Challenge", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            Text(
                "Dono players stake dete hain. Jeetne wale ko total milta hai (" +
                    "${cfg.value.duelCommissionPercent.toInt()}% platform fee ke baad). Result admin declare karta hai.",
                style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary)
            )
            Spacer(Modifier.height(10.dp))
            DalsatraTextField(
                stake.value,
                {
                    stake.value = it
                    // Editing the stake clears any earlier message so a stale error does not stay
                    // beside new input.
                    msg.value = ""
                },
                "Stake ₹ (${cfg.value.duelMinStake.toInt()} – ${cfg.value.duelMaxStake.toInt()})",
                Icons.Rounded.CurrencyRupee,
                keyboardType = KeyboardType.Number
            )
            // Empty or non-numeric text counts as 0.0, which hides the payout preview. The preview
            // is not limited to the allowed stake range.
            val amt = stake.value.toDoubleOrNull() ?: 0.0
            if (amt > 0) {
                // Both players stake the same amount; the winner gets the pot minus the platform commission
                val pot = 2 * amt
                // Example: stake 100 with a 10% commission gives a pot of 200 and a payout of 200
                // × 90 / 100 = 180.
                val payout = pot * (100 - cfg.value.duelCommissionPercent) / 100.0
                Spacer(Modifier.height(6.dp))
                Text(
                    "Winner gets ${payout.toRupees()}",
                    style = MaterialTheme.typography.labelMedium.copy(color = NeonGreen, fontWeight = FontWeight.Bold)
                )
            }
            Spacer(Modifier.height(10.dp))
            val loading = state.value is UiState.Loading
            GradientButton(
                text = "⚔️ Create Challenge",
                onClick = {
                    val amount = stake.value.toDoubleOrNull() ?: 0.0
                    when {
                        // Unparsable text also becomes 0.0 here, so it is checked against the
                        // minimum like any other amount.
                        amount < cfg.value.duelMinStake -> msg.value = "❌ Minimum stake ₹${cfg.value.duelMinStake.toInt()}"
                        amount > cfg.value.duelMaxStake -> msg.value = "❌ Maximum stake ₹${cfg.value.duelMaxStake.toInt()}"
                        else -> viewModel.create(amount, me.value?.preferredGame.orEmpty(), "1v1")
                    }
                },
                isLoading = loading,
                modifier = Modifier.fillMaxWidth(),
                gradient = Brush.horizontalGradient(listOf(NeonPink, NeonViolet))
            )
            // Only messages starting with ✅ are green; the ones set in this item start with ❌ and
            // show in the live-status colour.
            if (msg.value.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    msg.value,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = if (msg.value.startsWith("✅")) NeonGreen else StatusLive
                    )
                )
            }
        }
    }
}
