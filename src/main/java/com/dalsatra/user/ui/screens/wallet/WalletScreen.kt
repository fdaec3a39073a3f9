package com.dalsatra.user.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.CurrencyRupee
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.WalletTransaction
import com.dalsatra.user.ui.components.DalsatraBottomBar
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.EmptyState
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.SectionCard
import com.dalsatra.user.ui.components.StatChip
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.StateRestriction
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.utils.coinDisplay
import com.dalsatra.user.utils.toFormattedDate
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.viewmodel.WalletViewModel

/**
 * The Wallet tab: the three balances, withdrawal, redeem codes and the transaction history.
 */
@Composable
fun WalletScreen(
    navController: NavController,
    viewModel: WalletViewModel = hiltViewModel()
) {
    val theme = LocalAppTheme.current
    val accent = if (theme.isNaruto) ChakraOrange else NeonViolet
    val uriHandler = LocalUriHandler.current

    val walletBalance by viewModel.walletBalance.collectAsState()
    val winningsBalance by viewModel.winningsBalance.collectAsState()
    val coinsBalance by viewModel.coinsBalance.collectAsState()
    val me by viewModel.me.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val allTransactions by viewModel.allTransactions.collectAsState()
    val depositTransactions by viewModel.depositTransactions.collectAsState()
    val withdrawalTransactions by viewModel.withdrawalTransactions.collectAsState()
    val withdrawalState by viewModel.withdrawalState.collectAsState()
    val redeemState by viewModel.redeemState.collectAsState()
    val codeSources by viewModel.codeSources.collectAsState()

    // ── Form state ──
    var amount by remember { mutableStateOf("") }
    var method by remember { mutableStateOf("UPI") }
    var destination by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var tab by remember { mutableIntStateOf(0) }

    val userState = me?.state.orEmpty()
    val amountValue = amount.toDoubleOrNull() ?: 0.0
    val shown = when (tab) {
        0 -> allTransactions
        1 -> depositTransactions
        else -> withdrawalTransactions
    }

    Scaffold(
        topBar = { DalsatraTopBar(title = if (theme.isNaruto) "💰 Ninja Treasury" else "Wallet") },
        bottomBar = { DalsatraBottomBar(navController = navController) },
        containerColor = theme.background
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // ── Balances ──
            item {
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        StatChip(label = "Deposit", value = walletBalance.toRupees(), color = accent)
                        StatChip(label = "Winnings", value = winningsBalance.toRupees(), color = NeonGreen)
                        StatChip(label = "Coins", value = coinsBalance.coinDisplay(), color = GoldColor)
                    }
                    GradientButton(
                        text = "➕ Add Money",
                        onClick = { navController.navigate(Screen.AddMoney.route) },
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                    )
                }
            }

            // ── Withdraw ──
            item {
                SectionCard(title = "Withdraw", modifier = Modifier.fillMaxWidth()) {
                    when {
                        StateRestriction.isRestricted(userState) ->
                            Text(StateRestriction.getRestrictionMessage(userState), color = TextSecondary)
                        else -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            DalsatraTextField(
                                value = amount,
                                onValueChange = { amount = it; viewModel.resetWithdrawalState() },
                                label = "Amount (min ${appConfig.minWithdrawal.toRupees()})",
                                leadingIcon = Icons.Rounded.CurrencyRupee,
                                keyboardType = KeyboardType.Decimal
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                listOf("UPI", "Bank", "Gift Code").forEach { m ->
                                    FilterChip(selected = method == m, onClick = { method = m }, label = { Text(m) })
                                }
                            }
                            DalsatraTextField(
                                value = destination,
                                onValueChange = { destination = it; viewModel.resetWithdrawalState() },
                                label = when (method) {
                                    "UPI" -> "UPI ID"
                                    "Bank" -> "Account number & IFSC"
                                    else -> "E-mail for the gift code"
                                },
                                leadingIcon = Icons.Rounded.AccountBalance
                            )
                            if (amount.isNotBlank() && amountValue < appConfig.minWithdrawal)
                                Text("Minimum withdrawal is ${appConfig.minWithdrawal.toRupees()}", color = StatusLive)
                            GradientButton(
                                text = "Request Withdrawal",
                                onClick = { viewModel.requestWithdrawal(amountValue, method, destination.trim()) },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = amountValue >= appConfig.minWithdrawal,
                                isLoading = withdrawalState is UiState.Loading
                            )
                            when (val s = withdrawalState) {
                                is UiState.Success -> Text("✅ Withdrawal requested — it is pending review.", color = NeonGreen)
                                is UiState.Error -> Text("❌ ${s.message}", color = StatusLive)
                                else -> {}
                            }
                        }
                    }
                }
            }

            // ── Redeem code ──
            item {
                SectionCard(title = "Redeem Code", modifier = Modifier.fillMaxWidth()) {
                    DalsatraTextField(
                        value = code,
                        onValueChange = { code = it; viewModel.resetRedeemState() },
                        label = "Code",
                        leadingIcon = Icons.Rounded.Redeem
                    )
                    GradientButton(
                        text = "Redeem",
                        onClick = { viewModel.redeemCode(code) },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        isLoading = redeemState is UiState.Loading
                    )
                    when (val s = redeemState) {
                        is UiState.Success -> Text("🎉 ${s.data.toRupees()} added to your wallet", color = NeonGreen)
                        is UiState.Error -> Text("❌ ${s.message}", color = StatusLive)
                        else -> {}
                    }
                    if (codeSources.isNotEmpty()) {
                        Text("Where to get codes", color = TextSecondary, modifier = Modifier.padding(top = 8.dp))
                        codeSources.forEach { link ->
                            TextButton(onClick = { uriHandler.openUri(link.url) }) { Text(link.label, color = accent) }
                        }
                    }
                }
            }

            // ── History ──
            item {
                TabRow(selectedTabIndex = tab, containerColor = theme.background, contentColor = accent) {
                    listOf("All", "Deposits", "Withdrawals").forEachIndexed { i, label ->
                        Tab(selected = tab == i, onClick = { tab = i }, text = { Text(label) })
                    }
                }
            }
            if (shown.isEmpty()) {
                item { EmptyState(emoji = "🧾", title = "No transactions", subtitle = "Deposits, withdrawals and rewards will appear here.") }
            }
            items(shown, key = { it.txId }) { tx -> TransactionRow(tx) }
        }
    }
}

// ── Transaction row ──
@Composable
private fun TransactionRow(tx: WalletTransaction) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(tx.type.replaceFirstChar { it.uppercase() }, style = MaterialTheme.typography.titleSmall.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
                Text("${tx.method} • ${tx.createdAt.toFormattedDate()}", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(if (tx.coins > 0) tx.coins.coinDisplay() else tx.amount.toRupees(), color = TextPrimary, fontWeight = FontWeight.Bold)
                Text(tx.status, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
