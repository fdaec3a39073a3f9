package com.dalsatra.user.data

import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.HomeViewModel
import com.dalsatra.user.viewmodel.SupportViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportTest : DataTest() {
    private val uid = signUp("help")

    @Test fun supportTicket() = runBlocking {
        val repo = SupportRepository(db)
        val vm = SupportViewModel(repo, authRepo, userRepo)
        vm.sendQuestion("   ")
        assertEquals(UiState.Idle, vm.sendState.value)
        vm.sendQuestion("  Where is my prize?  ")
        assertEquals(UiState.Success(Unit), settle({ vm.sendState.value }) { it !is UiState.Loading })
        val ticket = repo.observeMyTickets(uid).first().single()
        assertEquals("Where is my prize?", ticket.question)
        assertEquals("help", ticket.userName); assertEquals("open", ticket.status)
    }

    @Test fun feedback() = runBlocking {
        val vm = HomeViewModel(TournamentRepository(db), WalletRepository(db), userRepo, authRepo)
        var outcome: Pair<Boolean, String?>? = null
        vm.submitFeedback(4, "  Smooth matches ") { ok, err -> outcome = ok to err }
        assertEquals(true to null, settle({ outcome }) { it != null })
        assertEquals(true, vm.feedbackSubmitted.value)
        val doc = db.collection("feedbacks").get().await().documents.single()
        assertEquals("Smooth matches", doc.getString("feedback")); assertEquals(uid, doc.getString("uid"))
        assertEquals(4L, doc.getLong("rating"))
    }
}
