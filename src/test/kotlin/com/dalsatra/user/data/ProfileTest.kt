/*
 * Exercises ProfileViewModel for a signed-up user: marking notifications read, the rules for
 * creator applications, and claiming a creator reward. The account is created during construction,
 * so uid exists before each test; settle polls view-model state or stored fields until the
 * asynchronous work finishes.
 */
package com.dalsatra.user.data

import androidx.test.core.app.ApplicationProvider
import com.dalsatra.user.data.model.CreatorReward
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.CreatorRepository
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.ProfileViewModel
import com.google.firebase.Timestamp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest : DataTest() {
    private val uid = signUp("pro")
    private val vm = ProfileViewModel(userRepo, authRepo, CreatorRepository(db), AppPreferences(ApplicationProvider.getApplicationContext()))

    @Test fun notificationReadAndUnread() = runBlocking {
        listOf("n1", "n2", "n3").forEachIndexed { i, id ->
            put("users/$uid/notifications/$id", mapOf("title" to id, "isRead" to false, "createdAt" to Timestamp(1_000L + i, 0)))
        }
        vm.markNotificationRead("n2")
        val list = userRepo.getNotifications(uid).first()
        assertEquals(listOf("n3", "n2", "n1"), list.map { it.notifId })
        assertEquals(listOf(false, true, false), list.map { it.isRead })
        vm.markAllNotificationsRead()
        assertTrue(userRepo.getNotifications(uid).first().all { it.isRead })
    }

    @Test fun creatorApplication() {
        put("appConfig/global", mapOf("creatorMinSubscribers" to 1000L))
        vm.applyAsCreator("Clips", "https://yt.example/c", 999)
        // 999 is below the minimum of 1000 set in appConfig/global, so the application is refused
        // with that number in the message.
        assertEquals(UiState.Error("Minimum 1000 subscribers required"), settle({ vm.creatorState.value }) { it !is UiState.Loading })
        vm.applyAsCreator("Clips", "https://yt.example/c", 1500)
        // Error is excluded too, because the state still holds the refusal from the earlier call
        // and would otherwise be returned at once.
        assertEquals(UiState.Success(Unit), settle({ vm.creatorState.value }) { it !is UiState.Loading && it !is UiState.Error })
        assertEquals("pending", fields("creatorApplications/$uid")!!["status"])
        assertEquals("pending", fields("users/$uid")!!["creatorStatus"])
        vm.applyAsCreator("Clips", "https://yt.example/c", 1500)
        // A second application while one is pending is refused.
        assertEquals(UiState.Error("You have already applied"), settle({ vm.creatorState.value }) { it is UiState.Error })
    }

    @Test fun creatorRewardPaidOnceToItsBalance() {
        put("creatorRewards/r1", mapOf("uid" to uid, "amount" to 200.0, "mode" to "game", "status" to "pending"))
        val reward = CreatorReward(id = "r1", uid = uid, amount = 200.0, mode = "game")
        vm.claimCreatorReward(reward)
        // Two claims still pay 200 once: creatorBalance ends at 200, not 400, and walletBalance
        // stays 0.
        vm.claimCreatorReward(reward)
        settle({ fields("creatorRewards/r1")!!["status"] }) { it == "claimed" }
        assertEquals(200.0, fields("users/$uid")!!["creatorBalance"])
        assertEquals(0.0, fields("users/$uid")!!["walletBalance"])
    }
}
