/*
 * Checks that the leaderboard is read from publicProfiles: an approved creator's synced profile is
 * flagged as a creator, and a high earner among more than 300 profiles comes first in both the
 * flow and the one-shot read.
 */
package com.dalsatra.user.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest : DataTest() {

    @Test fun approvedCreatorShownAsCreator() = runBlocking {
        val uid = signUp("star")
        db.document("users/$uid").update(mapOf("creatorStatus" to "approved"))
        userRepo.syncPublicProfile(userRepo.getUserOnce(uid)!!)
        assertEquals(true, userRepo.observeLeaderboard().first().single().isCreator)
    }

    @Test fun topEarnerIsRankedAmongMoreThan300Profiles() = runBlocking {
        (0 until 300).forEach { put("publicProfiles/a%03d".format(it), mapOf("name" to "p$it", "totalEarnings" to 10.0)) }
        put("publicProfiles/zz", mapOf("name" to "Top", "totalEarnings" to 900.0))
        assertEquals("Top", userRepo.observeLeaderboard().first().first().name)
        assertEquals("Top", userRepo.getLeaderboard().first().name)
    }
}
