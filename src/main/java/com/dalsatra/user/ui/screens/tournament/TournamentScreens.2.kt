package com.dalsatra.user.ui.screens.tournament

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.dalsatra.user.data.model.Participant
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.utils.UiState

// ─────────────────────────────────────────────────────────────────────────────
// TOURNAMENT DETAIL SCREEN
// ─────────────────────────────────────────────────────────────────────────────

// Read and write the Compose state backing the tournament detail screen.
private fun tournamentState(tournamentState: State<Tournament>): Tournament = tournamentState.value

/**
 * Reading value while composing subscribes the caller, so it recomposes when the state changes.
 * Called outside composition, it only returns a snapshot.
 */
private fun joinState(joinState: State<UiState<Unit>>): UiState<Unit> = joinState.value

private fun isJoined(isJoinedState: State<Boolean>): Boolean = isJoinedState.value

private fun walletBalance(walletBalanceState: State<Double>): Double = walletBalanceState.value

private fun participants(participantsState: State<List<Participant>>): List<Participant> =
    participantsState.value

internal fun me(meState: State<User>): User = meState.value

private fun showJoinDialog(showJoinDialogState: MutableState<Boolean>): Boolean = showJoinDialogState.value

/**
 * Any composable that read this flag during composition recomposes after the write.
 */
private fun setShowJoinDialog(showJoinDialogState: MutableState<Boolean>, value: Boolean) {
    showJoinDialogState.value = value
}

private fun showSnackbar(showSnackbarState: MutableState<String>): String = showSnackbarState.value

private fun setShowSnackbar(showSnackbarState: MutableState<String>, value: String) {
    showSnackbarState.value = value
}

/**
 * Uses intValue rather than value so the seat number is read and written as a primitive Int,
 * without boxing.
 */
internal fun selectedSeat(selectedSeatState: MutableIntState): Int = selectedSeatState.intValue

/**
 * Writing intValue makes any composable that read the seat during composition recompose.
 */
internal fun setSelectedSeat(selectedSeatState: MutableIntState, value: Int) {
    selectedSeatState.intValue = value
}

private fun agreedRules(agreedRulesState: MutableState<Boolean>): Boolean = agreedRulesState.value

private fun setAgreedRules(agreedRulesState: MutableState<Boolean>, value: Boolean) {
    agreedRulesState.value = value
}

private fun igName(igNameState: MutableState<String>): String = igNameState.value

private fun setIgName(igNameState: MutableState<String>, value: String) {
    igNameState.value = value
}

private fun igUid(igUidState: MutableState<String>): String = igUidState.value

private fun setIgUid(igUidState: MutableState<String>, value: String) {
    igUidState.value = value
}

/**
 * Each call pushes a new back-stack entry, so pressing back returns to this screen. Repeated calls
 * stack duplicates.
 */
private fun navigateToMatchResult(navController: NavController, tid: String) {
    navController.navigate(Screen.MatchResult.createRoute(tid))
}

private fun navigateToWaitingRoom(navController: NavController, tid: String) {
    navController.navigate(Screen.WaitingRoom.createRoute(tid))
}

private fun navigateToRoomId(navController: NavController, tid: String) {
    navController.navigate(Screen.RoomId.createRoute(tid))
}
