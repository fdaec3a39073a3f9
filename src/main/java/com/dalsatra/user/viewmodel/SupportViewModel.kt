/*
 * Backs the support screen. FAQs, support links and the user's tickets arrive from the support
 * repository as StateFlows, and sendQuestion submits a new ticket and reports progress through
 * sendState. Tickets are observed for the uid read at construction. sendState moves from Idle to
 * Loading and then to Success or Error, and resetSendState returns it to Idle.
 */
package com.dalsatra.user.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.data.model.SupportFaq
import com.dalsatra.user.data.model.SupportLink
import com.dalsatra.user.data.model.SupportTicket
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.utils.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SupportViewModel @Inject constructor(
    private val supportRepo: SupportRepository,
    private val authRepo: AuthRepository,
    private val userRepo: UserRepository,
) : ViewModel() {

    /**
     * Falls back to an empty string when nobody is signed in.
     */
    private fun getUid() = authRepo.currentUser?.uid ?: ""

    val faqs: StateFlow<List<SupportFaq>> = supportRepo.observeFaqs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val links: StateFlow<List<SupportLink>> = supportRepo.observeSupportLinks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val myTickets: StateFlow<List<SupportTicket>> =
        supportRepo.observeMyTickets(getUid())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _sendState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val sendState = _sendState.asStateFlow()

    /**
     * Blank input returns without touching sendState. Otherwise the user is looked up once, with
     * Player used when the user or name is missing. A failure without a message is reported as
     * Failed.
     */
    fun sendQuestion(question: String): Job = viewModelScope.launch {
        if (question.isBlank()) return@launch
        _sendState.value = UiState.Loading
        val user = userRepo.getUserOnce(getUid())
        val name = user?.name ?: "Player"
        
        supportRepo.submitTicket(getUid(), name, question)
            .onSuccess { _sendState.value = UiState.Success(Unit) }
            .onFailure { _sendState.value = UiState.Error(it.message ?: "Failed") }
    }

    /**
     * Call this after showing a result so the next send starts from Idle.
     */
    fun resetSendState() {
        _sendState.value = UiState.Idle
    }
}
