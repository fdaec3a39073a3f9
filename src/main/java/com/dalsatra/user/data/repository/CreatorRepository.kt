/*
 * Handles the creator program in Firestore: a live list of the user's rewards, a transactional
 * reward claim that credits one of two balances, and a one-time creator application. The
 * application is gated by a configured minimum subscriber count. claimReward swallows every error,
 * so a caller sees the outcome only when observeMyRewards emits the reward as "claimed".
 * applyAsCreator reports failures as a Result.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.CreatorReward
import com.dalsatra.user.utils.Constants
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Singleton
class CreatorRepository @Inject constructor(
    private val db: FirebaseFirestore
) {
    // ── Rewards ──────────────────────────────────────────────────────────────
    fun observeMyRewards(uid: String): Flow<List<CreatorReward>> = callbackFlow {
        // Rewards are filtered by uid on the server and sorted newest first on the device; a
        // listener error gives a null snapshot and an empty list.
        val reg = db.collection(Constants.FirestorePaths.CREATOR_REWARDS).whereEqualTo("uid", uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(CreatorReward::class.java)?.copy(id = doc.id) }
                    ?.sortedByDescending { it.createdAt }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    /** A pending reward is paid once: "game" mode to creatorBalance, any other to walletBalance. */
    suspend fun claimReward(uid: String, reward: CreatorReward) {
        try {
            // The caller's reward.id picks the document, but ownership and status are taken from
            // the stored copy read in the transaction.
            val rewardRef = db.collection(Constants.FirestorePaths.CREATOR_REWARDS).document(reward.id)
            val userRef = db.collection(Constants.FirestorePaths.USERS).document(uid)
            db.runTransaction { tx ->
                val r = tx.get(rewardRef)
                // Returns without writing when the reward belongs to someone else or is no longer
                // pending, so a second claim is a no-op.
                if (r.getString("uid") != uid || r.getString("status") != "pending") return@runTransaction null
                // A missing amount credits 0.0 but still marks the reward claimed.
                val amount = r.getDouble("amount") ?: 0.0
                tx.update(rewardRef, mapOf("status" to "claimed", "claimedAt" to Timestamp.now()))
                // A reward with mode "game" and amount 25.0 raises creatorBalance by 25.0; any
                // other mode, including none, raises walletBalance.
                val balance = if (r.getString("mode") == "game") "creatorBalance" else "walletBalance"
                tx.update(userRef, mapOf(balance to FieldValue.increment(amount)))
                null
            }.await()
        } catch (_: Exception) { }
    }

    // ── Application ──────────────────────────────────────────────────────────
    /** One application per user, with at least appConfig's creatorMinSubscribers. */
    suspend fun applyAsCreator(
        uid: String,
        displayName: String,
        email: String,
        photoUrl: String,
        channelName: String,
        ytLink: String,
        subscribers: Long
    ): Result<Unit> = try {
        // Falls back to 100 when appConfig has no creatorMinSubscribers; e.g. 80 subscribers
        // against 100 fails with "Minimum 100 subscribers required".
        val minSubs = db.collection(Constants.FirestorePaths.APP_CONFIG).document("global").get().await()
            .getLong("creatorMinSubscribers") ?: 100L
        if (subscribers < minSubs) throw Exception("Minimum $minSubs subscribers required")
        val ref = db.collection(Constants.FirestorePaths.CREATOR_APPS).document(uid)
        // The application document is keyed by uid, so one exists per user. The existence check
        // and the write below are separate calls, not a transaction.
        if (ref.get().await().exists()) throw Exception("You have already applied")
        ref.set(mapOf(
            "uid"           to uid,
            "name"          to displayName,
            "email"         to email,
            "photoUrl"      to photoUrl,
            "ytChannelName" to channelName,
            "ytChannelLink" to ytLink,
            "ytSubscribers" to subscribers,
            "status"        to "pending",
            "note"          to "",
            "appliedAt"     to Timestamp.now()
        )).await()
        // update() needs the user document to exist. It runs after the application is saved, so a
        // failure here leaves the application written.
        db.collection(Constants.FirestorePaths.USERS).document(uid).update(mapOf(
            "creatorStatus" to "pending",
            "ytChannelLink" to ytLink,
            "ytSubscribers" to subscribers
        )).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }
}
