// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth): an
// account of the in-memory service in FirebaseAuth.kt.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(private val auth: FirebaseAuth, internal val account: FirebaseAuth.Account) {

    val uid: String get() = account.uid

    val email: String? get() = account.email

    val displayName: String? get() = account.displayName

    /** The account's ID token (a new one when [forceRefresh]); FirebaseAuth.uidForIdToken maps it back. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = auth.idToken(account, forceRefresh)

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        if (request.displayNameSet) account.displayName = request.displayName
        return Tasks.forResult<Void>(null)
    }

    fun delete(): Task<Void> = auth.delete(account)
}
