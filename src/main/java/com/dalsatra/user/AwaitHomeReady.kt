package com.dalsatra.user

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Records the app open for the signed-in user, waits, then marks home as ready
 * if a user is still signed in.
 */
internal suspend fun MainActivity.awaitHomeReady(homeReady: MutableState<Boolean>) {
    val uid = authRepo.currentUser?.uid
    if (uid != null) {
        userRepo.recordAppOpen(uid)
    }
    // Home waits 2800 ms. Sign-in is checked again afterwards because the user may have signed out
    // meanwhile.
    delay(2800)
    homeReady.setReady(authRepo.currentUser != null)
}

// Sets the home-ready flag
private fun MutableState<Boolean>.setReady(ready: Boolean) { value = ready }
