/*
 * Exposes the signed-in user's tournaments as a StateFlow tied to the view model's scope, together
 * with a loading flag.
 */
package com.dalsatra.user.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.TournamentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class MyTournamentsViewModel @Inject constructor(
    private val tournamentRepo: TournamentRepository,
    private val authRepo: AuthRepository
) : ViewModel() {

    private fun getUid() = authRepo.currentUser?.uid ?: ""

    /**
     * The uid is read once, when the view model is built, so a later sign-in does not change this
     * flow. It starts as an empty list and stops collecting upstream 5 seconds after the last
     * collector leaves.
     */
    val list: StateFlow<List<Tournament>> = tournamentRepo.observeMyTournaments(getUid())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()
}
