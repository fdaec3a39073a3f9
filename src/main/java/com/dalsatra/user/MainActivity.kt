/*
 * Hosts the Compose UI and turns new Firestore notification documents into system notifications.
 * onCreate shows the splash screen, hands any deep-link route from the launch intent to
 * NotificationRouter, asks for notification permission on Android 13 and later, and themes the
 * content from MainViewModel's app config. Each onStart registers a snapshot listener on the
 * signed-in user's notifications newer than appLaunchTime, and that listener stays active until
 * onDestroy. Deep links sent to the running activity go through onNewIntent to the same router.
 */
package com.dalsatra.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.ui.navigation.NotificationRouter
import com.dalsatra.user.ui.theme.DalsatraTheme
import com.dalsatra.user.utils.NotificationHelper
import com.dalsatra.user.viewmodel.MainViewModel
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Not private, so awaitHomeReady, an extension on this class, can read the current user and
     * record app opens.
     */
    @Inject lateinit var authRepo: AuthRepository
    @Inject lateinit var userRepo: UserRepository

    // ── System Notification Listener ─────────────────────────
    // Tracks only notifications created AFTER app open (not old backlog)
    private var notifListener: ListenerRegistration? = null
    /**
     * Captured once when the activity is constructed, so a listener registered again on a later
     * onStart keeps the same cutoff.
     */
    private val appLaunchTime = Timestamp.now()
    // Ids already shown: a listener registered again on a later onStart reports every
    // notification since launch as added, and those must not be shown twice.
    private val shownNotifIds = HashSet<String>()

    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val notifPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* permission result — no action needed */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, which is the order the splash screen library expects.
        val splash = installSplashScreen()
        // Removes the splash view as soon as it may exit, so there is no custom exit animation.
        splash.setOnExitAnimationListener { it.remove() }
        super.onCreate(savedInstanceState)
        // ── Edge-to-Edge: let content draw behind system bars ─
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Gets null when the launch intent has no route extra.
        NotificationRouter.open(intent?.getStringExtra(EXTRA_ROUTE))

        // Request notification permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request is made only while the permission is missing, so users who already
            // granted it are not prompted again.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notifPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        setContent {
            val mainVM = hiltViewModel<MainViewModel>()
            // collectAsState makes the theme recompose whenever appConfig emits a new value.
            val cfgState = mainVM.appConfig.collectAsState()

            DalsatraTheme(cfgState.value.appTheme) {
                MainContent(mainVM, this@MainActivity, cfgState)
            }
        }
    }

    companion object {
        /**
         * Intent extra key that carries a route, read here in onCreate and again in onNewIntent.
         */
        const val EXTRA_ROUTE = "deeplink_route"
    }

    // ── Live Notification Listener ────────────────────────────
    // Listens to notifications created AFTER app launch.
    // Fires a system notification for each one.
    private fun listenToLiveNotifications() {
        // With no signed-in user, no listener is registered.
        val uid = authRepo.currentUser?.uid ?: return
        // Drops the previous registration, so repeated onStart calls never stack several live
        // listeners.
        notifListener?.remove()
        notifListener = FirebaseFirestore.getInstance()
            .collection("users").document(uid)
            .collection("notifications")
            .whereGreaterThanOrEqualTo("createdAt", appLaunchTime) // ONLY new ones
            .addSnapshotListener { snap, err ->
                if (err != null || snap == null) return@addSnapshotListener
                // The first snapshot reports every matching existing document as ADDED; later
                // snapshots report only changes.
                for (change in snap.documentChanges) {
                    // Edits and deletions of notification documents never produce a system
                    // notification.
                    if (change.type != DocumentChange.Type.ADDED) continue
                    val doc     = change.document
                    // HashSet.add returns false for an id that was already shown, so that document
                    // is skipped.
                    if (!shownNotifIds.add(doc.id)) continue
                    val title   = doc.getString("title") ?: "Dalsatra Esports"
                    val body    = doc.getString("body") ?: ""
                    // Falls back from imageUrl to image; an empty result is turned into null at
                    // the call below.
                    val imgUrl  = doc.getString("imageUrl") ?: doc.getString("image") ?: ""
                    val route   = doc.getString("route") ?: ""
                    val type    = doc.getString("type") ?: "system"

                    NotificationHelper.showSystemNotification(
                        context  = applicationContext,
                        title    = title,
                        body     = body,
                        imageUrl = imgUrl.takeIf { it.isNotBlank() },
                        route    = route,
                        type     = type
                    )
                }
            }
    }

    override fun onStart() {
        super.onStart()
        // The listener is not removed in onStop, so it keeps posting notifications while the
        // activity is in the background until onDestroy.
        listenToLiveNotifications()
    }

    override fun onDestroy() {
        super.onDestroy()
        notifListener?.remove()
    }

    // Routes deep links delivered to the already running activity.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls return this newest intent and not
        // the one the activity launched with.
        setIntent(intent)
        NotificationRouter.open(intent.getStringExtra(EXTRA_ROUTE))
    }
}
