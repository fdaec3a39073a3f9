/*
 * Sets up process-wide services once when the application process starts, before any activity
 * runs. onCreate installs the Firebase App Check provider first and then registers the three
 * notification channels that the app's notifications are posted to.
 */
package com.dalsatra.user

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import dagger.hilt.android.HiltAndroidApp

// ── App class ────────────────────────────────────────────────

@HiltAndroidApp(Application::class)
class DalsatraApp : Hilt_DalsatraApp() {
    override fun onCreate() {
        super.onCreate()
        // App Check is installed before anything else in the app gets a chance to make Firebase
        // calls.
        initAppCheck()
        createNotificationChannels()
    }

    /**
     * Installs the App Check provider.
     * Debug builds use the debug provider, release builds use Play Integrity.
     */
    private fun initAppCheck() {
        try {
            val appCheck = FirebaseAppCheck.getInstance()
            if (BuildConfig.DEBUG) {
                appCheck.installAppCheckProviderFactory(DebugAppCheckProviderFactory.getInstance())
            } else {
                appCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
            }
        } catch (_: Exception) { /* App Check setup failures are ignored */ }
    }

    private fun createNotificationChannels() {
        // Android keeps channels by id, so running this on every launch with the same ids updates
        // the existing channels rather than adding duplicates.
        val nm = getSystemService(NotificationManager::class.java)!!

        // High importance lets general alerts show as heads-up notifications with vibration.
        NotificationChannel(
            "dalsatra_default_channel",
            "General Notifications",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Tournament updates, wallet, and general alerts"
            enableVibration(true)
        }.also { nm.createNotificationChannel(it) }

        NotificationChannel(
            "dalsatra_tournament_channel",
            "Tournament Alerts",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Room ID updates and match alerts"
            enableVibration(true)
        }.also { nm.createNotificationChannel(it) }

        // The wallet channel uses default importance and leaves vibration unset.
        NotificationChannel(
            "dalsatra_wallet_channel",
            "Wallet Updates",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Deposits, withdrawals, and prize credits"
        }.also { nm.createNotificationChannel(it) }
    }
}
