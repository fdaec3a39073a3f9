/*
 * Runs email login, registration, Google sign-in, password reset and email OTP checks on
 * viewModelScope, and exposes each one's progress as UiState StateFlows. Each action sets its flow
 * to Loading, awaits a Result from AuthRepository, then writes Success or Error, falling back to a
 * fixed message when the exception has none. Sign-in state, the two-step reset flow and the OTP
 * flow each have their own flows and their own functions for returning to Idle. Calls are not
 * guarded against overlapping, so whichever launched call finishes last decides the final state.
 */
package com.dalsatra.user.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.utils.DeviceUtils
import com.dalsatra.user.utils.ReferralValidationResult
import com.dalsatra.user.utils.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepo: AuthRepository,
    private val prefs: AppPreferences,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _authState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val authState: StateFlow<UiState<Unit>> = _authState.asStateFlow()

    private val _referralResult = MutableStateFlow<ReferralValidationResult?>(null)
    val referralResult: StateFlow<ReferralValidationResult?> = _referralResult.asStateFlow()

    val isOnboardingDone: Flow<Boolean> = prefs.isOnboardingDone
    /**
     * Both getters ask the repository on every read rather than caching, so they give the current
     * value but never notify observers when it changes.
     */
    val isLoggedIn: Boolean get() = authRepo.isLoggedIn
    val currentUid: String? get() = authRepo.currentUser?.uid

    fun setOnboardingDone() = viewModelScope.launch { prefs.setOnboardingDone(true) }

    fun login(email: String, password: String) = viewModelScope.launch {
        _authState.value = UiState.Loading
        authRepo.loginWithEmail(email, password)
            .onSuccess {
                // The FCM token is registered before Success is published, so anything reacting to
                // Success runs after that call.
                authRepo.registerFcmToken()
                _authState.value = UiState.Success(Unit)
            }
            .onFailure { _authState.value = UiState.Error(it.message ?: "Login failed") }
    }

    fun register(
        name: String, email: String, password: String,
        phone: String, state: String, referralCode: String
    ) = viewModelScope.launch {
        _authState.value = UiState.Loading
        // The device id is read before the repository call and passed to it, but it is stored in
        // preferences only after registration succeeds.
        val deviceId = DeviceUtils.getDeviceId(context)

        authRepo.registerWithEmail(
            name, email, password, phone, state, referralCode, deviceId
        ).onSuccess {
            prefs.setDeviceId(deviceId)
            // Only email registration marks the state as checked; the Google path stores the
            // device id but not this flag.
            prefs.setStateChecked(true, state)
            authRepo.registerFcmToken()
            _authState.value = UiState.Success(Unit)
        }.onFailure {
            _authState.value = UiState.Error(it.message ?: "Registration failed")
        }
    }

    fun signInWithGoogle(idToken: String, state: String) = viewModelScope.launch {
        _authState.value = UiState.Loading
        val deviceId = DeviceUtils.getDeviceId(context)

        authRepo.signInWithGoogle(idToken, deviceId, state).onSuccess {
            prefs.setDeviceId(deviceId)
            authRepo.registerFcmToken()
            _authState.value = UiState.Success(Unit)
        }.onFailure {
            _authState.value = UiState.Error(it.message ?: "Google sign-in failed")
        }
    }

    fun sendPasswordReset(email: String) = viewModelScope.launch {
        _authState.value = UiState.Loading
        authRepo.sendPasswordReset(email)
            .onSuccess {
                _authState.value = UiState.Success(Unit)
            }
            .onFailure {
                _authState.value = UiState.Error(
                    it.message ?: "Couldn't send reset email"
                )
            }
    }

    private val _resetState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val resetState: StateFlow<UiState<Unit>> = _resetState.asStateFlow()

    private val _resetCodeSent = MutableStateFlow(false)
    val resetCodeSent: StateFlow<Boolean> = _resetCodeSent.asStateFlow()

    /** Step 1 — send the reset code. */
    fun sendResetCode(email: String) = viewModelScope.launch {
        _resetState.value = UiState.Loading
        // The purpose "reset" separates this code from the one sent by sendOtp, which relies on
        // the repository's default purpose.
        authRepo.sendEmailOtp(email, purpose = "reset")
            .onSuccess {
                _resetCodeSent.value = true
                // Sending the code returns resetState to Idle rather than Success; resetCodeSent
                // is what moves the UI to step 2, and Success is kept for a completed
                // resetPassword.
                _resetState.value = UiState.Idle
            }
            .onFailure {
                _resetState.value = UiState.Error(it.message ?: "Couldn't send code")
            }
    }

    /** Step 2 — verify code and set new password. */
    fun resetPassword(email: String, code: String, newPassword: String) =
        viewModelScope.launch {
            _resetState.value = UiState.Loading
            authRepo.resetPasswordWithCode(email, code, newPassword)
                .onSuccess { _resetState.value = UiState.Success(Unit) }
                .onFailure {
                    _resetState.value = UiState.Error(it.message ?: "Reset failed")
                }
        }

    fun clearResetError() {
        // Only an Error is cleared, so an in-flight Loading or a finished Success is left
        // untouched.
        if (_resetState.value is UiState.Error) _resetState.value = UiState.Idle
    }

    fun resetResetFlow() {
        // Clears both reset flows, returning the UI to step 1 so that a new code must be
        // requested.
        _resetState.value = UiState.Idle
        _resetCodeSent.value = false
    }

    /**
     * Delegates straight to the repository and leaves authState and the other flows as they are.
     */
    fun signOut() = authRepo.signOut()


    /**
     * Affects only authState; the resetState flow of the reset steps is cleared by clearResetError
     * or resetResetFlow instead.
     */
    fun resetState() { _authState.value = UiState.Idle }


    /**
     * Success(true) is the only success value written here; a wrong code becomes an Error rather
     * than Success(false).
     */
    private val _otpState = MutableStateFlow<UiState<Boolean>>(UiState.Idle)
    val otpState: StateFlow<UiState<Boolean>> = _otpState.asStateFlow()

    private val _otpSent = MutableStateFlow(false)
    val otpSent: StateFlow<Boolean> = _otpSent.asStateFlow()

    fun sendOtp(email: String) = viewModelScope.launch {
        _otpState.value = UiState.Loading
        authRepo.sendEmailOtp(email)
            .onSuccess { _otpSent.value = true; _otpState.value = UiState.Idle }
            .onFailure {
                _otpState.value = UiState.Error(
                    it.message ?: "Couldn't send OTP"
                )
            }
    }

    fun verifyOtp(email: String, code: String) = viewModelScope.launch {
        _otpState.value = UiState.Loading
        authRepo.verifyEmailOtp(email, code)
            .onSuccess { valid ->
                _otpState.value = if (valid) UiState.Success(true)
                else UiState.Error("Galat OTP")
            }
            .onFailure {
                _otpState.value = UiState.Error(it.message ?: "Verify failed")
            }
    }

    /**
     * Clears only otpState; otpSent stays true, so the UI remains on the code entry step.
     */
    fun resetOtpState() { _otpState.value = UiState.Idle }
}
