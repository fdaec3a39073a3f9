/*
 * Sends wallet and deposit requests to two backend servers as HTTP POSTs and turns their JSON
 * replies into Kotlin results. Every public function goes through walletPost. walletPost attaches
 * the signed-in Firebase user's ID token, writes the map as a JSON body and accepts a reply only
 * when the status is 2xx and its "ok" field is true. The public functions then read values from
 * the accepted JSON, with defaults for missing fields, or fold the result into a deposit outcome.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.BuildConfig
import com.google.firebase.auth.FirebaseAuth
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/** POST JSON with the user's ID token; a 2xx with "ok": true gives the answer, anything else its "error". */
private suspend fun walletPost(baseUrl: String, path: String, body: Map<String, Any?>): Result<JSONObject> = try {
    val fbUser  = FirebaseAuth.getInstance().currentUser
        ?: return Result.failure(Exception("Please sign in again."))
    // getIdToken(false) reuses the cached token unless it has expired; a null token ends the call
    // before any connection is opened.
    val idToken = fbUser.getIdToken(false).await().token
        ?: return Result.failure(Exception("Auth error. Try again."))

    val url  = URL("${baseUrl.trimEnd('/')}$path")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        requestMethod  = "POST"
        doOutput       = true
        connectTimeout = 60_000
        readTimeout    = 60_000
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Authorization", "Bearer $idToken")
    }
    // JSONObject(body) turns the map into the request body, so emptyMap() is sent as "{}"; opening
    // the output stream is what starts the request.
    conn.outputStream.use { it.write(JSONObject(body).toString().toByteArray()) }

    val code   = conn.responseCode
    // Error statuses are read from errorStream, which may be null; the "{}" fallback then turns a
    // bare 500 into the message "Failed (code 500)".
    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
    val json   = JSONObject(stream?.bufferedReader()?.use { it.readText() } ?: "{}")

    // A 200 reply of {"ok": false, "error": "X"} still fails with "X", and a missing "ok" counts
    // as false.
    if (code in 200..299 && json.optBoolean("ok", false)) {
        Result.success(json)
    } else {
        Result.failure(Exception(json.optString("error", "Failed (code $code)")))
    }
} catch (e: Exception) {
    // Any thrown exception, including a reply body that is not valid JSON, becomes this one
    // message, so the server's own text is not passed on in that case.
    Result.failure(Exception("Network error. Please try again."))
}

// ── Backend: withdrawal, redeem code, daily spin ──
suspend fun requestWithdrawalRemote(amount: Double, method: String, destination: String): Result<Unit> =
    walletPost(BuildConfig.BACKEND_URL, "/withdraw",
        mapOf("amount" to amount, "method" to method, "destination" to destination)).map { }

/**
 * A success without an "amount" field yields 0.0 rather than a failure.
 */
suspend fun redeemCodeRemote(code: String): Result<Double> =
    walletPost(BuildConfig.BACKEND_URL, "/redeem", mapOf("code" to code)).map { it.optDouble("amount", 0.0) }

/**
 * The pair is the "index" and "coins" fields of the reply, each 0 when the field is missing.
 */
suspend fun spinWheelRemote(): Result<Pair<Int, Long>> =
    walletPost(BuildConfig.BACKEND_URL, "/spin", emptyMap()).map { it.optInt("index", 0) to it.optLong("coins", 0L) }

// ── Deposit server: UPI verification and wake-up ──
suspend fun verifyDepositRemote(amount: Double, txnId: String, noUtr: Boolean, note: String): WalletRepository.DepositOutcome =
    walletPost(BuildConfig.DEPOSIT_SERVER_URL, "/verify",
        mapOf("amount" to amount, "txnId" to txnId, "noUtr" to noUtr, "note" to note)).fold(
        onSuccess = {
            if (it.optBoolean("credited", false)) WalletRepository.DepositOutcome.Credited(it.optDouble("amount", amount))
            else WalletRepository.DepositOutcome.NeedManual
        },
        onFailure = { WalletRepository.DepositOutcome.Failed(it.message ?: "Verification failed") }
    )

suspend fun wakeUpDepositServerRemote(amount: Double, note: String) {
    // The Result is discarded, so the caller only waits for the request to end and learns nothing
    // about success or failure.
    walletPost(BuildConfig.DEPOSIT_SERVER_URL, "/wake-up", mapOf("amount" to amount, "note" to note))
}
