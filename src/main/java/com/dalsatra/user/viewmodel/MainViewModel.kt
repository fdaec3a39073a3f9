/*
 * Holds app-wide state: ban status, network connectivity and the remote app config, plus sign-out.
 * The config's minimum version and update URL are written to SharedPreferences whenever a positive
 * minimum version arrives. Later launches start from those cached values before the first remote
 * emission. prefs must be initialized before appConfig, because appConfig's initial value reads
 * it.
 */
package com.dalsatra.user.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.utils.NetworkMonitor
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class MainViewModel @Inject constructor(
    private val authRepo:  AuthRepository,
    userRepo:              UserRepository,
    @ApplicationContext context: Context
) : ViewModel() {

    // Ban observer
    val isBanned      = authRepo.observeBanned().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    /**
     * An empty string is the reason shown until the repository emits.
     */
    val banReason     = authRepo.observeBanReason().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    // ── Shared preferences for offline version cache ──────────────────────
    private val prefs: SharedPreferences = context.getSharedPreferences("dalsatra_prefs", Context.MODE_PRIVATE)

    /** True once the first app config has been received. */
    val isConfigLoaded = MutableStateFlow(false)
    
    /**
     * SharingStarted.Eagerly starts collecting right away, so isConfigLoaded flips and the cache
     * is written even with no UI collector. The initial value comes from the cache, e.g. a stored
     * 12 gives minVersionCode 12 before the network responds.
     */
    val appConfig: StateFlow<AppConfigData> = userRepo.observeAppConfig()
        .onEach { cfg ->
            isConfigLoaded.value = true
            // A minVersionCode of zero or less leaves the previously cached values untouched.
            if (cfg.minVersionCode > 0) {
                prefs.edit()
                    .putInt("cached_min_version", cfg.minVersionCode)
                    .putString("cached_update_url", cfg.updateUrl)
                    .apply()
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppConfigData(minVersionCode = cachedMinVersion, updateUrl = cachedUpdateUrl))

    // Connectivity, assumed online until the monitor reports otherwise
    val isOnline: StateFlow<Boolean> = NetworkMonitor.flow(context)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    // Version info cached from the last received app config
    val cachedMinVersion: Int get() = prefs.getInt("cached_min_version", 0)
    /**
     * A null from getString is mapped to "", so callers always get a non-null URL.
     */
    val cachedUpdateUrl:  String get() = prefs.getString("cached_update_url", "") ?: ""

    /**
     * Delegates to the auth repository; the ban and config flows are not reset here.
     */
    fun signOut() {
        authRepo.signOut()
    }
}
