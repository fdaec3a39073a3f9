// Stand-in for the app's own servers, which can't be had here: the backend (check-in, season pass,
// spin, withdrawal, redeem codes, task image upload, e-mail OTP and password reset), the 1v1 API
// (challenge create/accept/cancel), the deposit server (UPI verification, wake-up, screenshot
// upload) and the image host of the profile photo. One HTTP server in the app's own JVM, working
// on the Firestore and Auth stand-ins. It listens where BuildConfig.BACKEND_URL points; the four
// BuildConfig URLs are path prefixes on it. Uploaded images are kept in memory and served by GET.
package backend

import com.dalsatra.user.BuildConfig
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.Challenge
import com.dalsatra.user.data.model.User
import com.dalsatra.user.utils.RankSystem
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object BackendServer {
    private val home = URI(BuildConfig.BACKEND_URL)
    private val backend = home.path.trimEnd('/')
    private val api = URI(BuildConfig.API_URL).path.trimEnd('/')
    private val deposit = URI(BuildConfig.DEPOSIT_SERVER_URL).path.trimEnd('/')
    private val imageHost = URI(BuildConfig.IMAGE_HOST_URL).path.trimEnd('/')
    private const val STOPPER = "backend.BackendServer.stop"
    private const val OTP_MILLIS = 10 * 60_000L

    private var server: HttpServer? = null
    private val random = SecureRandom()
    private val images = ConcurrentHashMap<String, ByteArray>()
    private val otps = ConcurrentHashMap<String, Pair<String, Long>>()   // "email|purpose" → code, expiry
    private val lastOtps = ConcurrentHashMap<String, String>()

    private class Refused(val code: Int, message: String) : Exception(message)

    /** Starts the server once per JVM; a server left by another class loader (a Robolectric sandbox) is stopped first. */
    @Synchronized fun start() {
        if (server != null) return
        (System.getProperties()[STOPPER] as? Runnable)?.run()
        val s = bind()
        s.createContext("/") { handle(it) }
        s.start()   // one dispatcher thread: requests are served one at a time
        server = s
        System.getProperties()[STOPPER] = Runnable { s.stop(0); server = null }
    }

    /** Another JVM on this machine (a test run of another checkout) may hold the port: wait until it ends, up to 10 min. */
    private fun bind(): HttpServer {
        repeat(3000) { try { return HttpServer.create(InetSocketAddress(home.host, home.port), 0) } catch (_: BindException) { Thread.sleep(200) } }
        return HttpServer.create(InetSocketAddress(home.host, home.port), 0)
    }

    /** The last code sent to this e-mail (no mail leaves this machine). */
    fun lastOtpFor(email: String): String? = lastOtps[email.trim().lowercase()]

    private fun handle(ex: HttpExchange) {
        val (code, answer) = try { 200 to route(ex) }
            catch (e: Refused) { e.code to JSONObject().put("error", e.message) }
            catch (e: Exception) { 500 to JSONObject().put("error", e.message ?: "Server error") }
        val bytes = if (answer is ByteArray) answer else answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", if (answer is ByteArray) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.startsWith("/images/"))
            return images[path.removePrefix("/images/")] ?: throw Refused(404, "No such image")
        if (ex.requestMethod != "POST") throw Refused(405, "POST only")
        val text = ex.requestBody.bufferedReader().use { it.readText() }
        if (path == "$imageHost/1/upload") return hostImage(ex.requestURI.rawQuery ?: "", text)
        val body = JSONObject(text.ifBlank { "{}" })
        val answer = when (path) {
            "$backend/send-otp" -> sendOtp(body)
            "$backend/verify-otp" -> { takeOtp(body, body.optString("purpose")); JSONObject() }
            "$backend/reset-password" -> resetPassword(body)
            "$backend/checkin" -> checkIn(uidOf(ex))
            "$backend/claim-pass" -> claimPass(uidOf(ex), body.optInt("level"), body.optString("track"))
            "$backend/spin" -> spin(uidOf(ex))
            "$backend/withdraw" -> withdraw(uidOf(ex), body)
            "$backend/redeem" -> redeem(uidOf(ex), body.optString("code").trim().uppercase())
            "$backend/upload-image", "$deposit/upload-image" -> { uidOf(ex); JSONObject().put("url", store(body.optString("image"))) }
            "$deposit/verify" -> verifyDeposit(uidOf(ex), body)
            "$deposit/wake-up" -> { uidOf(ex); JSONObject() }
            "$api/challenge-create" -> createChallenge(uidOf(ex), body)
            "$api/challenge-accept" -> acceptChallenge(uidOf(ex), body.optString("id"))
            "$api/challenge-cancel" -> cancelChallenge(uidOf(ex), body.optString("id"))
            else -> throw Refused(404, "Not found")
        }
        return answer.put("ok", true)
    }

    // ── Firestore and Auth ──
    private val db get() = FirebaseFirestore.getInstance()
    private fun <T> Task<T>.sync(): T = Tasks.await(this)
    private fun ref(path: String): DocumentReference {
        val p = path.split("/")
        var r = db.collection(p[0]).document(p[1])
        for (i in 2 until p.size step 2) r = r.collection(p[i]).document(p[i + 1])
        return r
    }
    private fun read(path: String): DocumentSnapshot = ref(path).get().sync()
    private fun config(): AppConfigData = read("appConfig/global").toObject(AppConfigData::class.java) ?: AppConfigData()
    private fun user(uid: String): User =
        read("users/$uid").toObject(User::class.java) ?: throw Refused(404, "Profile not found")
    private fun change(path: String, vararg fields: Pair<String, Any>) { ref(path).update(mapOf(*fields)).sync() }

    private fun uidOf(ex: HttpExchange): String {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        return token?.let { FirebaseAuth.getInstance().uidForIdToken(it) } ?: throw Refused(401, "Please sign in again.")
    }

    private fun today(offsetDays: Int = 0): String = SimpleDateFormat("yyyy-MM-dd", Locale("en", "IN"))
        .apply { timeZone = TimeZone.getTimeZone("Asia/Kolkata") }
        .format(Date(System.currentTimeMillis() + offsetDays * 86_400_000L))

    private fun csv(text: String?): List<Long> = text.orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }

    private fun record(uid: String, type: String, amount: Double, method: String, status: String, upiId: String = "") {
        val txn = db.collection("walletTransactions").document()
        txn.set(mapOf("txId" to txn.id, "uid" to uid, "type" to type, "amount" to amount, "method" to method,
            "status" to status, "upiId" to upiId, "createdAt" to Timestamp.now(), "updatedAt" to Timestamp.now())).sync()
    }

    // ── Daily rewards ──
    private fun checkIn(uid: String): JSONObject {
        val cfg = config(); val u = user(uid)
        if (!cfg.dailyStreakEnabled) throw Refused(403, "Daily check-in is off")
        if (u.lastCheckinDate == today()) throw Refused(409, "Already checked in today")
        val streak = if (u.lastCheckinDate == today(-1)) u.checkinStreak + 1 else 1
        val rewards = csv(cfg.checkinRewardsCsv).ifEmpty { listOf(0L) }
        val reward = rewards[(streak - 1) % rewards.size]
        change("users/$uid", "checkinStreak" to streak, "lastCheckinDate" to today(), "coins" to FieldValue.increment(reward))
        return JSONObject().put("streak", streak).put("reward", reward)
    }

    private fun claimPass(uid: String, level: Int, track: String): JSONObject {
        val cfg = config(); val u = user(uid)
        if (!cfg.seasonPassEnabled) throw Refused(403, "Season pass is off")
        if (track != (if (u.passPremium) "premium" else "free")) throw Refused(403, "This track is not yours")
        if (level < 1 || level > RankSystem.passLevel(RankSystem.xpOf(u), cfg.passXpPerLevel)) throw Refused(403, "Level not reached yet")
        if (u.claimedPassLevels.any { it.startsWith("$level:$track") }) throw Refused(409, "Already claimed")
        val coins = csv(if (u.passPremium) cfg.passPremiumRewardsCsv else cfg.passFreeRewardsCsv).getOrNull(level - 1)
            ?: throw Refused(404, "No reward at this level")
        change("users/$uid", "claimedPassLevels" to u.claimedPassLevels + "$level:$track", "coins" to FieldValue.increment(coins))
        return JSONObject().put("coins", coins)
    }

    private fun spin(uid: String): JSONObject {
        val cfg = read("appConfig/global"); val u = user(uid)
        val rewards = csv(cfg.getString("spinRewardsCsv")); val weights = csv(cfg.getString("spinWeightsCsv"))
        if (rewards.isEmpty() || rewards.size != weights.size || weights.sum() <= 0) throw Refused(503, "Spin wheel is not set up")
        if (u.lastSpinDate == today()) throw Refused(409, "Already spun today")
        var roll = random.nextInt(weights.sum().toInt()).toLong()
        val index = weights.indexOfFirst { roll -= it; roll < 0 }
        change("users/$uid", "lastSpinDate" to today(), "coins" to FieldValue.increment(rewards[index]))
        return JSONObject().put("index", index).put("coins", rewards[index])
    }

    // ── Money ──
    private fun withdraw(uid: String, body: JSONObject): JSONObject {
        val cfg = config(); val u = user(uid)
        val amount = body.optDouble("amount", 0.0)
        val method = body.optString("method"); val destination = body.optString("destination").trim()
        if (method.isBlank() || destination.isBlank()) throw Refused(400, "Enter where to send the money")
        if (amount < cfg.minWithdrawal) throw Refused(400, "Minimum withdrawal is ₹${cfg.minWithdrawal}")
        // Winnings go first, then the deposit balance, only where the config lets deposit money be withdrawn.
        val fromWinnings = minOf(amount, u.winningsBalance); val fromWallet = amount - fromWinnings
        if (fromWallet > (if (cfg.allowDepositWithdrawal) u.walletBalance else 0.0)) throw Refused(400, "Insufficient balance")
        change("users/$uid", "winningsBalance" to FieldValue.increment(-fromWinnings), "walletBalance" to FieldValue.increment(-fromWallet))
        record(uid, "withdrawal", amount, method, "pending", destination)
        return JSONObject()
    }

    private fun redeem(uid: String, code: String): JSONObject {
        if (code.isBlank()) throw Refused(400, "Enter a code")
        val doc = read("redeemCodes/$code")
        val amount = doc.getDouble("amount")
        if (amount == null || doc.getBoolean("isActive") == false) throw Refused(404, "Invalid code")
        if (read("redeemCodes/$code/uses/$uid").getString("uid") != null) throw Refused(409, "You have already used this code")
        if ((doc.getLong("usedCount") ?: 0L) >= (doc.getLong("maxUses") ?: Long.MAX_VALUE)) throw Refused(409, "This code is used up")
        ref("redeemCodes/$code/uses/$uid").set(mapOf("uid" to uid, "at" to Timestamp.now())).sync()
        change("redeemCodes/$code", "usedCount" to FieldValue.increment(1L))
        change("users/$uid", "walletBalance" to FieldValue.increment(amount))
        record(uid, "redeem", amount, "code", "success")
        return JSONObject().put("amount", amount)
    }

    /** Credits a payment the stand-in knows of (collection upiPayments, by UTR or by note), once; else asks for a manual check. */
    private fun verifyDeposit(uid: String, body: JSONObject): JSONObject {
        val amount = body.optDouble("amount", 0.0)
        val txnId = body.optString("txnId").trim(); val note = body.optString("note").trim()
        val min = config().minDeposit
        if (amount < min) throw Refused(400, "Minimum deposit is ₹$min")
        val payments = db.collection("upiPayments")
        val pay = when {
            body.optBoolean("noUtr") && note.isNotBlank() -> payments.whereEqualTo("note", note).get().sync().documents
                .firstOrNull { it.getDouble("amount") == amount && it.getString("usedBy").isNullOrEmpty() }
            txnId.isNotBlank() -> payments.document(txnId).get().sync().takeIf { it.getDouble("amount") != null }
            else -> null
        } ?: return JSONObject().put("credited", false)
        if (!pay.getString("usedBy").isNullOrEmpty()) throw Refused(409, "This payment was already credited")
        if (pay.getDouble("amount") != amount) throw Refused(400, "Amount does not match the payment")
        pay.reference.update("usedBy", uid).sync()
        // The active offer for exactly this amount adds its bonus to what is credited.
        val bonusPercent = db.collection("addMoneyOffers").get().sync().documents
            .firstOrNull { (it.getBoolean("isActive") ?: it.getBoolean("active") ?: true) && it.getDouble("amount") == amount }
            ?.getLong("bonusPercent") ?: 0L
        val credited = amount + amount * bonusPercent / 100
        change("users/$uid", "walletBalance" to FieldValue.increment(credited), "totalDeposited" to FieldValue.increment(amount),
            "hasDeposited" to true)
        record(uid, "deposit", credited, "upi", "success")
        return JSONObject().put("credited", true).put("amount", credited)
    }

    // ── 1v1 challenges: stakes held from walletBalance first, then winningsBalance ──
    /** Takes a stake from the deposit, then winnings; returns the part taken from winnings. */
    private fun holdStake(uid: String, u: User, stake: Double): Double {
        if (u.walletBalance + u.winningsBalance < stake) throw Refused(400, "Insufficient balance")
        val fromWallet = minOf(stake, u.walletBalance); val fromWinnings = stake - fromWallet
        change("users/$uid", "walletBalance" to FieldValue.increment(-fromWallet), "winningsBalance" to FieldValue.increment(-fromWinnings))
        return fromWinnings
    }

    private fun createChallenge(uid: String, body: JSONObject): JSONObject {
        val cfg = config(); val u = user(uid)
        val stake = body.optDouble("stake", 0.0)
        if (!cfg.duelEnabled) throw Refused(403, "Challenges are off")
        if (stake < cfg.duelMinStake || stake > cfg.duelMaxStake) throw Refused(400, "Stake must be ₹${cfg.duelMinStake} to ₹${cfg.duelMaxStake}")
        val fromWinnings = holdStake(uid, u, stake)
        val c = db.collection("challenges").document()
        c.set(mapOf("id" to c.id, "createdBy" to uid, "createdByName" to u.name, "createdByIgn" to u.igName, "opponent" to "",
            "stake" to stake, "stakeFromWinnings" to fromWinnings, "game" to body.optString("game"), "mode" to body.optString("mode", "1v1"),
            "status" to "open", "createdAt" to Timestamp.now())).sync()
        return JSONObject().put("id", c.id)
    }

    private fun openChallenge(id: String): Challenge {
        val c = (if (id.isBlank()) null else read("challenges/$id").toObject(Challenge::class.java)) ?: throw Refused(404, "Challenge not found")
        if (c.status != "open") throw Refused(409, "Challenge is no longer open")
        return c
    }

    private fun acceptChallenge(uid: String, id: String): JSONObject {
        val c = openChallenge(id); val u = user(uid)
        if (c.createdBy == uid) throw Refused(400, "You can't accept your own challenge")
        holdStake(uid, u, c.stake)
        change("challenges/$id", "opponent" to uid, "opponentName" to u.name, "opponentIgn" to u.igName, "status" to "accepted")
        return JSONObject()
    }

    private fun cancelChallenge(uid: String, id: String): JSONObject {
        val c = openChallenge(id)
        if (c.createdBy != uid) throw Refused(403, "Only the creator can cancel")
        change("challenges/$id", "status" to "cancelled")
        val fromWinnings = read("challenges/$id").getDouble("stakeFromWinnings") ?: 0.0
        change("users/$uid", "walletBalance" to FieldValue.increment(c.stake - fromWinnings), "winningsBalance" to FieldValue.increment(fromWinnings))
        return JSONObject()
    }

    // ── Images ──
    private fun store(base64: String): String {
        val bytes = try { Base64.getDecoder().decode(base64) } catch (e: IllegalArgumentException) { ByteArray(0) }
        if (bytes.isEmpty()) throw Refused(400, "No image")
        val id = UUID.randomUUID().toString()
        images[id] = bytes
        return "${home.scheme}://${home.authority}/images/$id"
    }

    /** The image host: form upload with an API key (the one the admin put in appConfig/global). */
    private fun hostImage(query: String, form: String): JSONObject {
        fun fields(s: String) = s.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
        val cfg = read("appConfig/global")
        val key = fields(query)["key"].orEmpty()
        if (key.isBlank() || key != (cfg.getString("imgbbApiKey") ?: cfg.getString("imgbb_api_key"))) throw Refused(400, "Invalid API key")
        val url = store(fields(form)["image"].orEmpty())
        return JSONObject().put("success", true).put("data", JSONObject().put("display_url", url).put("image", JSONObject().put("url", url)))
    }

    // ── E-mail codes ──
    private fun sendOtp(body: JSONObject): JSONObject {
        val email = body.optString("email").trim().lowercase()
        if (!email.contains("@")) throw Refused(400, "Enter a valid e-mail")
        val code = "%06d".format(random.nextInt(1_000_000))
        otps["$email|${body.optString("purpose")}"] = code to System.currentTimeMillis() + OTP_MILLIS
        lastOtps[email] = code
        return JSONObject()
    }

    /** Checks the code and uses it up; a wrong code leaves it for another try. */
    private fun takeOtp(body: JSONObject, purpose: String): String {
        val email = body.optString("email").trim().lowercase()
        val (code, expiry) = otps["$email|$purpose"] ?: throw Refused(400, "Invalid or expired code")
        if (System.currentTimeMillis() > expiry || code != body.optString("code").trim()) throw Refused(400, "Invalid or expired code")
        otps.remove("$email|$purpose")
        return email
    }

    private fun resetPassword(body: JSONObject): JSONObject {
        val email = takeOtp(body, "reset")
        if (!FirebaseAuth.getInstance().updatePasswordForEmail(email, body.optString("newPassword")))
            throw Refused(404, "No account uses this e-mail")
        return JSONObject()
    }
}
