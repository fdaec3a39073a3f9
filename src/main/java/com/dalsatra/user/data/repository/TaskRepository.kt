/*
 * Runs reward tasks: a one-time read of active tasks, live progress and proof lists per user,
 * proof submission and reward claiming. claimTaskReward first checks, outside any transaction, for
 * an approved proof when the task needs one. Inside a Firestore transaction it then checks the
 * claimed flag and, for engagement tasks, the user's totalMatches. Progress, both balance
 * increments and a wallet-transaction record are written together. submitTaskProof starts proofs
 * as "pending", and only an "approved" proof lets a proof task be claimed.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.model.TaskProof
import com.dalsatra.user.data.model.UserTaskProgress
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
class TaskRepository @Inject constructor(
    private val db: FirebaseFirestore
) {
    // ── Tasks ────────────────────────────────────────────────────────────────
    /** One-time read; documents without an active flag count as active, a failure gives none. */
    suspend fun getActiveTasks(): List<Task> = try {
        // isActive wins over active. A document with isActive false is skipped, one with only
        // active true is kept, and one with neither is kept.
        db.collection(Constants.FirestorePaths.TASKS).get().await().documents
            .filter { doc -> doc.getBoolean("isActive") ?: doc.getBoolean("active") ?: true }
            .mapNotNull { doc -> doc.toObject(Task::class.java)?.copy(taskId = doc.id) }
    } catch (_: Exception) { emptyList() }

    /** Progress documents are keyed "{uid}_{taskId}". */
    fun getUserTaskProgress(uid: String): Flow<List<UserTaskProgress>> = callbackFlow {
        val reg = db.collection(Constants.FirestorePaths.TASK_PROGRESS).whereEqualTo("uid", uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents?.mapNotNull { it.toObject(UserTaskProgress::class.java) }.orEmpty())
            }
        awaitClose { reg.remove() }
    }

    /**
     * An engagement task needs totalMatches up to its target, a task with a proof needs an
     * approved proof; then the reward goes to coins (and walletBalance for rewardMoney) once.
     */
    suspend fun claimTaskReward(uid: String, task: Task): Result<Unit> = try {
        if (task.type == "cpa" || task.requiresProof) {
            // All of the user's proofs are fetched and matched on taskId and status in memory.
            val approved = db.collection("taskProofs").whereEqualTo("uid", uid).get().await().documents
                .any { it.getString("taskId") == task.taskId && it.getString("status") == "approved" }
            if (!approved) throw Exception("Proof not approved yet")
        }
        // The fixed "{uid}_{taskId}" key gives one progress document per user and task, and its
        // claimed flag stops a second payout.
        val progressRef = db.collection(Constants.FirestorePaths.TASK_PROGRESS).document("${uid}_${task.taskId}")
        val userRef = db.collection(Constants.FirestorePaths.USERS).document(uid)
        db.runTransaction { tx ->
            val progress = tx.get(progressRef)
            // An exception thrown inside the transaction aborts it with no writes, and its message
            // reaches the caller through the catch below.
            if (progress.getBoolean("claimed") == true) throw Exception("Already claimed")
            val matches = tx.get(userRef).getLong("totalMatches") ?: 0L
            // coerceAtLeast(1) means a target of 0 still needs one match; a target of 10 with 7
            // matches fails.
            if (task.type == "engagement" && matches < task.targetValue.coerceAtLeast(1))
                throw Exception("Complete matches to claim")
            // set() without merge replaces the progress document, recording the target as the
            // progress reached.
            tx.set(progressRef, mapOf(
                "taskId"      to task.taskId,
                "uid"         to uid,
                "progress"    to task.targetValue,
                "isCompleted" to true,
                "claimed"     to true,
                "completedAt" to Timestamp.now()
            ))
            // Both increments always run; a task with rewardMoney 0 still writes walletBalance,
            // adding zero.
            tx.update(userRef, mapOf(
                "coins"         to FieldValue.increment(task.reward),
                "walletBalance" to FieldValue.increment(task.rewardMoney)
            ))
            // The record's id is made on the device inside the transaction and stored as txId.
            val txnRef = db.collection(Constants.FirestorePaths.WALLET_TXN).document()
            tx.set(txnRef, mapOf(
                "txId"      to txnRef.id,
                "uid"       to uid,
                "type"      to Constants.TxnTypes.TASK,
                "amount"    to task.rewardMoney,
                "coins"     to task.reward,
                "status"    to "success",
                "note"      to task.title,
                "createdAt" to Timestamp.now(),
                "updatedAt" to Timestamp.now()
            ))
            null
        }.await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(Exception(e.message ?: "Claim failed")) }

    // ── Proofs ───────────────────────────────────────────────────────────────
    fun observeMyProofs(uid: String): Flow<List<TaskProof>> = callbackFlow {
        // Proofs are filtered by uid on the server and sorted newest first on the device.
        val reg = db.collection("taskProofs").whereEqualTo("uid", uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.mapNotNull { doc -> doc.toObject(TaskProof::class.java)?.copy(id = doc.id) }
                    ?.sortedByDescending { it.createdAt }
                    .orEmpty())
            }
        awaitClose { reg.remove() }
    }

    suspend fun submitTaskProof(uid: String, userName: String, taskId: String, taskTitle: String, imageUrl: String): Result<Unit> = try {
        val ref = db.collection("taskProofs").document()
        // Saved as "pending"; claimTaskReward accepts the task only once a proof for it reads
        // "approved".
        ref.set(mapOf(
            "id"        to ref.id,
            "uid"       to uid,
            "userName"  to userName,
            "taskId"    to taskId,
            "taskTitle" to taskTitle,
            "imageUrl"  to imageUrl,
            "status"    to "pending",
            "createdAt" to Timestamp.now()
        )).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }
}
