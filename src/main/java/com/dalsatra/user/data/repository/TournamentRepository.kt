/*
 * Stores and reads tournaments in Firestore. The reads are live lists by status or by membership,
 * a single tournament, its participants and its chat; the writes cover joining, chat, result
 * claims and cheating reports. Participants are kept in a subcollection under each tournament,
 * keyed by uid. The tournament's participantUids array mirrors membership so observeMyTournaments
 * can query it. joinTournament splits the fee between balances before its transaction, then
 * re-checks status, capacity, duplicate joins and wallet funds inside it.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.ChatMessage
import com.dalsatra.user.data.model.Participant
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.utils.Constants
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.ceil
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Singleton
class TournamentRepository @Inject constructor(
    private val db: FirebaseFirestore
) {
    /**
     * A getter, so the collection reference is built on each access rather than stored.
     */
    private val tournaments get() = db.collection(Constants.FirestorePaths.TOURNAMENTS)
    private fun participants(tid: String) =
        tournaments.document(tid).collection(Constants.FirestorePaths.PARTICIPANTS)

    // ── Lists ────────────────────────────────────────────────────────────────
    fun getTournamentsByStatus(status: String): Flow<List<Tournament>> = callbackFlow {
        val reg = tournaments.whereEqualTo("status", status)
            .addSnapshotListener { snap, _ ->
                val list = snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(Tournament::class.java)?.copy(tid = doc.id) }
                    .orEmpty()
                // Finished matches show the latest first; the others the soonest first.
                trySend(if (status == "completed") list.sortedByDescending { it.dateTime } else list.sortedBy { it.dateTime })
            }
        awaitClose { reg.remove() }
    }

    /** Tournaments the user joined: each join adds the uid to the tournament's participantUids. */
    fun observeMyTournaments(uid: String): Flow<List<Tournament>> = callbackFlow {
        // The array-contains query relies on joinTournament adding the uid to participantUids.
        val reg = tournaments.whereArrayContains("participantUids", uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(Tournament::class.java)?.copy(tid = doc.id) }
                    ?.sortedByDescending { it.dateTime }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    fun getTournamentById(tid: String): Flow<Tournament?> = callbackFlow {
        val reg = tournaments.document(tid)
            .addSnapshotListener { snap, _ -> trySend(snap?.toObject(Tournament::class.java)?.copy(tid = snap.id)) }
        awaitClose { reg.remove() }
    }

    /**
     * A read failure is reported as not joined.
     */
    suspend fun isUserJoined(tid: String, uid: String): Boolean = try {
        participants(tid).document(uid).get().await().exists()
    } catch (_: Exception) { false }

    fun observeParticipants(tid: String): Flow<List<Participant>> = callbackFlow {
        val reg = participants(tid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(Participant::class.java)?.copy(uid = doc.id) }
                    ?.sortedBy { it.seat }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    // ── Match chat ───────────────────────────────────────────────────────────
    fun observeChat(tid: String): Flow<List<ChatMessage>> = callbackFlow {
        // Unlike the other lists, chat is ordered by createdAt in the query itself.
        val reg = tournaments.document(tid).collection("chat")
            .orderBy("createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(ChatMessage::class.java)?.copy(msgId = doc.id) }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    /**
     * Errors are swallowed; a failed send shows only as the message not appearing in observeChat.
     */
    suspend fun sendChatMessage(tid: String, uid: String, name: String, text: String, isCreator: Boolean, photoUrl: String) {
        try {
            val ref = tournaments.document(tid).collection("chat").document()
            ref.set(mapOf(
                "msgId"           to ref.id,
                "senderUid"       to uid,
                "senderName"      to name,
                "senderPhoto"     to photoUrl,
                "text"            to text,
                "senderIsCreator" to isCreator,
                "createdAt"       to Timestamp.now()
            )).await()
        } catch (_: Exception) { }
    }

    // ── Join ─────────────────────────────────────────────────────────────────
    /**
     * An approved creator gets creatorDiscountPct off the fee and pays it from creatorBalance
     * first; the rest comes from walletBalance. Seat, slot count, balances and the entry-fee
     * transaction are written in one transaction.
     */
    suspend fun joinTournament(
        tournamentId: String,
        userId: String,
        userName: String,
        userIgName: String,
        userIgUid: String,
        userPhotoUrl: String,
        walletBalance: Double,
        entryFee: Int,
        slotPreference: Int,
        creatorDiscountPct: Int,
        creatorBalance: Double,
        isApprovedCreator: Boolean,
    ): Result<Unit> = try {
        // The discounted fee is rounded up, as the detail screen shows it.
        val fee = ceil(entryFee * (100 - creatorDiscountPct.coerceIn(0, 100)) / 100.0)
        // With entryFee 25 and a 10% discount, 25 × 90 / 100 = 22.5, which rounds up to 23.0. An
        // approved creator holding 5.0 in creatorBalance then pays 5.0 from it and 18.0 from the
        // wallet.
        val fromCreator = if (isApprovedCreator) minOf(creatorBalance, fee) else 0.0
        val fromWallet = fee - fromCreator
        // An early check against the caller's balance; the stored wallet is checked again inside
        // the transaction.
        if (walletBalance < fromWallet) throw Exception("Insufficient balance")
        val tRef = tournaments.document(tournamentId)
        val pRef = participants(tournamentId).document(userId)
        val uRef = db.collection(Constants.FirestorePaths.USERS).document(userId)
        db.runTransaction { tx ->
            val t = tx.get(tRef)
            if (!t.exists()) throw Exception("Tournament not found")
            // A missing status counts as "upcoming"; only "upcoming" and "ongoing" accept joins.
            if ((t.getString("status") ?: "upcoming") !in listOf("upcoming", "ongoing")) throw Exception("Registration is closed")
            val filled = t.getLong("filledSlots") ?: 0L
            val total = t.getLong("totalSlots") ?: 0L
            // A totalSlots of 0 never counts as full. With 50 total and 50 filled, the join is
            // refused.
            if (total in 1..filled) throw Exception("Tournament is full")
            if (tx.get(pRef).exists()) throw Exception("Already joined")
            val u = tx.get(uRef)
            val wallet = u.getDouble("walletBalance") ?: 0.0
            if (wallet < fromWallet) throw Exception("Insufficient balance")
            // Both balances are written as absolute values computed from this transaction's read.
            tx.update(uRef, mapOf(
                "walletBalance"  to wallet - fromWallet,
                "creatorBalance" to (u.getDouble("creatorBalance") ?: 0.0) - fromCreator
            ))
            // seat is the requested slot when positive, otherwise the next one; with 7 filled the
            // new seat is 8.
            tx.set(pRef, mapOf(
                "uid"       to userId,
                "name"      to userName,
                "igName"    to userIgName,
                "igUid"     to userIgUid,
                "photoUrl"  to userPhotoUrl,
                "seat"      to if (slotPreference > 0) slotPreference else (filled + 1).toInt(),
                "joinedAt"  to Timestamp.now(),
                "isCreator" to isApprovedCreator
            ))
            // filledSlots is set from the value read in the transaction, and arrayUnion keeps the
            // uid from being listed twice.
            tx.update(tRef, mapOf(
                "filledSlots"     to filled + 1,
                "participantUids" to FieldValue.arrayUnion(userId)
            ))
            // A fee of 0, such as with a 100% discount, writes no wallet record.
            if (fee > 0) {
                val txnRef = db.collection(Constants.FirestorePaths.WALLET_TXN).document()
                tx.set(txnRef, mapOf(
                    "txId"      to txnRef.id,
                    "uid"       to userId,
                    "type"      to Constants.TxnTypes.ENTRY_FEE,
                    "amount"    to fee,
                    "status"    to "success",
                    "note"      to (t.getString("title") ?: ""),
                    "createdAt" to Timestamp.now(),
                    "updatedAt" to Timestamp.now()
                ))
            }
            null
        }.await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(Exception(e.message ?: "Join failed")) }

    // ── Results and reports ──────────────────────────────────────────────────
    /** The player's own claim, stored on their participant entry for the admin to approve. */
    suspend fun submitResult(tid: String, uid: String, screenshotUrl: String, kills: Int, rank: Int) {
        // update() fails for a user with no participant entry, and the error is swallowed. Each
        // submission sets isApproved back to false.
        try {
            participants(tid).document(uid).update(mapOf(
                "screenshotUrl" to screenshotUrl,
                "kills"         to kills,
                "rank"          to rank,
                "isApproved"    to false
            )).await()
        } catch (_: Exception) { }
    }

    suspend fun submitHackerReport(
        reporterId: String,
        tournamentId: String,
        matchTitle: String,
        reportedName: String,
        reason: String,
        proofUrl: String,
    ): Result<Unit> = try {
        // Reports are saved as "pending" with an id made on the device and stored in the document.
        val ref = db.collection("hackerReports").document()
        ref.set(mapOf(
            "id"           to ref.id,
            "reporterId"   to reporterId,
            "tournamentId" to tournamentId,
            "matchTitle"   to matchTitle,
            "reportedName" to reportedName,
            "reason"       to reason,
            "proofUrl"     to proofUrl,
            "status"       to "pending",
            "createdAt"    to Timestamp.now()
        )).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }
}
