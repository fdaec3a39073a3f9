package com.dalsatra.user.data.repository

import com.dalsatra.user.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shared helper: POST JSON to the backend; network and server errors come back as a failed Result. */
private suspend fun backendPost(path: String, body: Map<String, String>): Result<org.json.JSONObject> = withContext(Dispatchers.IO) {
    try {
        val base = BuildConfig.BACKEND_URL.trimEnd('/')
        val url = java.net.URL("$base$path")
        val connection = url.openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 60_000
        connection.readTimeout = 60_000
        connection.setRequestProperty("Content-Type", "application/json")
        val json = org.json.JSONObject(body).toString()
        connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // errorStream may be null when no body is sent; falling back to an empty object keeps the
        // status code in the failure message.
        val body2 = (if (code in 200..299) connection.inputStream else connection.errorStream)
            ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "{}"
        val obj = org.json.JSONObject(body2)
        if (code in 200..299) Result.success(obj)
        else {
            // Without an "error" field, a 503 reads "Server error (503)".
            val err = obj.optString("error", "Server error ($code)")
            Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        // Timeouts, I/O failures and non-JSON bodies all end here with one generic message,
        // dropping the cause.
        Result.failure(Exception("Network error. Please try again."))
    }
}
