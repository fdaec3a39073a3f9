/*
 * Claims a pass reward for a level and track on behalf of the signed-in Firebase user and returns
 * the coins value the backend reports. It gets a token, sends a POST with a JSON body, then parses
 * either the success body or the error body.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.BuildConfig
import com.google.firebase.auth.FirebaseAuth
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

suspend fun claimPassRemote(level: Int, track: String): Result<Long> = try {
    val fbUser  = FirebaseAuth.getInstance().currentUser
        ?: return Result.failure(Exception("Please sign in again."))
    val idToken = fbUser.getIdToken(false).await().token
        ?: return Result.failure(Exception("Auth error. Try again."))

    val baseUrl = BuildConfig.BACKEND_URL.trimEnd('/')
    val url     = URL("$baseUrl/claim-pass")
    val conn    = (url.openConnection() as HttpURLConnection).apply {
        requestMethod  = "POST"
        doOutput       = true
        connectTimeout = 60_000
        readTimeout    = 60_000
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Authorization", "Bearer $idToken")
    }

    // The body must be written before responseCode is read, since HttpURLConnection rejects output
    // once the response has been fetched.
    val body = JSONObject(mapOf("level" to level, "track" to track)).toString()
    conn.outputStream.use { it.write(body.toByteArray()) }

    val code   = conn.responseCode
    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
    val json   = JSONObject(stream?.bufferedReader()?.use { it.readText() } ?: "{}")

    if (code in 200..299 && json.optBoolean("ok", false)) {
        Result.success(json.optLong("coins", 0L))
    } else {
        // The server's error text wins; otherwise the status code is named, e.g. "Claim failed
        // (code 409)".
        Result.failure(Exception(json.optString("error", "Claim failed (code $code)")))
    }
} catch (e: Exception) {
    Result.failure(Exception("Network error. Please try again."))
}
