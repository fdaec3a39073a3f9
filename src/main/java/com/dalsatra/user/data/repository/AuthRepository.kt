/*
 * Wraps Firebase Auth and Firestore for sign-up, sign-in, recovery, account deletion and live ban
 * status; most calls report failure as a Result instead of throwing. E-mail sign-up checks a
 * referral code first and passes it through ReferralGuard. It then writes the user document, bumps
 * the referral counters and marks the device as used. Google sign-in writes the same document
 * shape on first use only. E-mail codes and code-based resets go through backendPost, a file-level
 * HTTP helper. Both ban flows share observeUserDoc, which moves its Firestore listener whenever
 * the signed-in account changes.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.BuildConfig
import com.dalsatra.user.utils.Constants
import com.dalsatra.user.utils.ReferralGuard
import com.dalsatra.user.utils.ReferralValidationResult
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository @Inject constructor(
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore,
    private val userRepo: UserRepository
) {
    /**
     * currentUser and isLoggedIn read FirebaseAuth on every access rather than caching, so they
     * follow sign-ins and sign-outs made anywhere.
     */
    val currentUser: FirebaseUser? get() = auth.currentUser
    val isLoggedIn: Boolean get() = auth.currentUser != null

    // ── Email login / sign-up ────────────────────────────────────────────────
    suspend fun loginWithEmail(email: String, password: String): Result<Unit> = try {
        // The e-mail is trimmed but the password is passed as typed, so leading or trailing spaces
        // are part of it; await() throws on failure and the catch turns that into Result.failure.
        auth.signInWithEmailAndPassword(email.trim(), password).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    /**
     * Steps run in order: referral lookup, account creation, the referral guard, profile name,
     * user document, referral counters and device registry, then the user's own referral code. Any
     * thrown step ends as Result.failure.
     */
    suspend fun registerWithEmail(
        name: String, email: String, password: String,
        phone: String, state: String, referralCode: String, deviceId: String
    ): Result<Unit> = try {
        // Codes are matched trimmed and upper-cased, so " ab12 " looks up the referrals document
        // "AB12".
        val code = referralCode.trim().uppercase()
        // An unknown code is refused before any account exists.
        val referrerUid = if (code.isBlank()) "" else
            db.collection("referrals").document(code).get().await().getString("ownerUid").orEmpty()
        // A code document without an ownerUid field is refused the same way as a missing one.
        if (code.isNotBlank() && referrerUid.isBlank())
            throw Exception(ReferralValidationResult.CodeNotFound.errorMessage())

        val user = auth.createUserWithEmailAndPassword(email.trim(), password).await().user
            ?: throw Exception("Registration failed")
        if (referrerUid.isNotBlank()) {
            // The referrer's stored device id, or an empty string when the field is missing.
            val referrerDevice = db.collection("users").document(referrerUid).get().await()
                .getString("deviceId").orEmpty()
            // Only an explicit referralUsed of true counts; a device with no registry document
            // reads as unused.
            val deviceUsed = db.collection("deviceRegistry").document(deviceId).get().await()
                .getBoolean("referralUsed") == true
            // The guard needs the new account's uid, which is why it runs after the account has
            // been created.
            val check = ReferralGuard.isValidReferral(user.uid, deviceId, referrerUid, referrerDevice, deviceUsed)
            if (check != ReferralValidationResult.Valid) {
                // The new account is taken back, so the e-mail can sign up again without the code.
                user.delete().await()
                throw Exception(check.errorMessage())
            }
        }
        // The display name is set on the auth profile before the Firestore document is written.
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name.trim()).build()).await()
        // Without a referrer the new user starts with 0 coins. With one, appConfig's
        // referralSignupCoins is used, or Constants.REFERRAL_SIGNUP_COINS when that field is
        // absent.
        val signupCoins = if (referrerUid.isBlank()) 0L else
            db.collection("appConfig").document("global").get().await().getLong("referralSignupCoins")
                ?: Constants.REFERRAL_SIGNUP_COINS
        // Reached only after the referral guard passed or when no code was given.
        createUserDoc(user.uid, name.trim(), email.trim(), phone.trim(), state, deviceId, referrerUid, signupCoins)
        if (referrerUid.isNotBlank()) {
            // Each counter uses an atomic increment, but these three writes are separate awaited
            // calls rather than one transaction.
            db.collection("referrals").document(code).update("usedCount", FieldValue.increment(1)).await()
            db.collection("users").document(referrerUid).update("totalReferrals", FieldValue.increment(1)).await()
            // merge keeps any other registry fields; the referralUsed flag set here is what the
            // deviceUsed read above finds on a later sign-up from this device.
            db.collection("deviceRegistry").document(deviceId).set(
                mapOf("deviceId" to deviceId, "referralUsed" to true, "referralCode" to code, "uid" to user.uid),
                SetOptions.merge()
            ).await()
        }
        // Runs for every e-mail sign-up, whether or not a referral code was used.
        userRepo.ensureReferralCode(user.uid, name.trim())
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    /**
     * state is only stored when this sign-in creates a new profile.
     */
    suspend fun signInWithGoogle(idToken: String, deviceId: String, state: String): Result<Unit> = try {
        // The credential is built from the Google ID token alone, with no access token.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        val user = auth.signInWithCredential(credential).await().user
            ?: throw Exception("Google sign-in failed")
        val ref = db.collection("users").document(user.uid)
        // The first Google sign-in creates the profile; later ones only record the device.
        if (!ref.get().await().exists()) {
            // New Google users get no phone, no referrer and 0 coins, and no referral check is
            // made.
            createUserDoc(user.uid, user.displayName.orEmpty(), user.email.orEmpty(), "", state, deviceId, "", 0L)
            userRepo.ensureReferralCode(user.uid, user.displayName.orEmpty())
        } else {
            // For an existing profile only deviceId changes; name, balances and state are left as
            // they are.
            ref.update("deviceId", deviceId).await()
        }
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    /**
     * set() without merge replaces any existing document. Both balances start at 0.0, role at
     * "user" and isBanned at false, and createdAt and lastActiveAt get the same moment.
     */
    private suspend fun createUserDoc(
        uid: String, name: String, email: String, phone: String,
        state: String, deviceId: String, referredBy: String, coins: Long
    ) {
        db.collection("users").document(uid).set(mapOf(
            "uid"             to uid,
            "name"            to name,
            "email"           to email,
            "phone"           to phone,
            "state"           to state,
            "deviceId"        to deviceId,
            "referredBy"      to referredBy,
            "coins"           to coins,
            "walletBalance"   to 0.0,
            "winningsBalance" to 0.0,
            "role"            to "user",
            "isBanned"        to false,
            "createdAt"       to Timestamp.now(),
            "lastActiveAt"    to Timestamp.now()
        )).await()
    }

    /** Saves this device's push token on the signed-in user's document. */
    suspend fun registerFcmToken() {
        // Does nothing when nobody is signed in, since the token is stored per user.
        val uid = auth.currentUser?.uid ?: return
        try {
            // Failures fetching the token or writing it are swallowed, so the caller cannot tell
            // whether the token was saved.
            userRepo.updateFcmToken(uid, FirebaseMessaging.getInstance().token.await())
        } catch (_: Exception) { }
    }

    // ── Password reset ───────────────────────────────────────────────────────
    suspend fun sendPasswordReset(email: String): Result<Unit> = try {
        // Firebase's own reset-link e-mail, separate from the backend code flow below.
        auth.sendPasswordResetEmail(email.trim()).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    // ── E-mail codes (backend) ───────────────────────────────────────────────
    suspend fun sendEmailOtp(email: String, purpose: String = "verify"): Result<Unit> =
        backendPost("/send-otp", mapOf("email" to email.trim(), "purpose" to purpose)).map { }

    /**
     * A 2xx reply without an "ok" field gives success(false), while network or server errors give
     * a failure; callers must check both.
     */
    suspend fun verifyEmailOtp(email: String, code: String): Result<Boolean> =
        backendPost("/verify-otp", mapOf("email" to email.trim(), "code" to code.trim(), "purpose" to "verify"))
            .map { it.optBoolean("ok", false) }

    /**
     * The e-mail and code are trimmed but the new password is sent as typed.
     */
    suspend fun resetPasswordWithCode(email: String, code: String, newPassword: String): Result<Unit> =
        backendPost("/reset-password", mapOf("email" to email.trim(), "code" to code.trim(), "newPassword" to newPassword))
            .map { }

    // ── Session ──────────────────────────────────────────────────────────────
    fun signOut() = auth.signOut()

    /**
     * Profile documents are deleted while the user is still signed in, and the auth account is
     * removed last. If the final delete throws, the documents are already gone.
     */
    suspend fun deleteAccount(): Result<Unit> = try {
        val user = auth.currentUser ?: throw Exception("Please sign in again.")
        db.collection("publicProfiles").document(user.uid).delete().await()
        db.collection("users").document(user.uid).delete().await()
        user.delete().await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    // ── Ban state (live from the user document) ─────────────────────────────
    fun observeBanned(): Flow<Boolean> = observeUserDoc().map { it?.getBoolean("isBanned") ?: false }

    /**
     * Gives an empty string both when signed out and when the field is missing.
     */
    fun observeBanReason(): Flow<String> = observeUserDoc().map { it?.getString("banReason") ?: "" }

    /**
     * The signed-in user's document as it changes, following the account through sign-ins and
     * sign-outs; one null while nobody is signed in.
     */
    private fun observeUserDoc(): Flow<DocumentSnapshot?> = callbackFlow {
        // Holds the listener on the current user's document; it is swapped on every auth change.
        var reg: ListenerRegistration? = null
        // Firebase calls an AuthStateListener once on registration and again on each sign-in or
        // sign-out, so the flow starts emitting without waiting for a change.
        val authListener = FirebaseAuth.AuthStateListener { current ->
            reg?.remove()
            // On a listener error snap is null, which the ban flows map to not banned and an empty
            // reason.
            reg = current.currentUser?.uid?.let { uid ->
                db.collection("users").document(uid).addSnapshotListener { snap, _ -> trySend(snap) }
            }
            // Emitting null while signed out makes observeBanned give false and observeBanReason
            // give "".
            if (reg == null) trySend(null)
        }
        auth.addAuthStateListener(authListener)
        // Runs when the collector is cancelled; both listeners are removed so nothing keeps
        // sending into the closed channel.
        awaitClose {
            auth.removeAuthStateListener(authListener)
            reg?.remove()
        }
    }
}

/** Shared helper: POST JSON to the backend; network and server errors come back as a failed Result. */
private suspend fun backendPost(path: String, body: Map<String, String>): Result<org.json.JSONObject> = withContext(Dispatchers.IO) {
    try {
        // Paths start with "/", so trimming the base's trailing slash avoids a "//" between them.
        val base = BuildConfig.BACKEND_URL.trimEnd('/')
        val url = java.net.URL("$base$path")
        val connection = url.openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Connecting and reading each get up to 60 seconds, so a stalled call can take about two
        // minutes before failing.
        connection.connectTimeout = 60_000
        connection.readTimeout = 60_000
        connection.setRequestProperty("Content-Type", "application/json")
        // Every value in the map is a string, so the JSON body contains only string fields.
        val json = org.json.JSONObject(body).toString()
        // Writing and closing the output stream sends the body; use closes it even if the write
        // throws.
        connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
        // Blocks until the server answers; on a connection failure this throws into the catch
        // below.
        val code = connection.responseCode
        // errorStream may be null when no body is sent; falling back to an empty object keeps the
        // status code in the failure message.
        val responseText = (if (code in 200..299) connection.inputStream else connection.errorStream)
            ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "{}"
        // A body that is not a JSON object throws here and ends as the generic network error.
        val response = org.json.JSONObject(responseText)
        // Only 2xx codes count as success; redirects and errors both go to the failure branch.
        if (code in 200..299) Result.success(response)
        else {
            // Without an "error" field, a 503 reads "Server error (503)".
            val err = response.optString("error", "Server error ($code)")
            Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        // Timeouts, I/O failures and non-JSON bodies all end here with one generic message,
        // dropping the cause.
        Result.failure(Exception("Network error. Please try again."))
    }
}
