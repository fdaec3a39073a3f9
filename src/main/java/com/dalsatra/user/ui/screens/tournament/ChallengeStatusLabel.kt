package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.data.model.Challenge
import com.dalsatra.user.utils.toRupees

/**
 * Renders one challenge's status as a small bold tag in the given colour; meant to be invoked from
 * composable code.
 */
class ChallengeStatusLabel(
    private val c: Challenge,
    private val myUid: String,
    private val statusColor: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Completed challenges show WON with the payout only when this user is the winner; any
        // other winner value shows LOST. Other statuses are uppercased, e.g. "pending" becomes
        // "PENDING".
        val label = if (c.status == "completed") {
            if (c.winner == myUid) "WON ${c.payout.toRupees()}" else "LOST"
        } else c.status.uppercase()
        Text(
            label,
            style = MaterialTheme.typography.labelSmall.copy(
                color = statusColor,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            ),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
