/*
 * Keeps app settings in one preferences DataStore file and exposes them as flows, each mapping a
 * missing key to false or an empty string. Each setter is a suspend function that writes inside
 * one edit transaction, and the read flows emit again after writes to the file.
 */
package com.dalsatra.user.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate gives one DataStore per process for this file name, which every injected
 * AppPreferences shares.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "dalsatra_prefs")

@Singleton
class AppPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private val ds = context.dataStore

    companion object {
        val KEY_ONBOARDING_DONE = booleanPreferencesKey("onboarding_done")
        val KEY_STATE_CHECKED = booleanPreferencesKey("state_restriction_checked")
        val KEY_USER_STATE = stringPreferencesKey("user_state")
        val KEY_FCM_TOKEN = stringPreferencesKey("fcm_token")
        val KEY_DEVICE_ID = stringPreferencesKey("device_id")
        val KEY_LAST_NOTIF_CHECK = stringPreferencesKey("last_notif_check")
    }

    val isOnboardingDone: Flow<Boolean> = ds.data.map { it[KEY_ONBOARDING_DONE] ?: false }
    val isStateChecked: Flow<Boolean> = ds.data.map { it[KEY_STATE_CHECKED] ?: false }
    val userState: Flow<String> = ds.data.map { it[KEY_USER_STATE] ?: "" }
    val fcmToken: Flow<String> = ds.data.map { it[KEY_FCM_TOKEN] ?: "" }
    val deviceId: Flow<String> = ds.data.map { it[KEY_DEVICE_ID] ?: "" }

    suspend fun setOnboardingDone(done: Boolean) {
        ds.edit { it[KEY_ONBOARDING_DONE] = done }
    }

    // An empty state leaves any stored user_state untouched, so setStateChecked(false) resets only
    // the flag and keeps the earlier state.
    suspend fun setStateChecked(checked: Boolean, state: String = "") {
        ds.edit {
            it[KEY_STATE_CHECKED] = checked
            if (state.isNotEmpty()) it[KEY_USER_STATE] = state
        }
    }

    suspend fun setFcmToken(token: String) {
        ds.edit { it[KEY_FCM_TOKEN] = token }
    }

    suspend fun setDeviceId(id: String) {
        ds.edit { it[KEY_DEVICE_ID] = id }
    }

    // Removes every key, so all flows fall back to their defaults afterward.
    suspend fun clearAll() {
        ds.edit { it.clear() }
    }
}
