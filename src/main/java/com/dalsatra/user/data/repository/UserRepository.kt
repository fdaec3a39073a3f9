/*
 * Reads and writes user-related data in Firestore: user documents, the global app config, a user's
 * notifications, the leaderboard, referral codes, daily activity markers and feedback. Live reads
 * use callbackFlow around a snapshot listener that is removed once the collector stops. One-shot
 * reads and writes are suspend functions that await the Firestore task. The leaderboard reads the
 * publicProfiles collection, which syncPublicProfile fills from User objects. Only updateProfile
 * and submitFeedback report failure through Result; the other writes ignore exceptions.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.BuildConfig
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.AppNotification
import com.dalsatra.user.data.model.LeaderboardEntry
import com.dalsatra.user.data.model.User
import com.dalsatra.user.utils.ReferralGuard
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Singleton
class UserRepository @Inject constructor(
    private val db: FirebaseFirestore
) {
    /**
     * Real-time SnapshotListener — updates instantly when Firestore changes
     */
    fun getCurrentUser(uid: String): Flow<User?> = callbackFlow {
        // Each snapshot is pushed into the flow, so collectors see every server or local change to
        // the user document until they cancel.
        val listener = db.collection("users").document(uid)
            .addSnapshotListener { snap, _ ->
                if (snap == null) {
                    // A null snapshot comes with a listener error, so collectors see a null user
                    // for both a failed read and a missing user.
                    trySend(null)
                    return@addSnapshotListener
                }

                // The document id becomes the user's first field
                val user = snap.toObject(User::class.java)?.copy(snap.id)
                trySend(user)
            }
        // awaitClose suspends until the collector cancels; removing the listener there stops
        // further Firestore reads for this flow.
        awaitClose {
            listener.remove()
        }
    }

    /**
     * Real-time listener for /appConfig/global.
     */
    fun observeAppConfig(): Flow<AppConfigData> = callbackFlow {
        val listener = db.collection("appConfig")
            .document("global")
            .addSnapshotListener { snap, err ->
                val cfg = snap?.toObject(AppConfigData::class.java) ?: AppConfigData()
                trySend(cfg)
            }
        awaitClose { listener.remove() }
    }

    /**
     * One-time fetch
     */
    suspend fun getUserOnce(uid: String): User? {
        // Any exception, such as a network failure, yields null, just as a missing document does.
        return try {
            val snap = db.collection("users").document(uid).get().await()
            snap.toObject(User::class.java)?.copy(snap.id)
        } catch (e: Exception) { null }
    }

    suspend fun updateProfile(
        uid: String, name: String, igName: String, igUid: String,
        phone: String, preferredGame: String
    ): Result<Unit> = try {
        // Firestore's update fails if the document does not exist, and that failure comes back as
        // Result.failure.
        db.collection("users").document(uid).update(
            mapOf(
                "name" to name,
                "igName" to igName,
                "igUid" to igUid,
                "phone" to phone,
                "preferredGame" to preferredGame,
                "lastActiveAt" to Timestamp.now()
            )
        ).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    /**
     * Failures are ignored, so callers cannot tell whether the game id was saved.
     */
    suspend fun updateGameId(uid: String, igName: String, igUid: String) {
        try {
            db.collection("users").document(uid)
                .update(mapOf("igName" to igName, "igUid" to igUid)).await()
        } catch (e: Exception) { }
    }

    suspend fun updateFcmToken(uid: String, token: String) {
        try {
            db.collection("users").document(uid).update("fcmToken", token).await()
        } catch (e: Exception) { }
    }

    suspend fun updatePhoto(uid: String, photoUrl: String) {
        try {
            db.collection("users").document(uid).update("photoUrl", photoUrl).await()
        } catch (e: Exception) { }
    }

    suspend fun recordAppOpen(uid: String) {
        if (uid.isBlank()) return
        try {
            // Locale.US keeps the digits ASCII. The formatter uses the device's default time zone,
            // so "today" is the local calendar day.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            val userRef = db.collection("users").document(uid)
            // set with merge creates the user document if it is missing and keeps any other
            // fields. If this write throws, the daily-active marker below is skipped.
            userRef.set(mapOf(
                "lastActiveAt" to Timestamp.now(),
                "lastActiveDate" to today,
                "appVersion" to BuildConfig.VERSION_NAME,
                "appVersionCode" to BuildConfig.VERSION_CODE
            ), SetOptions.merge()).await()

            // Per-day marker of users who opened the app.
            db.collection("dailyActiveUsers").document(today)
                .collection("active").document(uid)
                .set(mapOf(
                    "uid" to uid,
                    "at" to Timestamp.now(),
                    "date" to today,
                    "appVersion" to BuildConfig.VERSION_NAME,
                    "appVersionCode" to BuildConfig.VERSION_CODE
                ), SetOptions.merge()).await()
        } catch (_: Exception) { }
    }


    suspend fun ensureReferralCode(uid: String, name: String) {
        try {
            val ref = db.collection("users").document(uid)
            val snap = ref.get().await()
            val current = snap.getString("referralCode").orEmpty()
            // A user who already has a code keeps it, so calling this again never changes an
            // existing code.
            if (current.isNotBlank()) return
            // A blank name is replaced by "PLAYER" before the code is generated.
            val code = ReferralGuard.generateReferralCode(name.ifBlank { "PLAYER" }, uid)
            ref.update("referralCode", code).await()
            // The referral document is keyed by the code itself. It is written after the user's
            // referralCode, so a failure here leaves the user with a code but no referrals entry.
            db.collection("referrals").document(code).set(mapOf("ownerUid" to uid, "usedCount" to 0), SetOptions.merge()).await()
        } catch (_: Exception) { }
    }

    // ── Notifications ──────────────────────────────────────────────────────────

    fun getNotifications(uid: String): Flow<List<AppNotification>> = callbackFlow {
        // Only the newest 50 notifications by createdAt are returned; Firestore's orderBy leaves
        // out documents that lack createdAt.
        val listener = db.collection("users").document(uid)
            .collection("notifications")
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(50)
            .addSnapshotListener { snap, _ ->
                val list = snap?.documents?.mapNotNull { doc ->
                    doc.toObject(AppNotification::class.java)?.copy(notifId = doc.id)
                } ?: emptyList()
                // A null snapshot (listener error) emits an empty list rather than closing the
                // flow.
                trySend(list)
            }
        awaitClose { listener.remove() }
    }

    suspend fun markNotificationRead(uid: String, notifId: String) {
        try {
            db.collection("users").document(uid)
                .collection("notifications").document(notifId)
                .update("isRead", true).await()
        } catch (_: Exception) { }
    }

    suspend fun markAllNotificationsRead(uid: String) {
        try {
            val unread = db.collection("users").document(uid)
                .collection("notifications")
                .whereEqualTo("isRead", false)
                .get().await().documents
            // Firestore batches allow at most 500 writes, so updates go in chunks of 450. For
            // example, 1000 unread notifications commit as 450, 450 and 100. Each chunk commits on
            // its own, so a failure partway leaves the earlier chunks marked read.
            unread.chunked(450).forEach { chunk ->
                val batch = db.batch()
                chunk.forEach { doc -> batch.update(doc.reference, "isRead", true) }
                batch.commit().await()
            }
        } catch (_: Exception) { }
    }

    // ── Leaderboard ────────────────────────────────────────────────────────────

    private fun DocumentSnapshot.toEntry(): LeaderboardEntry = LeaderboardEntry(
        uid         = id,
        name        = getString("name") ?: "",
        photoUrl    = getString("photoUrl") ?: "",
        igName      = getString("igName") ?: "",
        totalWins   = getLong("totalWins")?.toInt() ?: 0,
        totalKills  = getLong("totalKills")?.toInt() ?: 0,
        totalPrize  = getDouble("totalEarnings") ?: 0.0,
        isCreator   = getBoolean("isCreator")
            ?: getBoolean("creator")
            ?: (getString("creatorStatus") == "approved")
    )

    /**
     * Missing fields become zero or empty through toEntry. isCreator falls back from "isCreator"
     * to "creator" and then to creatorStatus == "approved".
     */
    suspend fun getLeaderboard(): List<LeaderboardEntry> {
        return try {
            // The 300 highest totalEarnings come back, so no top earner falls outside the window.
            // Ranking is done on the client among only those 300: sorted by totalPrize, ties
            // broken by totalWins, cut to 50 and ranked from 1.
            val publicSnap = db.collection("publicProfiles").orderBy("totalEarnings", Query.Direction.DESCENDING).limit(300).get().await()
            // Example: if two entries both have totalPrize 100.0 and have 5 and 3 wins, the one
            // with 5 wins gets the lower rank number.
            publicSnap.documents
                .map { it.toEntry() }
                .sortedWith(compareByDescending<LeaderboardEntry> { it.totalPrize }.thenByDescending { it.totalWins })
                .take(50)
                .mapIndexed { i, entry -> entry.copy(rank = i + 1) }
        } catch (e: Exception) {
            // Any failure in the query or the mapping returns an empty leaderboard.
            emptyList()
        }
    }

    /** Real-time version of the leaderboard. */
    fun observeLeaderboard(): Flow<List<LeaderboardEntry>> = callbackFlow {
        // Each snapshot of the same 300-document query goes through the same sort, cut to 50 and
        // ranking as getLeaderboard, so every emission is a full re-ranked list.
        val reg = db.collection("publicProfiles").orderBy("totalEarnings", Query.Direction.DESCENDING).limit(300).addSnapshotListener { snap, _ ->
            val list = snap?.documents
                ?.map { it.toEntry() }
                ?.sortedWith(compareByDescending<LeaderboardEntry> { it.totalPrize }.thenByDescending { it.totalWins })
                ?.take(50)
                ?.mapIndexed { i, e -> e.copy(rank = i + 1) }
                ?: emptyList()
            trySend(list)
        }
        awaitClose { reg.remove() }
    }

    /** Mirrors public profile fields to publicProfiles for the leaderboard. */
    suspend fun syncPublicProfile(u: com.dalsatra.user.data.model.User) {
        // Profiles with a blank uid, or with role admin or manager, are never mirrored, so they
        // cannot appear on the leaderboard.
        if (u.uid.isBlank() || u.role == "admin" || u.role == "manager") return
        try {
            // set without merge replaces the whole publicProfiles document with exactly these
            // fields.
            db.collection("publicProfiles").document(u.uid).set(
                mapOf(
                    "uid" to u.uid,
                    "name" to u.name,
                    "photoUrl" to u.photoUrl,
                    "igName" to u.igName,
                    "totalWins" to u.totalWins,
                    "totalKills" to u.totalKills,
                    "totalEarnings" to u.totalEarnings,
                    "isCreator" to u.isApprovedCreator,
                    "updatedAt" to com.google.firebase.Timestamp.now()
                )
            ).await()
        } catch (_: Exception) { }
    }


    // Feedback / Rating
    suspend fun submitFeedback(
        rating: Int,
        feedbackText: String,
        userName: String,
        uid: String
    ): Result<Unit> = try {
        val ref = db.collection("feedbacks").document()
        ref.set(
            mapOf(
                "id" to ref.id,
                "uid" to uid,
                "userName" to userName,
                "rating" to rating,
                "feedback" to feedbackText.trim(),
                "appVersion" to BuildConfig.VERSION_NAME,
                "createdAt" to com.google.firebase.Timestamp.now()
            )
        ).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

}
