/*
 * Checks WalletRepository.getTransactions: it returns only the given uid's documents, newest
 * createdAt first, optionally filtered by type, and at most fifty.
 */
package com.dalsatra.user.data

import com.dalsatra.user.data.repository.WalletRepository
import com.google.firebase.Timestamp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletHistoryTest : DataTest() {

    @Test fun historyFiltersByTypeNewestFirst() = runBlocking {
        val repo = WalletRepository(db)
        // createdAt seconds 100 to 103 follow list order, so f1 is the newest and d1 the oldest.
        listOf("d1" to "deposit", "w1" to "withdrawal", "d2" to "deposit", "f1" to "entry_fee").forEachIndexed { i, (id, type) ->
            put("walletTransactions/$id", mapOf("uid" to "u1", "type" to type, "amount" to 10.0, "createdAt" to Timestamp(100L + i, 0)))
        }
        // This is the newest document of all but belongs to u2, so it must not appear in any of
        // u1's lists.
        put("walletTransactions/x", mapOf("uid" to "u2", "type" to "deposit", "createdAt" to Timestamp(999L, 0)))
        assertEquals(listOf("f1", "d2", "w1", "d1"), repo.getTransactions("u1").first().map { it.txId })
        assertEquals(listOf("d2", "d1"), repo.getTransactions("u1", "deposit").first().map { it.txId })
        assertEquals(listOf("w1"), repo.getTransactions("u1", "withdrawal").first().map { it.txId })
    }

    @Test fun historyKeepsNewestFifty() = runBlocking {
        (1..55).forEach { put("walletTransactions/t$it", mapOf("uid" to "u1", "type" to "prize", "createdAt" to Timestamp(it.toLong(), 0))) }
        val list = WalletRepository(db).getTransactions("u1").first()
        // Fifty-five entries have createdAt 1 to 55; the newest fifty run from t55 down to t6,
        // dropping t1 to t5.
        assertEquals(50, list.size); assertEquals("t55", list.first().txId); assertEquals("t6", list.last().txId)
    }
}
