/*
 * Exposes a user's wallet data from Firestore. Balances, transactions, offers, banners, deposit
 * accounts and app config come out as Flows: callbackFlow wraps a snapshot listener, and
 * awaitClose removes it when collection stops. One-shot reads await Firestore tasks. Withdrawals,
 * code redemption, spins, check-ins, pass claims and deposit verification are handed to helper
 * calls run on Dispatchers.IO. Failed or missing reads fall back to zero, an empty string, an
 * empty list or a default object instead of throwing, and the single instance shares one injected
 * FirebaseFirestore.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.AddMoneyOffer
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.BannerItem
import com.dalsatra.user.data.model.DepositAccount
import com.dalsatra.user.data.model.WalletTransaction
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WalletRepository @Inject constructor(
    private val db: FirebaseFirestore
) {
    // ── Live balances ────────────────────────────────────────────────────────
    fun getWalletBalance(uid: String): Flow<Double> = callbackFlow {
        // The error argument is ignored. A failed snapshot, a missing user document or a missing
        // field all make the value null, so 0.0 is sent and an error looks like a zero balance.
        val listener = db.collection("users").document(uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.getDouble("walletBalance") ?: 0.0)
            }
        // awaitClose keeps the flow open until the collector cancels, then removes the listener;
        // callbackFlow throws if its block ends without it.
        awaitClose { listener.remove() }
    }

    fun getWinningsBalance(uid: String): Flow<Double> = callbackFlow {
        // Same pattern as the wallet balance, but reads winningsBalance, so a failure again shows
        // as 0.0.
        val listener = db.collection("users").document(uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.getDouble("winningsBalance") ?: 0.0)
            }
        awaitClose { listener.remove() }
    }

    fun getCoinsBalance(uid: String): Flow<Long> = callbackFlow {
        // coins is read as a Long, so a missing field or failed snapshot gives 0L.
        val listener = db.collection("users").document(uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.getLong("coins") ?: 0L)
            }
        awaitClose { listener.remove() }
    }

    // ── Transactions (live, optional type filter done client-side) ──
    fun getTransactions(uid: String, type: String? = null): Flow<List<WalletTransaction>> = callbackFlow {
        // Query filters by uid only; type filter + sort are applied in memory.
        val query = db.collection("walletTransactions")
            .whereEqualTo("uid", uid)
        // On error an empty list is sent, so collectors see no transactions rather than an
        // exception.
        val listener = query.addSnapshotListener { snap, err ->
            if (err != null) { trySend(emptyList()); return@addSnapshotListener }
            // Documents that fail conversion are dropped, and txId is replaced by the document id.
            // take(50) runs after the type filter and the sort. For example, 80 documents of which
            // 30 match type give at most those 30, while with no type all 80 are sorted and the
            // first 50 are kept.
            val list = snap?.documents
                ?.mapNotNull { doc -> doc.toObject(WalletTransaction::class.java)?.copy(txId = doc.id) }
                ?.filter { if (type != null) it.type == type else true }
                ?.sortedWith(TransactionNewestFirstComparator())
                ?.take(50)
                ?: emptyList()
            trySend(list)
        }
        awaitClose { listener.remove() }
    }

    // ── User-initiated withdrawal ──
    suspend fun requestWithdrawal(
        uid: String,
        amount: Double,
        method: String,
        destination: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        requestWithdrawalRemote(amount, method, destination)
    }

    // ── Redeem promo / voucher code ─────────────────────
    suspend fun redeemCode(uid: String, rawCode: String): Result<Double> {
        // Normalizing first means " ab12 " becomes "AB12", and a whitespace-only code fails here
        // without any remote call.
        val code = rawCode.trim().uppercase()
        if (code.isBlank()) return Result.failure(Exception("Enter a code"))
        // Only the normalized code reaches the remote call, which runs on Dispatchers.IO.
        return withContext(Dispatchers.IO) { redeemCodeRemote(code) }
    }

    // ── Daily Spin Wheel ──
    val spinRewards = listOf(10L, 5L, 50L, 20L, 0L, 100L, 15L, 30L)
    /**
     * Both lists have eight entries, and the weights add up to 100.
     */
    private val spinWeights  = listOf(20, 24, 6, 14, 16, 2, 10, 8)

    /**
     * A new formatter is built on each call, because SimpleDateFormat is not thread-safe. The date
     * uses Asia/Kolkata time (UTC+5:30), so 20:00 UTC on one day already formats as the next day.
     */
    private fun todayIst(): String {
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale("en", "IN"))
        sdf.timeZone = java.util.TimeZone.getTimeZone("Asia/Kolkata")
        return sdf.format(java.util.Date())
    }

    suspend fun lastSpinDate(uid: String): String {
        return try {
            // A missing field and any failed read both return "", so callers cannot tell "never
            // spun" from a read error.
            val d = db.collection("users").document(uid).get().await()
            d.getString("lastSpinDate") ?: ""
        } catch (_: Exception) { "" }
    }

    suspend fun spinWheel(uid: String): Result<Pair<Int, Long>> = withContext(Dispatchers.IO) {
        // The remote call runs on Dispatchers.IO, and its Result is returned unchanged.
        spinWheelRemote()
    }


    // ── Daily Check-in / Mission Pass ────────────────────────────────────
    suspend fun checkIn(): Result<Pair<Int, Long>> = withContext(Dispatchers.IO) {
        // Takes no uid; the remote call runs on Dispatchers.IO.
        checkInRemote()
    }

    suspend fun claimPass(level: Int, track: String): Result<Long> = withContext(Dispatchers.IO) {
        claimPassRemote(level, track)
    }

    // ── App Config & Banners ─────────────────────────────────────────────
    fun observeAppConfig(): Flow<AppConfigData> = callbackFlow {
        // A missing or failed config document yields a default AppConfigData, so collectors always
        // get a value.
        val reg = db.collection("appConfig").document("global")
            .addSnapshotListener { snap, _ -> trySend(snap?.toObject(AppConfigData::class.java) ?: AppConfigData()) }
        awaitClose { reg.remove() }
    }

    // ── Add Money Offers ─────────────────────────────────────────────────
    fun observeOffers(): Flow<List<AddMoneyOffer>> = callbackFlow {
        // The first non-null flag wins. A document with isActive=false is hidden even if
        // active=true, and one with neither flag is shown.
        val reg = db.collection("addMoneyOffers")
            .addSnapshotListener { snap, _ ->
                // Documents without an active flag count as active.
                trySend(snap?.documents
                    ?.filter { doc -> doc.getBoolean("isActive") ?: doc.getBoolean("active") ?: true }
                    ?.mapNotNull { doc -> doc.toObject(AddMoneyOffer::class.java)?.copy(offerId = doc.id) }
                    ?.sortedWith(ObserveOffersComparator())
                    ?: emptyList())
            }
        awaitClose { reg.remove() }
    }

    fun observeBanners(): Flow<List<BannerItem>> = callbackFlow {
        val reg = db.collection("banners")
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.filter { doc -> doc.getBoolean("isActive") ?: doc.getBoolean("active") ?: true }
                    ?.mapNotNull { doc -> doc.toObject(BannerItem::class.java)?.copy(bannerId = doc.id) }
                    ?.sortedWith(ObserveBannersComparator())
                    ?: emptyList())
            }
        awaitClose { reg.remove() }
    }

    /**
     * One-shot version of observeBanners with the same filter, but its own comparator. Any
     * exception returns an empty list.
     */
    suspend fun getBanners(): List<BannerItem> {
        return try {
            db.collection("banners").get().await().documents
                .filter { doc -> doc.getBoolean("isActive") ?: doc.getBoolean("active") ?: true }
                .mapNotNull { doc -> doc.toObject(BannerItem::class.java)?.copy(bannerId = doc.id) }
                .sortedWith(GetBannersComparator())
        } catch (_: Exception) { emptyList() }
    }

    // ── Deposit Accounts ─────────────────────────────────────────────────
    fun observeDepositAccounts(): Flow<List<DepositAccount>> = callbackFlow {
        // Uses the same active-flag rule as offers and banners; id is overwritten with the
        // document id.
        val reg = db.collection("depositAccounts")
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents
                    ?.filter { doc -> doc.getBoolean("isActive") ?: doc.getBoolean("active") ?: true }
                    ?.mapNotNull { doc -> doc.toObject(DepositAccount::class.java)?.copy(id = doc.id) }
                    ?.sortedWith(ObserveDepositAccountsComparator())
                    ?: emptyList())
            }
        awaitClose { reg.remove() }
    }

    // ── Deposit Verification ─────────────────────────────────────────────
    sealed class DepositOutcome {
        /**
         * Credited carries an amount, Failed a message and NeedManual no data. These three are
         * every outcome verifyDeposit can return.
         */
        data class Credited(val amount: Double) : DepositOutcome()
        data class Failed(val msg: String) : DepositOutcome()
        object NeedManual : DepositOutcome()
    }

    /**
     * noUtr and note default to false and empty, and the remote call runs on Dispatchers.IO.
     */
    suspend fun verifyDeposit(amount: Double, txnId: String, noUtr: Boolean = false, note: String = ""): DepositOutcome =
        withContext(Dispatchers.IO) { verifyDepositRemote(amount, txnId, noUtr, note) }

    suspend fun submitDepositRequest(
        uid: String, name: String, amount: Double, txnId: String, screenshotUrl: String
    ): Result<Unit> = try {
        // document() creates the id on the client, so the stored "id" field matches the document's
        // own id.
        val ref = db.collection("depositRequests").document()
        // txnId is trimmed, status starts as "pending", and createdAt uses the device clock, not a
        // server timestamp.
        ref.set(mapOf(
            "id"            to ref.id,
            "uid"           to uid,
            "userName"      to name,
            "amount"        to amount,
            "txnId"         to txnId.trim(),
            "screenshotUrl" to screenshotUrl,
            "status"        to "pending",
            "createdAt"     to com.google.firebase.Timestamp.now()
        )).await()
        // Success is returned only after the write's task completes. Any exception becomes
        // Result.failure.
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    /**
     * Returns Unit, so callers get no outcome back from this call.
     */
    suspend fun wakeUpDepositServer(amount: Double, note: String = ""): Unit =
        withContext(Dispatchers.IO) { wakeUpDepositServerRemote(amount, note) }
}
