// Stand-in for Firebase Authentication's GetTokenResult (com.google.firebase:firebase-auth): an ID
// token issued by the in-memory service in FirebaseAuth.kt.
package com.google.firebase.auth

class GetTokenResult internal constructor(val token: String?)
