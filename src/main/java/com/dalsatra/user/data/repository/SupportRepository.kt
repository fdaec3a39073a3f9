/*
 * Serves support content from Firestore as live flows and takes new tickets. The flows cover FAQs,
 * two link lists that share one helper, and the user's own tickets. Each flow attaches a snapshot
 * listener when collected and removes it when collection stops. A listener error arrives as a null
 * snapshot and is sent as an empty list.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.SupportFaq
import com.dalsatra.user.data.model.SupportLink
import com.dalsatra.user.data.model.SupportTicket
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Singleton
class SupportRepository @Inject constructor(
    private val db: FirebaseFirestore
) {
    // ── Help content (admin-written, sorted by order) ───────────────────────
    fun observeFaqs(): Flow<List<SupportFaq>> = callbackFlow {
        // The whole collection is read and ordered on the device; sortedBy is stable, so equal
        // order values keep their snapshot order.
        val reg = db.collection("supportFaqs")
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(SupportFaq::class.java)?.copy(id = doc.id) }
                    ?.sortedBy { it.order }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    fun observeSupportLinks(): Flow<List<SupportLink>> = observeLinks("supportLinks")

    /** Where players can find redeem codes; shown on the wallet screen. */
    fun observeCodeSources(): Flow<List<SupportLink>> = observeLinks("codeSources")

    /**
     * Both link collections share the SupportLink shape and are ordered by their order field on
     * the device.
     */
    private fun observeLinks(collection: String): Flow<List<SupportLink>> = callbackFlow {
        val reg = db.collection(collection)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(SupportLink::class.java)?.copy(id = doc.id) }
                    ?.sortedBy { it.order }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    // ── Tickets ──────────────────────────────────────────────────────────────
    fun observeMyTickets(uid: String): Flow<List<SupportTicket>> = callbackFlow {
        // Filtered by uid only, with newest-first sorting done on the device rather than in the
        // query.
        val reg = db.collection("supportTickets").whereEqualTo("uid", uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(SupportTicket::class.java)?.copy(id = doc.id) }
                    ?.sortedByDescending { it.createdAt }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    suspend fun submitTicket(uid: String, userName: String, question: String): Result<Unit> = try {
        // document() makes the id on the device, and it is also stored in the document's "id"
        // field.
        val ref = db.collection("supportTickets").document()
        ref.set(mapOf(
            "id"        to ref.id,
            "uid"       to uid,
            "userName"  to userName,
            "question"  to question.trim(),
            "answer"    to "",
            "status"    to "open",
            "createdAt" to Timestamp.now()
        )).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }
}
