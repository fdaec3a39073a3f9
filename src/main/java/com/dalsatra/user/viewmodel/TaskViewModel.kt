/*
 * ViewModel that backs the task, wallet, leaderboard and profile screens by turning repository
 * streams and one-shot actions into StateFlows for the UI. Each action launches a coroutine in
 * viewModelScope, sets its own private MutableStateFlow to Loading, then to Success or Error from
 * the repository's Result. A matching reset method puts it back to Idle. Repository streams are
 * shared with stateIn and WhileSubscribed(5_000), which keeps the upstream alive five seconds
 * after the last collector leaves. Proof submission first uploads the image to the backend and
 * only then records the proof with the returned URL.
 */
package com.dalsatra.user.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.BuildConfig
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.LeaderboardEntry
import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.model.TaskProof
import com.dalsatra.user.data.model.User
import com.dalsatra.user.data.model.UserTaskProgress
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.TaskRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.utils.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject

@HiltViewModel
class TaskViewModel @Inject constructor(
    private val taskRepo:   TaskRepository,
    private val userRepo:   UserRepository,
    private val authRepo:   AuthRepository,
    private val walletRepo: WalletRepository,
) : ViewModel() {

    private val _spinState = MutableStateFlow<UiState<SpinOutcome>>(UiState.Idle)
    val spinState = _spinState.asStateFlow()
    /**
     * Holds a default AppConfigData() until the repository emits, so readers never see null.
     */
    val appConfig = walletRepo.observeAppConfig()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppConfigData())

    private val _checkinState = MutableStateFlow<UiState<Pair<Int, Long>>>(UiState.Idle)
    val checkinState = _checkinState.asStateFlow()

    private val _passState = MutableStateFlow<UiState<Long>>(UiState.Idle)
    val passState = _passState.asStateFlow()

    private val _tasks = MutableStateFlow<List<Task>>(emptyList())
    val tasks: StateFlow<List<Task>> = _tasks.asStateFlow()

    /**
     * The uid is read once, when the ViewModel is built, so this stream does not follow a later
     * change of signed-in user; the same holds for user and myProofs.
     */
    val taskProgress: StateFlow<List<UserTaskProgress>> =
        taskRepo.getUserTaskProgress(getUid())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _claimState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val claimState: StateFlow<UiState<Unit>> = _claimState.asStateFlow()

    val leaderboard = userRepo.observeLeaderboard()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Stays null until the first emission, and only updates while something collects it.
     */
    val user = userRepo.getCurrentUser(getUid())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _proofState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val proofState: StateFlow<UiState<Unit>> = _proofState.asStateFlow()
    /**
     * Kotlin runs initializers in textual order, so _tasks above is already built when loadTasks
     * writes to it.
     */
    init {
        loadTasks()
    }

    /**
     * Unlike the flows above, this getter reads the auth state again on every access.
     */
    val myUid get() = getUid()

    val wheelRewards: List<Long> get() = walletRepo.spinRewards
    /**
     * The repository's Pair is destructured into the wheel index and reward; a failure without a
     * message falls back to a fixed text.
     */
    fun spin() = viewModelScope.launch {
        _spinState.value = UiState.Loading
        walletRepo.spinWheel(getUid())
            .onSuccess { (idx, reward) -> _spinState.value = UiState.Success(SpinOutcome(idx, reward)) }
            .onFailure { _spinState.value = UiState.Error(it.message ?: "Spin failed") }
    }
    fun resetSpin() { _spinState.value = UiState.Idle }

    fun checkIn() = viewModelScope.launch {
        _checkinState.value = UiState.Loading
        walletRepo.checkIn()
            .onSuccess { _checkinState.value = UiState.Success(it) }
            .onFailure { _checkinState.value = UiState.Error(it.message ?: "Check-in failed") }
    }
    fun resetCheckin() { _checkinState.value = UiState.Idle }

    fun claimPass(level: Int, track: String) = viewModelScope.launch {
        _passState.value = UiState.Loading
        walletRepo.claimPass(level, track)
            .onSuccess { _passState.value = UiState.Success(it) }
            .onFailure { _passState.value = UiState.Error(it.message ?: "Claim failed") }
    }
    fun resetPass() { _passState.value = UiState.Idle }

    /**
     * Replaces the whole list with the repository's answer; each call starts its own coroutine.
     */
    private fun loadTasks(): Job = viewModelScope.launch { _tasks.value = taskRepo.getActiveTasks() }

    fun claimTask(task: Task) = viewModelScope.launch {
        _claimState.value = UiState.Loading
        taskRepo.claimTaskReward(getUid(), task)
            .onSuccess { _claimState.value = UiState.Success(Unit); loadTasks() }  // ← refresh list
            .onFailure { _claimState.value = UiState.Error(it.message ?: "Claim failed") }
    }
    fun resetClaimState() { _claimState.value = UiState.Idle }

    val myProofs: StateFlow<List<TaskProof>> =
        taskRepo.observeMyProofs(getUid())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun resetProofState() { _proofState.value = UiState.Idle }

    fun submitProof(task: Task, bytes: ByteArray) = viewModelScope.launch {
        _proofState.value = UiState.Loading
        // The IO block yields either the uploaded image URL or null, and any null ends the action
        // with Upload failed.
        val url = withContext(Dispatchers.IO) {
            try {
                val base64 = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
                // With no signed-in user the token is null and the request goes out without an
                // Authorization header.
                val token = authRepo.currentUser?.getIdToken(false)?.await()?.token

                // trimEnd makes a base URL that ends in a slash still give a single slash before
                // upload-image.
                val conn = (URL(BuildConfig.BACKEND_URL.trimEnd('/') + "/upload-image").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 60_000
                    readTimeout = 90_000
                    setRequestProperty("Content-Type", "application/json")
                    if (token != null) {
                        setRequestProperty("Authorization", "Bearer $token")
                    }
                }
                // The request body is a JSON object whose image field holds the Base64 text
                // without line breaks.
                conn.outputStream.use {
                    it.write(org.json.JSONObject().put("image", base64).toString().toByteArray(Charsets.UTF_8))
                }
                val code = conn.responseCode
                // Error codes are read from errorStream, which can be null, and then the body is
                // treated as {}.
                val txt = (if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() }
                    ?: "{}"
                val json = org.json.JSONObject(txt)
                // The upload counts only if the status is 2xx, ok is true and url is not blank, so
                // a 200 reply of {"ok":true,"url":""} still fails; non-JSON bodies throw and are
                // caught as null.
                if (code !in 200..299 || !json.optBoolean("ok", false)) null
                else json.optString("url").ifBlank { null }
            } catch (_: Exception) { null }
        } ?: run {
            _proofState.value = UiState.Error("Upload failed")
            return@launch
        }
        // Falls back to an empty handle when user has not been loaded.
        val handle = user.value?.name ?: ""
        taskRepo.submitTaskProof(getUid(), handle, task.taskId, task.title, url)
            .onSuccess { _proofState.value = UiState.Success(Unit) }
            .onFailure { _proofState.value = UiState.Error(it.message ?: "Failed") }
    }
    private fun getUid() = authRepo.currentUser?.uid ?: ""
}
