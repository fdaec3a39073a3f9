/*
 * Exposes the home screen's data as StateFlows built from the tournament, wallet, user and auth
 * repositories, and handles feedback submission. The user-scoped flows use the uid read once at
 * construction. Each flow is shared through viewModelScope with a safe initial value until the
 * repository emits. Feedback submission sets a busy flag for the call and a sticky success flag,
 * and reports the outcome through a callback.
 */
package com.dalsatra.user.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val tournamentRepo: TournamentRepository,
    private val walletRepo:     WalletRepository,
    private val userRepo:       UserRepository,
    private val authRepo:       AuthRepository
) : ViewModel() {

    /**
     * Returns an empty string when no user is signed in, so the repository calls below receive ""
     * instead of null.
     */
    private fun getUid() = authRepo.currentUser?.uid ?: ""

    /**
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves, so a brief gap such as a configuration change does not restart the query; the empty
     * list is shown until the first emission.
     */
    val upcomingTournaments  = tournamentRepo.getTournamentsByStatus("upcoming")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val ongoingTournaments   = tournamentRepo.getTournamentsByStatus("ongoing")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val completedTournaments = tournamentRepo.getTournamentsByStatus("completed")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * getUid() runs once while the ViewModel is constructed, so this flow and the other
     * user-scoped flows stay bound to that uid for the ViewModel's lifetime.
     */
    val walletBalance: StateFlow<Double> = walletRepo.getWalletBalance(getUid())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val coinsBalance: StateFlow<Long> = walletRepo.getCoinsBalance(getUid())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

    /**
     * The sync runs on every non-null emission, but only while something collects this flow; null
     * is the initial value and is also passed through when the repository emits no user.
     */
    val me = userRepo.getCurrentUser(getUid())
        .onEach { u ->
            // Keep the public profile in sync with the current user.
            if (u != null) userRepo.syncPublicProfile(u)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Counts only unread entries, e.g. three notifications with one marked read yield 2.
     */
    val unreadNotifCount = userRepo.getNotifications(getUid())
        .map { it.count { n -> !n.isRead } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // ── Banners ───────────────────────────────────────────────────────────────
    val banners = walletRepo.observeBanners()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ── Shared app config ─────────────────────────────────────────────────────
    val appConfig: StateFlow<AppConfigData> = userRepo.observeAppConfig()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppConfigData())

    private val _isSubmittingFeedback = MutableStateFlow(false)
    val isSubmittingFeedback: StateFlow<Boolean> = _isSubmittingFeedback.asStateFlow()

    private val _feedbackSubmitted = MutableStateFlow(false)
    val feedbackSubmitted: StateFlow<Boolean> = _feedbackSubmitted.asStateFlow()

    /**
     * me.value is read before launching, so it is a snapshot; if the profile has not loaded, the
     * uid falls back to the auth user or "", and a missing or blank name becomes "Player". onDone
     * is invoked from the coroutine after the repository returns.
     */
    fun submitFeedback(rating: Int, text: String, onDone: (Boolean, String?) -> Unit) {
        val u = me.value
        val uid = u?.uid ?: authRepo.currentUser?.uid ?: ""
        val name = u?.name?.takeIf { it.isNotBlank() } ?: "Player"

        viewModelScope.launch {
            _isSubmittingFeedback.value = true
            val res = userRepo.submitFeedback(
                rating,
                text,
                name,
                uid
            )
            // The busy flag is cleared before branching so both success and failure end the
            // loading state; feedbackSubmitted is never reset here and stays true after the first
            // success.
            _isSubmittingFeedback.value = false
            if (res.isSuccess) {
                _feedbackSubmitted.value = true
                onDone(true, null)
            } else {
                onDone(false, res.exceptionOrNull()?.message ?: "Feedback could not be submitted")
            }
        }
    }
}
