/*
 * Exposes a signed-in user's wallet to the UI and runs its wallet actions: withdrawals, code
 * redemption and UPI deposits. Read-only data comes from repository flows, which are turned into
 * StateFlows that stay collected while observed and for five seconds after. Each action launches
 * in viewModelScope and reports its progress through a private MutableStateFlow that is exposed
 * read-only. The UPI flow shares one state: a verification or screenshot upload sets Working, and
 * the silent auto-check skips while that state is Working or Credited.
 */
package com.dalsatra.user.viewmodel

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.BuildConfig
import com.dalsatra.user.data.model.AddMoneyOffer
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.DepositAccount
import com.dalsatra.user.data.model.SupportLink
import com.dalsatra.user.data.model.User
import com.dalsatra.user.data.model.WalletTransaction
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.utils.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

@HiltViewModel
class WalletViewModel @Inject constructor(
    private val walletRepo: WalletRepository,
    internal val authRepo: AuthRepository,
    supportRepo: SupportRepository,
    userRepo: UserRepository
) : ViewModel() {

    val codeSources: StateFlow<List<SupportLink>> =
        supportRepo.observeCodeSources().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * getUid() runs once, while the ViewModel is built, so this flow and the uid-based flows below
     * keep the uid from that moment for the ViewModel's lifetime.
     */
    val me: StateFlow<User?> =
        userRepo.getCurrentUser(getUid()).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val walletBalance: StateFlow<Double> =
        walletRepo.getWalletBalance(getUid()).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val winningsBalance: StateFlow<Double> =
        walletRepo.getWinningsBalance(getUid()).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val coinsBalance: StateFlow<Long> =
        walletRepo.getCoinsBalance(getUid()).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

    val allTransactions: StateFlow<List<WalletTransaction>> =
        walletRepo.getTransactions(getUid()).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ── Add-money offers + app config + admin deposit accounts (live) ──
    val offers: StateFlow<List<AddMoneyOffer>> =
        walletRepo.observeOffers().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val appConfig: StateFlow<AppConfigData> =
        walletRepo.observeAppConfig().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppConfigData())
    val depositAccounts: StateFlow<List<DepositAccount>> =
        walletRepo.observeDepositAccounts().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * This is the same transaction source as allTransactions, narrowed by the type string
     * "deposit"; the next flow uses "withdrawal".
     */
    val depositTransactions: StateFlow<List<WalletTransaction>> =
        walletRepo.getTransactions(getUid(), "deposit").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val withdrawalTransactions: StateFlow<List<WalletTransaction>> =
        walletRepo.getTransactions(getUid(), "withdrawal").stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _depositState = MutableStateFlow<UiState<String>>(UiState.Idle)
    val depositState: StateFlow<UiState<String>> = _depositState.asStateFlow()

    private val _withdrawalState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val withdrawalState: StateFlow<UiState<Unit>> = _withdrawalState.asStateFlow()
    private val _redeemState = MutableStateFlow<UiState<Double>>(UiState.Idle)
    val redeemState: StateFlow<UiState<Double>> = _redeemState.asStateFlow()

    /** State of the UPI deposit flow (auto verification and manual submission). */
    private val _upiState = MutableStateFlow<UpiDepositUi>(UpiDepositUi.Idle)
    val upiState: StateFlow<UpiDepositUi> = _upiState.asStateFlow()

    /**
     * Reads the current auth user on every call and gives an empty string when no one is signed
     * in.
     */
    private fun getUid(): String = authRepo.currentUser?.uid ?: ""

    /**
     * Sets Loading first, then Success or Error. A failure whose exception has no message falls
     * back to a fixed text. The returned Job lets the caller wait for the request or cancel it.
     */
    fun requestWithdrawal(amount: Double, method: String, destination: String): Job =
        viewModelScope.launch {
            _withdrawalState.value = UiState.Loading
            walletRepo.requestWithdrawal(getUid(), amount, method, destination)
                .onSuccess { _withdrawalState.value = UiState.Success(Unit) }
                .onFailure { _withdrawalState.value = UiState.Error(it.message ?: "Withdrawal failed") }
        }

    fun resetDepositState() { _depositState.value = UiState.Idle }
    fun resetWithdrawalState() { _withdrawalState.value = UiState.Idle }
    fun getCurrentUid(): String = getUid()
    /**
     * On success the state carries the amount returned by the repository for the code.
     */
    fun redeemCode(code: String): Job =
        viewModelScope.launch {
            _redeemState.value = UiState.Loading
            walletRepo.redeemCode(getUid(), code)
                .onSuccess { amt -> _redeemState.value = UiState.Success(amt) }
                .onFailure { _redeemState.value = UiState.Error(it.message ?: "Redeem failed") }
        }
    fun resetRedeemState() { _redeemState.value = UiState.Idle }

    // ── Auto UPI deposit ──
    fun resetUpi() { _upiState.value = UpiDepositUi.Idle }

    /**
     * Setting Working before the suspend call makes autoCheckDeposit skip while this check runs.
     * Each of the three repository outcomes maps to its own UI state.
     */
    fun verifyUpiDeposit(amount: Double, txnId: String, noUtr: Boolean = false, note: String = ""): Job =
        viewModelScope.launch {
            _upiState.value = UpiDepositUi.Working
            _upiState.value = when (val outcome = walletRepo.verifyDeposit(amount, txnId, noUtr, note)) {
                is WalletRepository.DepositOutcome.Credited -> UpiDepositUi.Credited(outcome.amount)
                is WalletRepository.DepositOutcome.NeedManual -> UpiDepositUi.NeedManual
                is WalletRepository.DepositOutcome.Failed -> UpiDepositUi.Failed(outcome.msg)
            }
        }

    /** Silent background check; only a credited outcome updates the state. */
    fun autoCheckDeposit(amount: Double, txnId: String, note: String): Job =
        viewModelScope.launch {
            // Any other state (Idle, NeedManual, Failed, ManualSubmitted) still lets a background
            // check credit silently, and outcomes other than Credited leave the state unchanged.
            if (_upiState.value is UpiDepositUi.Credited || _upiState.value is UpiDepositUi.Working) return@launch  // already handled
            // A blank UTR is sent as a no-UTR check
            when (val outcome = walletRepo.verifyDeposit(amount, txnId, txnId.isBlank(), note)) {
                is WalletRepository.DepositOutcome.Credited -> _upiState.value = UpiDepositUi.Credited(outcome.amount)
                else -> {}
            }
        }

    /** Pings the deposit server ahead of a deposit. */
    fun wakeUpDepositServer(amount: Double, note: String = ""): Job =
        viewModelScope.launch {
            // The repository result is ignored and no UI state changes.
            walletRepo.wakeUpDepositServer(amount, note)
        }

    /** Uploads the payment screenshot, then files a manual deposit request with its URL. */
    fun submitManualDeposit(amount: Double, txnId: String, bytes: ByteArray): Job =
        viewModelScope.launch {
            // Working stays set for the whole upload, which also holds off autoCheckDeposit.
            _upiState.value = UpiDepositUi.Working
            // The blocking HTTP calls and the token await run on the IO dispatcher. Any exception
            // inside collapses to a null URL.
            val url: String? = withContext(Dispatchers.IO) {
                try {
                    // The ID token is requested without a forced refresh. With no signed-in user
                    // or no token, the block returns null and the flow ends as a failed upload.
                    val token = authRepo.currentUser?.getIdToken(false)?.await()?.token
                        ?: return@withContext null
                    // NO_WRAP keeps the encoded image on one line inside the JSON string. The size
                    // grows by about 4/3, so 300 KB of bytes becomes roughly 400 KB of text.
                    val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                    // Trimming the trailing slash stops a base URL that ends in '/' from producing
                    // '//upload-image'.
                    val conn = URL("${BuildConfig.DEPOSIT_SERVER_URL.trimEnd('/')}/upload-image")
                        .openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"; conn.doOutput = true
                    conn.connectTimeout = 60000; conn.readTimeout = 90000
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.setRequestProperty("Authorization", "Bearer $token")
                    conn.outputStream.use { it.write(JSONObject().put("image", b64).toString().toByteArray()) }
                    val code = conn.responseCode
                    // A non-2xx response is read from errorStream. A null stream becomes "{}",
                    // which has no url field and so leads to the failure branch.
                    val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
                        ?.bufferedReader()?.use { it.readText() } ?: "{}"
                    // A missing or blank "url" gives null. Text that is not valid JSON throws and
                    // is caught below as null.
                    JSONObject(text).optString("url").ifBlank { null }
                } catch (_: Exception) { null }
            }
            if (url == null) {
                _upiState.value = UpiDepositUi.Failed("Screenshot upload fail \u2014 dobara try karo")
                return@launch
            }
            // An account with no display name is submitted with an empty name.
            val name = authRepo.currentUser?.displayName ?: ""
            // The manual request carries the uid, the amount, the transaction id and the uploaded
            // screenshot URL. Success moves the state to ManualSubmitted.
            walletRepo.submitDepositRequest(getUid(), name, amount, txnId, url)
                .onSuccess { _upiState.value = UpiDepositUi.ManualSubmitted }
                .onFailure { _upiState.value = UpiDepositUi.Failed(it.message ?: "Failed") }
        }
}
