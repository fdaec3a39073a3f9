/*
 * Tests TournamentViewModel.joinTournament against t1, a two-slot tournament with a 50 entry fee
 * that is written at construction. join resets the state, starts a join with the given wallet
 * figure and settles on the first Success or Error. The tests cover the balance rule, the fee
 * deduction, the slot count, the fee transaction, the creator discount and a full tournament.
 */
package com.dalsatra.user.data

import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TournamentViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TournamentTest : DataTest() {
    private val repo = TournamentRepository(db)
    private val uid = signUp("join")
    private val vm = TournamentViewModel(repo, authRepo, userRepo)

    init {
        put("tournaments/t1", mapOf("title" to "Squad Cup", "entryFee" to 50L, "totalSlots" to 2L, "filledSlots" to 0L, "status" to "upcoming"))
    }

    private fun join(wallet: Double): UiState<Unit> {
        vm.resetJoinState()
        vm.joinTournament("t1", entryFee = 50, walletBalance = wallet, igName = "IGN", igUid = "42")
        return settle({ vm.joinState.value }) { it !is UiState.Loading && it !is UiState.Idle }
    }

    @Test fun joinPaysEntryFeeFromWallet() = runBlocking {
        db.document("users/$uid").update(mapOf("walletBalance" to 30.0))
        // A wallet of 30 is below the fee of 50.
        assertEquals(UiState.Error("Insufficient balance"), join(30.0))
        db.document("users/$uid").update(mapOf("walletBalance" to 80.0))
        assertEquals(UiState.Success(Unit), join(80.0))
        // 80 minus 50 leaves 30; one slot is filled and one entry_fee transaction of 50 is
        // recorded.
        assertEquals(30.0, fields("users/$uid")!!["walletBalance"])
        assertEquals(1L, fields("tournaments/t1")!!["filledSlots"])
        assertTrue(vm.isJoined.value)
        val fee = db.collection("walletTransactions").whereEqualTo("uid", uid).get().await().documents.single()
        assertEquals("entry_fee", fee.getString("type")); assertEquals(50.0, fee.getDouble("amount"))
        assertEquals(listOf("t1"), repo.observeMyTournaments(uid).first().map { it.tid })
        // Joining again as the same user is refused.
        assertEquals(UiState.Error("Already joined"), join(80.0))
    }

    @Test fun creatorDiscountAndCreatorBalancePayFirst() {
        db.document("users/$uid").update(mapOf("walletBalance" to 30.0, "creatorStatus" to "approved", "creatorDiscountPercent" to 20L, "creatorBalance" to 10.0))
        // 20% off 50 gives 40; the creator balance of 10 pays first and the wallet's 30 covers the
        // rest, leaving both at 0.
        assertEquals(UiState.Success(Unit), join(30.0))
        val doc = fields("users/$uid")!!
        assertEquals(0.0, doc["walletBalance"]); assertEquals(0.0, doc["creatorBalance"])
    }

    @Test fun fullTournamentRefused() {
        // filledSlots equal to totalSlots of 2 makes t1 full, so the join is refused despite
        // enough balance.
        db.document("tournaments/t1").update(mapOf("filledSlots" to 2L))
        db.document("users/$uid").update(mapOf("walletBalance" to 100.0))
        assertEquals(UiState.Error("Tournament is full"), join(100.0))
    }
}
