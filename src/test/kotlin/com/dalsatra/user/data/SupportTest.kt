package com.dalsatra.user.data

import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.SupportViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportTest : DataTest() {
    init { signUp("help") }

    /** The screen's button is off for a blank question; the view model ignores one all the same. */
    @Test fun aBlankQuestionIsNotSent() = runBlocking {
        val vm = SupportViewModel(SupportRepository(db), authRepo, userRepo)
        vm.sendQuestion("   ")
        assertEquals(UiState.Idle, vm.sendState.value)
        assertEquals(0, db.collection("supportTickets").get().await().documents.size)
    }
}
