/*
 * Holds the state for one tournament screen: the tournament, its participants and chat, whether
 * the current user has joined, that user's profile, and the progress of join and report actions.
 * Each value is a read-only StateFlow over a private MutableStateFlow. The load functions launch
 * coroutines in viewModelScope that collect repository flows, so calling one twice starts a second
 * collector. sendChat uses the sender name, photo and creator flag cached by loadChat, so messages
 * sent before loadChat has fetched the profile go out as "Player" with an empty photo and no
 * creator flag. Join and report actions move from Loading to Success or Error, and the reset
 * functions return them to Idle.
 */
package com.dalsatra.user.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.data.model.ChatMessage
import com.dalsatra.user.data.model.Participant
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.data.model.User
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.utils.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TournamentViewModel @Inject constructor(
    private val tournamentRepo: TournamentRepository,
    private val authRepo: AuthRepository,
    private val userRepo: UserRepository,
) : ViewModel() {

    private val _tournament = MutableStateFlow<Tournament?>(null)
    val tournament: StateFlow<Tournament?> = _tournament.asStateFlow()

    private val _joinState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val joinState: StateFlow<UiState<Unit>> = _joinState.asStateFlow()

    private val _isJoined = MutableStateFlow(false)
    val isJoined: StateFlow<Boolean> = _isJoined.asStateFlow()

    private val _participants = MutableStateFlow<List<Participant>>(emptyList())
    val participants: StateFlow<List<Participant>> = _participants.asStateFlow()
    private val _chat = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chat: StateFlow<List<ChatMessage>> = _chat.asStateFlow()
    /**
     * These defaults stay in use until loadChat fetches a profile, and they are kept if that fetch
     * returns null.
     */
    private var myName: String  = "Player"
    private var myPhoto: String  = ""
    private var myIsCreator: Boolean = false

    // Current user snapshot, refreshed in checkJoined and after a successful join
    private val _me = MutableStateFlow<User?>(null)
    val me: StateFlow<User?> = _me.asStateFlow()
    private val _reportState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val reportState: StateFlow<UiState<Unit>> = _reportState.asStateFlow()



    /**
     * This is read fresh on every access and becomes an empty string when no one is signed in;
     * that empty id is passed to the repository calls unchanged.
     */
    private val uid: String get() = authRepo.currentUser?.uid ?: ""
    val myUid: String       get() = uid

    /**
     * The profile is fetched once before the chat is collected, and collect keeps the coroutine
     * running for as long as the chat flow stays open.
     */
    fun loadChat(tid: String) = viewModelScope.launch {
        // Sender details are only updated when the profile could be loaded
        userRepo.getUserOnce(uid)?.let { u ->
            myName    = u.name.ifBlank { "Player" }
            myIsCreator = u.isApprovedCreator
            myPhoto   = u.photoUrl
        }
        tournamentRepo.observeChat(tid).collect { _chat.value = it }
    }
    fun sendChat(tid: String, text: String) = viewModelScope.launch {
        // Blank text sends nothing. Other text is trimmed before sending, so "  gg " is sent as
        // "gg".
        if (text.isNotBlank())
            tournamentRepo.sendChatMessage(tid, uid, myName, text.trim(), myIsCreator, myPhoto)

    }

    fun loadTournament(tid: String) = viewModelScope.launch {
        tournamentRepo.getTournamentById(tid).collect { _tournament.value = it }
    }

    /**
     * The two reads run one after the other, so isJoined can update before me.
     */
    fun checkJoined(tid: String) = viewModelScope.launch {
        _isJoined.value = tournamentRepo.isUserJoined(tid, uid)
        _me.value = userRepo.getUserOnce(uid)
    }

    fun loadParticipants(tid: String) = viewModelScope.launch {
        tournamentRepo.observeParticipants(tid).collect { _participants.value = it }
    }

    fun joinTournament(
        tid: String,
        entryFee: Int,
        walletBalance: Double,
        seat: Int = 0,
        igName: String = "",
        igUid: String = "",
    ) = viewModelScope.launch {
        _joinState.value = UiState.Loading

        // Fetch the current user's profile, including the creator discount
        val user = userRepo.getUserOnce(uid)
        // Without a profile, the join stops here with an Error and the repository join is never
        // called.
        if (user == null) { _joinState.value = UiState.Error("User not found"); return@launch }

        // Prefer IGN from join form, fallback to profile
        val finalIgName = igName.ifBlank { user.igName }
        val finalIgUid  = igUid.ifBlank  { user.igUid  }

        // Save IGN to the profile if it was missing and the join form provided one
        if ((user.igName.isBlank() || user.igUid.isBlank()) && finalIgName.isNotBlank() && finalIgUid.isNotBlank()) {
            userRepo.updateGameId(uid, finalIgName, finalIgUid)
        }

        val result = tournamentRepo.joinTournament(
            tournamentId        = tid,
            userId              = uid,
            userName            = user.name,
            userIgName          = finalIgName,   // ← from form or profile
            userIgUid           = finalIgUid,     // ← from form or profile
            userPhotoUrl        = user.photoUrl,
            walletBalance       = walletBalance,
            entryFee            = entryFee,
            slotPreference      = seat,
            creatorDiscountPct  = if (user.isApprovedCreator) user.creatorDiscountPercent else 0,
            creatorBalance      = user.creatorBalance,
            isApprovedCreator   = user.isApprovedCreator,
        )
        // The profile is fetched again so me shows its state after the join. Success is set last,
        // after isJoined and me are updated.
        result.onSuccess   { _isJoined.value = true; _me.value = userRepo.getUserOnce(uid); _joinState.value = UiState.Success(Unit) }
        result.onFailure   { _joinState.value = UiState.Error(it.message ?: "Join failed") }
    }

    /**
     * The outcome is not exposed in any state, so the screen gets no success or error signal.
     */
    fun submitResult(tid: String, screenshotUrl: String, kills: Int, rank: Int) =
        viewModelScope.launch {
            tournamentRepo.submitResult(tid, uid, screenshotUrl, kills, rank)
        }

    fun reportHacker(
        tid: String,
        matchTitle: String,
        reportedName: String,
        reason: String,
        proofUrl: String,
    ) = viewModelScope.launch {
        _reportState.value = UiState.Loading
        val result = tournamentRepo.submitHackerReport(
            reporterId   = uid,
            tournamentId = tid,
            matchTitle   = matchTitle,
            reportedName = reportedName,
            reason       = reason,
            proofUrl     = proofUrl,
        )
        result.onSuccess { _reportState.value = UiState.Success(Unit) }
        // When the exception has no message, the error text falls back to "Failed".
        result.onFailure { _reportState.value = UiState.Error(it.message ?: "Failed") }
    }
    /**
     * Returns to Idle so the screen stops showing the previous report result.
     */
    fun resetReportState() { _reportState.value = UiState.Idle }
    fun resetJoinState() { _joinState.value = UiState.Idle }
}
