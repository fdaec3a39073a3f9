/*
 * Exposes challenge lists, the current user and app config as lifecycle-scoped StateFlows, and
 * runs create, accept and cancel actions through the challenge repository. Create, accept and
 * cancel all report progress through one shared UiState flow, so the UI sees only the latest
 * action's Loading, Success or Error. The UI calls resetState to return that flow to Idle.
 */
package com.dalsatra.user.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.Challenge
import com.dalsatra.user.data.model.User
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.ChallengeRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.utils.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class ChallengeViewModel @Inject constructor(
    private val challengeRepo: ChallengeRepository,
    private val authRepo:      AuthRepository,
    userRepo:                  UserRepository,
    walletRepo:                WalletRepository,
) : ViewModel() {
    /**
     * Read again on every access, falling back to an empty string when no user is signed in.
     */
    private val uid get() = authRepo.currentUser?.uid ?: ""
    val myUid get() = uid

    /**
     * WhileSubscribed(5000) keeps the upstream collection alive for five seconds after the last
     * collector leaves, so a brief unsubscribe does not restart the repository query.
     */
    val openChallenges: StateFlow<List<Challenge>> = challengeRepo.observeOpen()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * uid is read once, when the ViewModel is constructed, so this flow and me keep the id that
     * was current at that moment.
     */
    val myChallenges: StateFlow<List<Challenge>> = challengeRepo.observeMine(uid)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val me: StateFlow<User?> = userRepo.getCurrentUser(uid)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val appConfig: StateFlow<AppConfigData> = walletRepo.observeAppConfig()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppConfigData())

    /**
     * Create, accept and cancel share this flow, so overlapping calls overwrite each other's
     * status.
     */
    private val _state = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val state: StateFlow<UiState<Unit>> = _state.asStateFlow()

    fun create(stake: Double, game: String, mode: String): Job = viewModelScope.launch {
        _state.value = UiState.Loading
        // A failure whose exception has no message is shown as "Failed".
        challengeRepo.create(stake, game, mode).fold(
            onSuccess = { _state.value = UiState.Success(Unit) },
            onFailure = { _state.value = UiState.Error(it.message ?: "Failed") }
        )
    }

    fun accept(id: String): Job = viewModelScope.launch {
        _state.value = UiState.Loading
        challengeRepo.accept(id).fold(
            onSuccess = { _state.value = UiState.Success(Unit) },
            onFailure = { _state.value = UiState.Error(it.message ?: "Failed") }
        )
    }

    fun cancel(id: String): Job = viewModelScope.launch {
        _state.value = UiState.Loading
        challengeRepo.cancel(id).fold(
            onSuccess = { _state.value = UiState.Success(Unit) },
            onFailure = { _state.value = UiState.Error(it.message ?: "Failed") }
        )
    }

    /**
     * Call after handling Success or Error so a later recomposition does not react to it again.
     */
    fun resetState() { _state.value = UiState.Idle }
}
