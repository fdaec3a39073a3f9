// Stand-in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth): the user a
// sign-up or sign-in signed in.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}
