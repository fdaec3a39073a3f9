package com.dalsatra.user.data

import android.os.Looper
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Repositories on the stand-ins, each test starting from an empty store and nobody signed in. */
open class DataTest {
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val userRepo = UserRepository(db)
    val authRepo = AuthRepository(auth, db, userRepo)

    init {
        db.clearPersistence()
        auth.signOut()
    }

    /** Accounts outlive a test in the Auth stand-in, so each test's addresses are its own. */
    private val tag = java.util.UUID.randomUUID().toString().take(8)
    fun mail(name: String) = "$name.$tag@mail.test"

    /** Signs up a fresh account named [name] through the app's repository and returns its uid. */
    fun signUp(name: String, deviceId: String = "device-$name-$tag", referralCode: String = ""): String {
        runBlocking { authRepo.registerWithEmail(name, mail(name), "secret123", "9000000000", "Delhi", referralCode, deviceId).getOrThrow() }
        return auth.currentUser!!.uid
    }

    fun put(path: String, fields: Map<String, Any?>) = runBlocking { db.document(path).set(fields).await() }

    fun fields(path: String): Map<String, Any?>? = runBlocking { db.document(path).get().await().data }

    /** Runs the main looper until [done] holds for what [read] gives (view-model coroutines resume there). */
    fun <T> settle(read: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = read()
            if (done(value)) return value
            if (System.currentTimeMillis() > end) fail("still $value")
            Thread.sleep(5)
        }
    }
}
