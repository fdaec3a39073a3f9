package com.dalsatra.user.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest : DataTest() {

    @Test fun rankedByEarningsThenWins() = runBlocking {
        put("publicProfiles/a", mapOf("name" to "A", "totalEarnings" to 500.0, "totalWins" to 2L))
        put("publicProfiles/b", mapOf("name" to "B", "totalEarnings" to 900.0, "totalWins" to 1L))
        put("publicProfiles/c", mapOf("name" to "C", "totalEarnings" to 500.0, "totalWins" to 7L))
        val board = userRepo.observeLeaderboard().first()
        assertEquals(listOf("B" to 1, "C" to 2, "A" to 3), board.map { it.name to it.rank })
    }

    @Test fun approvedCreatorShownAsCreator() = runBlocking {
        val uid = signUp("star")
        db.document("users/$uid").update(mapOf("creatorStatus" to "approved"))
        userRepo.syncPublicProfile(userRepo.getUserOnce(uid)!!)
        assertEquals(true, userRepo.observeLeaderboard().first().single().isCreator)
    }
}
