/*
 * Checks TaskViewModel's claim rules for a signed-up user: an engagement task pays only once
 * totalMatches reaches its target, and a proof task pays only once its proof is approved.
 */
package com.dalsatra.user.data

import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.repository.TaskRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TaskViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskClaimTest : DataTest() {
    private val uid = signUp("task")
    private val vm = TaskViewModel(TaskRepository(db), userRepo, authRepo, WalletRepository(db))

    /**
     * Resetting first matters, because settle skips only Idle and Loading and would otherwise
     * return the previous claim's result at once.
     */
    private fun claim(task: Task): UiState<Unit> {
        vm.resetClaimState()
        vm.claimTask(task)
        return settle({ vm.claimState.value }) { it !is UiState.Loading && it !is UiState.Idle }
    }

    private fun coins() = fields("users/$uid")!!["coins"]

    @Test fun engagementTaskNeedsMatches() {
        val task = Task(taskId = "play3", type = "engagement", targetValue = 3, reward = 30L)
        assertEquals(UiState.Error("Complete matches to claim"), claim(task))
        // totalMatches of 3 meets targetValue 3, so the second claim succeeds and its reward of 30
        // lands in coins.
        db.document("users/$uid").update(mapOf("totalMatches" to 3L))
        assertEquals(UiState.Success(Unit), claim(task))
        assertEquals(30L, coins())
    }

    @Test fun proofTaskNeedsApprovedProof() {
        val task = Task(taskId = "install", type = "cpa", title = "Install", reward = 100L)
        put("taskProofs/p1", mapOf("uid" to uid, "taskId" to "install", "status" to "pending"))
        assertEquals(UiState.Error("Proof not approved yet"), claim(task))
        // Overwriting p1 with status approved turns the same claim into a success.
        put("taskProofs/p1", mapOf("uid" to uid, "taskId" to "install", "status" to "approved"))
        assertEquals(UiState.Success(Unit), claim(task))
    }
}
