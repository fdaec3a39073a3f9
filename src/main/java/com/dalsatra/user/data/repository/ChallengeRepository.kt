/*
 * Turns Firestore "challenges" documents into live flows of Challenge lists, and sends create,
 * accept and cancel requests to a backend as authenticated JSON POSTs. Reads use snapshot
 * listeners wrapped in callbackFlow, and each listener is removed when its collector stops. Writes
 * all go through the private post helper. It gets the signed-in user's ID token, posts the body
 * and turns the reply into a Result<Unit>.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.BuildConfig
import com.dalsatra.user.data.model.Challenge
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Arena P2P lobby. Reads straight from Firestore (open challenges + my challenges are
 * listed via realtime listeners). Create/accept/cancel go through the backend.
 */
@Singleton
class ChallengeRepository @Inject constructor(private val db: FirebaseFirestore) {

    /** Open challenges available to accept (public lobby). */
    fun observeOpen(): Flow<List<Challenge>> = callbackFlow {
        val reg = db.collection("challenges")
            .whereEqualTo("status", "open")
            .addSnapshotListener { snap, _ ->
                snap ?: return@addSnapshotListener   // an error keeps the last list
                // Documents that fail to map to Challenge are dropped. Each item's id is taken
                // from the document id, and the list is ordered newest createdAt first.
                trySend(snap.documents.mapNotNull { d ->
                    d.toObject(Challenge::class.java)?.copy(id = d.id)
                }.sortedByDescending { it.createdAt })
            }
        // Suspends until the collector cancels, then detaches the listener; without it
        // callbackFlow would finish at once.
        awaitClose { reg.remove() }
    }

    /** Challenges I created or am the opponent in, all statuses — merges two listeners. */
    fun observeMine(uid: String): Flow<List<Challenge>> = callbackFlow {
        // Each variable holds the latest result of one query and is replaced whole on every
        // snapshot.
        var mine = emptyList<Challenge>(); var against = emptyList<Challenge>()
        // Emits after whichever listener fires, so the first list may hold only one side. A
        // challenge where both createdBy and opponent equal uid appears in both lists but is
        // emitted once.
        fun push() { trySend((mine + against).distinctBy { it.id }.sortedByDescending { it.createdAt }) }
        val mineReg = db.collection("challenges").whereEqualTo("createdBy", uid)
            .addSnapshotListener { snap, _ ->
                snap ?: return@addSnapshotListener   // an error keeps the last list
                mine = snap.documents.mapNotNull { d -> d.toObject(Challenge::class.java)?.copy(id = d.id) }
                push()
            }
        val againstReg = db.collection("challenges").whereEqualTo("opponent", uid)
            .addSnapshotListener { snap, _ ->
                snap ?: return@addSnapshotListener   // an error keeps the last list
                against = snap.documents.mapNotNull { d -> d.toObject(Challenge::class.java)?.copy(id = d.id) }
                push()
            }
        awaitClose { mineReg.remove(); againstReg.remove() }
    }

    private suspend fun post(path: String, body: Map<String, Any?>): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val user = FirebaseAuth.getInstance().currentUser
                    ?: return@withContext Result.failure(Exception("Please sign in again."))
                // false asks for the cached token rather than forcing a refresh.
                val token = user.getIdToken(false).await().token
                    ?: return@withContext Result.failure(Exception("Auth error. Try again."))

                // Callers pass paths beginning with "/", so a trailing slash on the base would
                // otherwise give "//".
                val base = BuildConfig.API_URL.trimEnd('/')
                val url = URL(base + path)
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 60_000
                    readTimeout = 60_000
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Authorization", "Bearer $token")
                }
                val json = JSONObject(body).toString()
                conn.outputStream.use { it.write(json.toByteArray()) }
                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                // errorStream can be null, and then the body is read as "{}".
                val text = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
                val response = JSONObject(text)
                // Both a 2xx code and "ok": true are needed. For example, a 200 reply of {} fails
                // with "Failed (code 200)".
                if (code in 200..299 && response.optBoolean("ok", false)) Result.success(Unit)
                else Result.failure(Exception(response.optString("error", "Failed (code $code)")))
            } catch (e: Exception) {
                // Any thrown error becomes this one message, including a non-JSON reply body that
                // fails to parse.
                Result.failure(Exception("Network error. Please try again."))
            }
        }

    suspend fun create(stake: Double, game: String, mode: String) =
        post("/challenge-create", mapOf("stake" to stake, "game" to game, "mode" to mode))

    suspend fun accept(id: String) = post("/challenge-accept", mapOf("id" to id))
    suspend fun cancel(id: String) = post("/challenge-cancel", mapOf("id" to id))
}
