/*
 * Posts a daily check-in for the signed-in Firebase user and returns the streak and reward. Every
 * failure, thrown exceptions included, comes back as Result.failure with a user-facing message.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.BuildConfig
import com.google.firebase.auth.FirebaseAuth
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.tasks.await

suspend fun checkInRemote(): Result<Pair<Int, Long>> = try {
    val fbUser  = FirebaseAuth.getInstance().currentUser
        ?: return Result.failure(Exception("Please sign in again."))
    // False reuses a cached ID token while it remains valid rather than forcing a refresh.
    val idToken = fbUser.getIdToken(false).await().token
        ?: return Result.failure(Exception("Auth error. Try again."))

    val url  = URL("${BuildConfig.BACKEND_URL.trimEnd('/')}/checkin")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        requestMethod  = "POST"
        doOutput       = true
        connectTimeout = 60_000
        readTimeout    = 60_000
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Authorization", "Bearer $idToken")
        outputStream.use { it.write("{}".toByteArray()) }
    }

    val responseCode = conn.responseCode
    val stream       = if (responseCode in 200..299) conn.inputStream else conn.errorStream
    // A missing stream falls back to "{}", so parsing yields the defaults used below.
    val body         = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
    val json         = org.json.JSONObject(body)

    if (responseCode in 200..299 && json.optBoolean("ok", false)) {
        // A 2xx reply without ok=true is still a failure; a missing streak defaults to 1.
        Result.success(json.optInt("streak", 1) to json.optLong("reward", 0L))
    } else {
        val msg = json.optString("error", "Check-in failed (code $responseCode)")
        Result.failure(Exception(msg))
    }
} catch (e: Exception) {
    Result.failure(Exception("Network error. Please try again."))
}
